/*
 * Holds one saved resource entry: name, link, type, size as text and as a number, description, two
 * counters, an id and a time stamp. The link and its Base64 form are kept in step because setUrl
 * is the only place that writes mBase64, and there is no setter for it. Both constructors give the
 * entry a time, using the current time when none is supplied.
 */
package com.Solnovel.p2psearcher.data;

import android.text.format.Time;

import com.Solnovel.p2psearcher.until.StringHelper;

public class FovItem
{
    private int  mId;
    /**
     * Derived from mUrl by StringHelper.StringToBase64 inside setUrl; the no-argument constructor
     * leaves it as an empty string because it does not call setUrl.
     */
    private String mBase64;  //Base64为KEY
    private String mName;
    private String mUrl;
    private int mType;
    private String mSize;
    private String mDesc;
    private double mDSize;
    private int mBtCount;
    private int mSharedCount;
    private Time mTime;
    
    /**
     * Starts every field empty or zero and stamps the entry with the current time; mBase64 stays
     * empty because setUrl is not called here.
     */
    public FovItem()
    {
       mId = 0;
       mBase64 = "";
       mName = "";
       mUrl = "";
       mType = 0;
       mSize = "";
       mDesc = "";
       mDSize = 0;
       mBtCount = 0;
       mSharedCount = 0;
       mTime = null;
       mTime = new Time();
       mTime.setToNow();//设置Time为当前时间
    }
    
    /**
     * Goes through setUrl rather than assigning mUrl so that mBase64 is computed from the given
     * link; a null time falls back to the current time, otherwise the caller's Time object itself
     * is stored.
     */
    public FovItem(int id,String _strName,String _strURL,int _nType,String _strSize,
            String _strDesc,double _size,int _nBtCOunt,int _nShareCount,Time time)
    {
        mId = id;
        mName = _strName;
        setUrl(_strURL);
        mType = _nType;
        mSize = _strSize;
        mDesc = _strDesc;
        mDSize = _size;
        mBtCount = _nBtCOunt;
        mSharedCount = _nShareCount;
        if(time == null)
        {
           mTime= new Time();
           mTime.setToNow();//设置Time为当前时间
        }else
        {
            mTime = time;
        }
    }
    public int getId()
    {
        return mId;
    }

    public void setId(int mId)
    {
        this.mId = mId;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String mName)
    {
        this.mName = mName;
    }

    public String getUrl()
    {
        return mUrl;
    }

    /**
     * Replacing the link always recomputes mBase64, so getBase64 stays consistent with getUrl.
     */
    public void setUrl(String mUrl)
    {
        this.mUrl = mUrl;
        this.mBase64 = StringHelper.StringToBase64(mUrl);
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int _Type)
    {
        this.mType = _Type;
    }

    public String getSize()
    {
        return mSize;
    }

    public void setSize(String mSize)
    {
        this.mSize = mSize;
    }

    public double getDSize()
    {
        return mDSize;
    }

    public void setDSize(double mDSize)
    {
        this.mDSize = mDSize;
    }

    public int getBtCount()
    {
        return mBtCount;
    }

    public void setBtCount(int mBtCount)
    {
        this.mBtCount = mBtCount;
    }

    public int getSharedCount()
    {
        return mSharedCount;
    }

    public void setSharedCount(int mSharedCount)
    {
        this.mSharedCount = mSharedCount;
    }

    public Time getTime()
    {
        return mTime;
    }

    /**
     * Unlike the constructor, this stores null as given, so getTime can return null afterwards.
     */
    public void setTime(Time time)
    {
        this.mTime = time;
    }

    public String getDesc()
    {
        return mDesc;
    }

    public void setDesc(String mDesc)
    {
        this.mDesc = mDesc;
    }

    public String getBase64()
    {
        return mBase64;
    }


}
