package com.hs.oss;

// 阿里云BUCKET信息
public class OSSBucket {
    /**
     * The endpoint and bucket are used together, so the bucket must live in this endpoint's
     * region.
     */
    public String m_strEndPoint = "oss-ap-southeast-1.aliyuncs.com";
    public String m_strBucket = "xjp01";
}
