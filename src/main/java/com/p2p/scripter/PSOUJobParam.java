package com.p2p.scripter;

/**
 * Where a job puts what it produces: the OSS bucket, the object path and the URL its upload
 * token comes from.
 */
public class PSOUJobParam
{
    public String m_strOSSBucket = "";
    public String m_strOSSPath = "";
    public String m_strOSSTokenURL = "";

    public int SetOSSConfig( String strBucket, String strPath, String strTokenURL )
    {
        m_strOSSBucket = strBucket;
        m_strOSSPath = strPath;
        m_strOSSTokenURL = strTokenURL;
        return  0;
    }
}
