/*
 * Describes a storage slot with its type, status, sizes, title, creation time, expiry and price.
 * LoadFromJson fills it from a server object, compareTo orders slots for display, and
 * GetExpiredTime formats the remaining time as a label.
 */
package com.p2p.db;

import com.hs.util.time.HSTimestamp;

import org.json.JSONObject;

public class PPanSlot implements Comparable<PPanSlot> {

    /**
     * compareTo compares these constants by declaration order, so reordering them changes how slot
     * lists are sorted.
     */
    public enum enumSlotStatus {
        normal,//正常
        wait_pay_tax,//等待支付购物税
        wait_pay_buyer,//等待买家支付
        wait_pay_slot,//等待我方结算货款
        need_payment,
        sold, //已出售
        refused, //被拒绝
    }

    public enum enumSlotType {
        normal,//普通
        paymail,//邮件
        my_webpage,//用户主页
    }

    public enumSlotType m_type;
    public enumSlotStatus m_statusSlot;
    public String m_strID;
    public long m_nFileSize;//文件的大小
    public int m_nFileCount;//文件的数量
    public long m_nSlotSize;//占用的空间
    public String m_strSlotTitle;
    public HSTimestamp m_timeCreate;
    public long m_nExpired; //过期时间，秒
    public int m_nPrice;//价格

    public PPanSlot() {

        m_statusSlot = enumSlotStatus.normal;
        // -1 marks a price that is not known; LoadFromJson keeps -1 when the price key is absent.
        m_nPrice = -1;
        m_type = enumSlotType.normal;
        m_strID = "";
        m_nFileCount = 0;
        m_nFileSize = 0;
        m_nSlotSize = 0;
        m_strSlotTitle = "";
        m_timeCreate = new HSTimestamp(HSTimestamp.enumTimeType.sql);
        m_nExpired = -1;

    }





    @Override
    public int compareTo(PPanSlot ppanSlot) {
        // Equal status puts the newer slot first; otherwise the higher ordinal comes first, e.g.
        // sold against normal gives -1, so sold sorts ahead.
        if(m_statusSlot.ordinal() == ppanSlot.m_statusSlot.ordinal()){
            return ppanSlot.m_timeCreate.m_dateStart.compareTo(m_timeCreate.m_dateStart);
        }else if(m_statusSlot.ordinal()< ppanSlot.m_statusSlot.ordinal()){
                return 1;

        }else{
            return -1;
        }
    }

    public int LoadFromJson(JSONObject jobjSlot) {

        m_strID = jobjSlot.optString("slot_id");
        m_nSlotSize = jobjSlot.optLong("slot_size",0);
        m_nFileSize = jobjSlot.optLong("file_size",0);
        m_strSlotTitle = jobjSlot.optString("slot_title");
        // A status or type string that names no constant makes valueOf throw
        // IllegalArgumentException, which leaves this method.
        m_statusSlot = enumSlotStatus.valueOf(jobjSlot.optString("slot_status","normal"));
        m_type = enumSlotType.valueOf(jobjSlot.optString("slot_type","normal"));
        m_nExpired = jobjSlot.optLong("expired_time",0);
        m_timeCreate.ParseStart(jobjSlot.optString("create_time"));
        m_nPrice = jobjSlot.optInt("price",-1);
        return 0;
    }

    /**
     * Example: 90000 seconds is at least 86400, so 90000/86400 gives 1 day.
     */
    public String GetExpiredTime(){
        if(m_nExpired<60)
            return "<1分";
        else if(m_nExpired<60*60){
            return String.format("%d分钟",m_nExpired/60);
        }else if(m_nExpired<24*60*60) {
            return String.format("%d小时",m_nExpired / 60 / 60);
        }else {
            return String.format("%d天",m_nExpired / 60 / 60 / 24);
        }
    }

}
