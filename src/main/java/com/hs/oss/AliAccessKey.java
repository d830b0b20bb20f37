package com.hs.oss;

// 阿里云AccessKey
public class AliAccessKey {
    /**
     * These are placeholder strings and have to be replaced before any OSS request can succeed.
     */
    public String m_strKeyID = "YOUR_ACCESS_KEY_ID";
    public String m_strKeySecret = "YOUR_ACCESS_KEY_SECRET";
}
