/*
 * Adds a last-play value to FovItem: a long that starts at 0 and is otherwise only set from
 * outside; every other field and the time fallback come from FovItem.
 */
package com.Solnovel.p2psearcher.data;

import android.text.format.Time;

public class PlayHisItem extends FovItem 
{
    private long mLastPlay;
    public PlayHisItem()
    {
        super();
        mLastPlay =0;
    }
    
    public PlayHisItem(int id, String _strName, String _strURL, int _nType,
            String _strSize, String _strDesc, double _size, int _nBtCOunt,
            int _nShareCount, Time _time,long nlasttime)
    {
        super(id, _strName, _strURL, _nType, _strSize, _strDesc, _size, _nBtCOunt,
                _nShareCount, _time);
        this.mLastPlay =nlasttime;
    }

    public long getPlayTime()
    {
        return mLastPlay;
    }

    public void setPlayTime(long time)
    {
        this.mLastPlay = time;
    }
    
    

}
