/*
 * Records one past search: its text, a Base64 form of that text kept in step by setSearchText, the
 * time the record was created, a result count and an id. The constructor stamps the current time
 * and derives the Base64 form from the given text.
 */
package com.Solnovel.p2psearcher.data;

import android.text.format.Time;

import com.Solnovel.p2psearcher.until.StringHelper;

public class SearchHisItem
{
    private int mId;
    private String mSearchText;
    private Time mDate;
    private int mReslutCount;
    private String mBase64; 
    public SearchHisItem(String strText)
    {
        mId =0;
        mSearchText="";
        mDate =null;
        mReslutCount =0;
        mBase64="";
        mDate = new Time();
        mDate.setToNow();//设置Time为当前时间
        // Goes through the setter so that mBase64 is computed from strText rather than left empty.
        setSearchText(strText);
    }
    public int getId()
    {
        return mId;
    }
    public void setId(int mId)
    {
        this.mId = mId;
    }
    public String getSearchText()
    {
        return mSearchText;
    }
    public void setSearchText(String mSearchText)
    {
        this.mSearchText = mSearchText;
        this.mBase64 = StringHelper.StringToBase64(mSearchText);
    }
    public Time getDate()
    {
        return mDate;
    }
    public void setDate(Time mTime)
    {
        this.mDate = mTime;
    }
    public int getReslutCount()
    {
        return mReslutCount;
    }
    public void setReslutCount(int mReslutCount)
    {
        this.mReslutCount = mReslutCount;
    }
    public String getBase64()
    {
        return mBase64;
    }
}
