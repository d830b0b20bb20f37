package com.hs.oss;

// OSS 上传管理

public class UploadMgr {
    protected  OSSBucket m_bucket;
    protected  AliAccessKey m_key;

    /**
     * This only stores references to both arguments and always returns 0.
     */
    public int init(AliAccessKey key, OSSBucket bucket) {
        m_key = key;
        m_bucket = bucket;
        return 0;
    }

    /**
     * This performs no upload yet and always returns 0.
     */
    public int UploadFile() {
        return 0;
    }
}
