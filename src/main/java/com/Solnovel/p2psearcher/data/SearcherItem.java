/*
 * Carries one search result, with its name, link, type, size as text and as a number, description,
 * two counters, an item type, an id and a key, and lets it travel between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order through the ten-argument constructor, so the two must change together. The rest
 * is plain get and set access.
 */
package com.Solnovel.p2psearcher.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SearcherItem implements Parcelable
{
    /**
     *一项搜索结果的信息
     */
    private String strName;
    private String strUrl;
    private String strType;
    private String strSize;
    private String strDesc;
    private double dSize;
    private int nBtCount;
    private int nSharedCount;
    private int nItemType;
    private int nID;
    private String strKey;
    
    /**
     * Every text field starts empty rather than null, strKey included.
     */
    public SearcherItem()
    {
        strName="";
        strUrl="";
        strType="";
        strSize="";
        strDesc="";
        dSize=0;
        nBtCount=0;
        nSharedCount=0;
        nItemType=0;
        nID = 0;
        strKey ="";
    }
 
    
    /**
     * The argument order here is the order in which CREATOR reads values from the parcel.
     */
    public SearcherItem(String _strName,String _strURL,String _strType,String _strSize,
            String _strDesc,double _size,int _nBtCOunt,int _nShareCount,int _nItemType,int _nID)
    {
        strName=_strName;
        strUrl=_strURL;
        strType=_strType;
        strSize=_strSize;
        strDesc=_strDesc;
        dSize=_size;
        nBtCount=_nBtCOunt;
        nSharedCount=_nShareCount;
        nItemType = _nItemType;
        nID =_nID;
    }
    
    /**
     * Android looks up this static field, which must be named CREATOR, to rebuild items from a
     * parcel.
     */
    public static final Parcelable.Creator<SearcherItem> CREATOR
    = new Parcelable.Creator<SearcherItem>()
    {
        @Override
        public SearcherItem createFromParcel(Parcel source)
        {
            // Java evaluates arguments left to right, so the five strings, the double and the four
            // ints are read in exactly the order writeToParcel wrote them.
            return new SearcherItem(source.readString(),source.readString(),source.readString(),
                    source.readString(),source.readString(),source.readDouble(),
                    source.readInt(),source.readInt(),source.readInt(),source.readInt());
        }

        @Override
        public SearcherItem[] newArray(int size)
        {
            // Only allocates the array; its slots stay null.
            return new SearcherItem[size];
        }
    };
    

    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is a contract with createFromParcel: five strings, then dSize, then the four
        // ints; reordering or adding a field on one side only shifts every later read on the
        // other.
        dest.writeString(strName);
        dest.writeString(strUrl);
        dest.writeString(strType);
        dest.writeString(strSize);
        dest.writeString(strDesc);
        dest.writeDouble(dSize);
        dest.writeInt(nBtCount);
        dest.writeInt(nSharedCount);
        dest.writeInt(nItemType);
        dest.writeInt(nID);
    }
    
    /**
     * 设置名字
     * @param _strName
     */
    public void SetName(String _strName)
    {
        this.strName=_strName;
    }
    
    
    /**
     * 获取资源名字
     */
    public String GetName()
    {
        return strName;
    }

    /**
     * 设置连接
     * @param _strUrl
     */
    public void SetURL(String _strUrl)
    {
        this.strUrl=_strUrl;
    }
    
    /**
     * 获取连接
     */
    public String GetURL()
    {
        return strUrl;
    }

    /**
     * 设置类型
     * @param _strType
     */
    public void SetType(String _strType)
    {
        this.strType=_strType;
    }
    
    /**
     * 获取类型
     */
    public String GetType()
    {
        return strType;
    }
    
    /**
     * 设置字符串大小
     * @param _strSize
     */
    public void SetStrSize(String _strSize)
    {
        this.strSize=_strSize;
    }
    
    /**
     * 获取字符串大小
     */
    public String GetStrSize()
    {
        return strSize;
    }
    /**
     * 设置字符串描述
     * @param _strDesc
     */
    public void SetDesc(String _strDesc)
    {
        this.strDesc=_strDesc;
    }
    
    /**
     * 获取字符串描述
     */
    public String GetDesc()
    {
        return strDesc;
    }
    
    /**
     * 设置大小
     * @param _dSize
     */
    public void SetSize(double _dSize)
    {
        this.dSize =_dSize;
    }
    
    /**
     * 获取大小
     */
    public double GetSize()
    {
        return this.dSize;
    }
    
    /**
     * 设置Bt数量
     * @param _nBtCount
     */
    public void SetBtCount(int _nBtCount)
    {
        this.nBtCount=_nBtCount;
    }
    
    /**
     * 获取Bt数量
     */
    public double GetBtCount()
    {
        // The int counter is widened to double by the declared return type.
        return this.nBtCount;
    }
    
    /**
     * 设置ShareCount数量
     * @param _nSharedCount
     */
    public void SetSharedCount(int _nSharedCount)
    {
        this.nSharedCount=_nSharedCount;
    }
    
    /**
     * 获取ShareCount数量
     */
    public double GetSharedCount()
    {
        // The int counter is widened to double here as well.
        return this.nSharedCount;
    }

    public int getItemType()
    {
        return nItemType;
    }

    public void setItemType(int nItemType)
    {
        this.nItemType = nItemType;
    }

    public int getID()
    {
        return nID;
    }

    public void setID(int nID)
    {
        this.nID = nID;
    }

    public String getStrKey()
    {
        return strKey;
    }

    public void setStrKey(String _strKey)
    {
        this.strKey = _strKey;
    }
    
}
