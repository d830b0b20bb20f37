/*
 * Tracks one file of a slot through the copying, upload, download and done states. LoadFromJson
 * fills it from a server object, and GenerateMD5 hashes the local file so that the upload
 * parameters carry the hash. SetCurrentSize turns byte counts into a transfer rate and a
 * percentage, and the ToGetRequest methods pack the fields into a JSON string for requests.
 */
package com.p2p.db;

import android.text.TextUtils;

import com.hs.util.encode.OHMD5;
import com.hs.util.time.HSTimestamp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PPanSlotFile implements Comparable<PPanSlotFile>{
    public enum  enumExistence {
        copying,
        newfile,
        uploading,
        done,
        error,
        downloading,
        zombie
    }

    public enum enumTransferType{
        ugc,
        http,
        error
    }

    enum enumFileType{
        V,
        Z,
        I,
        A,
        other
    }

    public enumFileType m_enumType;
    public enumExistence m_enumExistence;
    public String m_strOnwerSlot;
    public String m_strFileID;
    public String m_strFileName;
    public String m_strFileHashMD5;
    public String m_strPreviewURL;
    public String m_strRefPage;//来源
    public long m_nFileSize;
    public String m_strFilePreview;
    public String m_strDownloadURL;
    public String m_strLocalPath;
    public String m_strOSSUploadPath;
    public String m_strOSSUploadBucketName;
    public int m_nProgressUpload; //上传百分率
    public String m_strProgressUpload;
    protected String m_strEndpoint = "http://oss-cn-shenzhen.aliyuncs.com";
    public enumTransferType m_enumTransferType;
    public HSTimestamp m_timeCreate;
    /**
     * Byte count and time of the last rate measurement; SetCurrentSize measures the next rate from
     * this pair.
     */
    public long m_nLastUpdateSize;
    public HSTimestamp m_timeLastUpdate;
    /**
     * Stays -1 until SetCurrentSize first sets it.
     */
    public int m_nRate;

    public PPanSlotFile(){
            m_enumType = enumFileType.other;
            // The defaults of type other, state newfile and transfer type error are also what
            // LoadFromJson falls back to.
            m_enumExistence = enumExistence.newfile;
            m_strOnwerSlot = "";
            m_strFileID = "";
            m_strFileName = "";
            m_strFileHashMD5 = "";
            m_strPreviewURL = "";
            m_strRefPage = "";
            m_nFileSize = -1;
            m_strFilePreview = "";
            m_strDownloadURL = "";
            m_strLocalPath = "";
            m_strOSSUploadPath = "";
            m_strOSSUploadBucketName = "";
            m_nProgressUpload = 0;
            m_strProgressUpload = "0%";
            m_enumTransferType = enumTransferType.error;
            m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
            m_nLastUpdateSize = 0;
            m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
            m_nRate = -1;
    }

    /**
     * Returns 1 when this file was created later, so an ascending sort lists the oldest file
     * first.
     */
    @Override
    public int compareTo(PPanSlotFile ppanSlotFile) {
        if(m_timeCreate.m_dateStart.after(ppanSlotFile.m_timeCreate.m_dateStart)){
            return 1;
        }else
            return -1;
    }

    public int LoadFromJson(JSONObject jobjFile) {
        // Unlike the transfer type below, a file_type or existence string that names no constant
        // makes valueOf throw IllegalArgumentException, which leaves this method.
        String strFileType = jobjFile.optString("file_type","other");
        m_enumType = enumFileType.valueOf(strFileType);
        String strExistence = jobjFile.optString("existence","newfile");
        m_enumExistence = enumExistence.valueOf(strExistence);
        m_strFileName =jobjFile.optString("file_name");
        m_strFileID =jobjFile.optString("file_id");
        // A missing file_size reads as 0, and SetCurrentSize then shows 0% progress.
        m_nFileSize =jobjFile.optInt("file_size");
        m_strOnwerSlot =jobjFile.optString("slot_id");
        m_strLocalPath =jobjFile.optString("local_path");
        m_strOSSUploadPath =jobjFile.optString("oss_upload_path");
        m_strOSSUploadBucketName =jobjFile.optString("oss_bucketname");
        m_strPreviewURL =jobjFile.optString("preview_url");
        m_strFilePreview = jobjFile.optString("file_preview");
        m_timeCreate.ParseStart(jobjFile.optString("create_time"));
        m_strDownloadURL = jobjFile.optString("download_url");
        String strFileTransfer = jobjFile.optString("transfer_type");
        // An empty or unknown transfer_type makes valueOf throw, and the catch maps that case to
        // error.
        try{
            m_enumTransferType = enumTransferType.valueOf(strFileTransfer);
        }catch(Exception e){
            m_enumTransferType = enumTransferType.error;
        }
        return 0;
    }

    /**
     * Packs the fields for a download request; a JSONException is only printed, so the fields put
     * before it are still sent.
     */
    public String ToGetRequestDownloadParam(){
        JSONObject jobjParam = new JSONObject();
        try {
            jobjParam.put("file_md5", m_strFileHashMD5);
            jobjParam.put("file_id", m_strFileID);
            jobjParam.put("file_name", m_strFileName);
            jobjParam.put("ref", m_strRefPage);
            jobjParam.put("slot_id",m_strOnwerSlot);
            jobjParam.put("download_url",m_strDownloadURL);
        }catch(JSONException e){
            e.printStackTrace();
        }

        try {
            // The UTF-8 bytes are read back as ISO-8859-1, one char per byte, so a receiver must
            // encode the string as ISO-8859-1 and decode it as UTF-8 to get the text back. An
            // unsupported charset gives an empty string.
            return new String(jobjParam.toString().getBytes("utf8"), "ISO-8859-1");
        }catch(UnsupportedEncodingException e){
            return "";
        }
    }



    /**
     * GenerateMD5 must run first, or file_md5 goes out with whatever the hash field held before.
     */
    public String ToGetRequestUploadParam(){
        JSONObject jobjParam = new JSONObject();
        try {
            jobjParam.put("file_md5", m_strFileHashMD5);
            jobjParam.put("file_id", m_strFileID);
            // The size comes from the file on disk, not from m_nFileSize; File.length gives 0 when
            // the file is missing.
            jobjParam.put("file_size",new File(m_strLocalPath).length());
            jobjParam.put("file_name", m_strFileName);
            jobjParam.put("slot_id",m_strOnwerSlot);
            jobjParam.put("local_path", m_strLocalPath);
            jobjParam.put("file_md5",m_strFileHashMD5);
        }catch(JSONException e){
            e.printStackTrace();
        }
        try {
            // Uses the same one-byte-per-char conversion as the download parameters.
            return new String(jobjParam.toString().getBytes("utf8"), "ISO-8859-1");
        }catch(UnsupportedEncodingException e) {
            return "";
        }
    }
    /**
     * On IOException the hash keeps its previous value and 0 is still returned, so the return code
     * does not show whether hashing failed.
     */
    public int GenerateMD5(){

        try {
            m_strFileHashMD5 = OHMD5.fileMD5(m_strLocalPath);
        }catch(IOException e){
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * The rate in bytes per second is updated only when at least 1000 ms have passed. For example,
     * 500000 bytes over 2000 ms gives 250000. m_timeLastUpdate is advanced with the byte baseline,
     * so each rate covers only the time since the last update.
     */
    public int SetCurrentSize(long nSize){

        Date curDate = new Date();
        long nDelta = nSize - m_nLastUpdateSize;
        // A size below the baseline sets the rate to 0 and leaves the baseline where it was.
        if(nDelta<0){
            m_nRate = 0;
        }else {
            long n = curDate.getTime() - m_timeLastUpdate.m_dateStart.getTime();
            // When less than 1000 ms have passed since the baseline, the previous rate and the
            // baseline both stay.
            if (n >= 1000) {
                m_nRate = (int) (nDelta * 1000 / n);
                m_nLastUpdateSize = nSize;
                m_timeLastUpdate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
            }
        }
        // The check avoids dividing by zero; e.g. 250 of 1000 bytes gives 25, and a zero size
        // shows 0%.
        if(m_nFileSize != 0) {
            SetUploadProgress((int) (nSize * 100 / m_nFileSize));
        }else
            SetUploadProgress(0);
        return 0;
    }
    /**
     * Keeps the number and its text in step, e.g. 25 becomes "25%", since %% prints a literal
     * percent sign.
     */
    public int SetUploadProgress(int nPercent){
        m_nProgressUpload = nPercent;
        m_strProgressUpload = String.format("%d%%",m_nProgressUpload);
        return 0;
    }
    /**
     * Returns false for a null or empty path; otherwise returns whether that path exists on disk.
     */
    public boolean CheckLoaclFile(){
        if(TextUtils.isEmpty(m_strLocalPath))
            return false;
        File fileLocal = new File(m_strLocalPath);
        if(fileLocal.exists()) {
            return true;
        }else
              return false;
    }
}
