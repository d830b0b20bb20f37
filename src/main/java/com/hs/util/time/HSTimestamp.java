/*
 * Holds a start Date, an expiry Date and a dirty flag, and serves both as a validity window and as
 * an elapsed-time counter. The expiry can come from several places: now plus n seconds, a
 * Unix-seconds string, a start time plus n seconds, or ParseExpire. isValid compares the current
 * time against it. Reset and SetInValid move the expiry to now, so the object turns invalid at
 * once. m_type only chooses the text pattern used by the format and parse methods.
 */
package com.hs.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HSTimestamp {
    public enum enumTimeType { java, sql, python };
    protected enumTimeType  m_type = enumTimeType.java;


    /**
     * Both dates default to construction time, so a default instance reads as expired as soon as
     * the clock moves past that millisecond.
     */
    public Date     m_dateStart = new Date();
    public Date     m_dateExpire = new Date();
    public Boolean  m_bDirty = false;

    public HSTimestamp(){
    }

    public HSTimestamp(int nSecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.add( Calendar.SECOND, nSecond);
        m_dateExpire = calendar.getTime();
    }

    public HSTimestamp(enumTimeType type) {
        m_type = type;
    }

    public HSTimestamp(String strExpire) throws NumberFormatException {
        double timeStamp = Double.parseDouble(strExpire);
        // The string is Unix seconds and may be fractional: "12.5" becomes 12500 ms after the
        // epoch. Non-numeric text throws NumberFormatException.
        m_dateExpire = new Date((long)(timeStamp * 1000));
    }


    /**
     * The java and python types use millisecond precision; sql uses whole seconds.
     */
    public String GetFormatString(){
        if ( m_type == enumTimeType.java )
            return "yyyy-MM-dd HH:mm:ss SSS";
        if ( m_type == enumTimeType.python )
            return "yyyy-MM-dd HH:mm:ss SSS";
        return "yyyy-MM-dd HH:mm:ss";
    }

    public int SetType(enumTimeType type){
        m_type = type;
        return 0;
    }

    public int StartWith(Date startDate){
        m_dateStart = startDate;
        return 0;
    }

    public int StartWith(String strStartDate, int nSecond){
        // ParseStart falls back to now on bad input and its result is ignored here, so a malformed
        // string yields an expiry of now plus nSecond.
        ParseStart(strStartDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(m_dateStart);
        calendar.add(Calendar.SECOND, nSecond);
        m_dateExpire = calendar.getTime();
        return 0;
    }


    public int StartWith(Date startDate, int nSecond){
        m_dateStart = startDate;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(m_dateStart);
        calendar.add(Calendar.SECOND, nSecond);
        m_dateExpire = calendar.getTime();

        return 0;
    }

    public int Start(){
        m_dateStart = new Date();
        return 0;
    }


    public int Reset(){
        m_bDirty = false;
        m_dateExpire = new Date();

        return 0;
    }


    public int SetToDirty(){
        m_bDirty = true;
        return 0;
    }

    public Boolean isDirty(){
        return m_bDirty;
    }

    public Boolean isValid(){
        Date currentTime = new Date();

        // The comparison is strictly after, so a timestamp is still valid at exactly its expiry
        // millisecond.
        if ( currentTime.after(m_dateExpire) ){
            return false;
        }
        return true;
    }

    public int SetInValid(){
        m_dateExpire = new Date();
        return 0;
    }

    @Override
    public String toString(){
        return String.format("Valid: %s | Time: %s | Dirty: %s", this.isValid().toString(), new SimpleDateFormat(GetFormatString()).format(m_dateExpire), m_bDirty.toString() );
    }

    // format
    public String formatExpire(){
        SimpleDateFormat df = new SimpleDateFormat(GetFormatString());
        return df.format(m_dateExpire);
    }

    public String formatStart(){
        SimpleDateFormat df = new SimpleDateFormat(GetFormatString());
        return df.format(m_dateStart);
    }

    // parse
    public int ParseExpire(String string)
    {
        // A new SimpleDateFormat is built per call, so nothing is shared between threads. On
        // failure the expiry becomes now and 1 is returned; success returns 0.
        SimpleDateFormat df = new SimpleDateFormat( GetFormatString() );

        try {
            m_dateExpire = df.parse(string);
            return 0;
        } catch (ParseException e) {
            m_dateExpire = new Date();
            return 1;
        }
    }

    public int ParseStart(String string)
    {
        SimpleDateFormat df = new SimpleDateFormat( GetFormatString() );

        try {
            m_dateStart = df.parse(string);
            return 0;
        } catch (ParseException e) {
            m_dateStart = new Date();
            return 1;
        }
    }


    public long GetRemainTimeSecond(){
        // Integer division truncates toward zero: 1500 ms left gives 1, and 1500 ms past expiry
        // gives -1.
        return (m_dateExpire.getTime() - (new Date()).getTime())/1000;
    }


    static public String GetTimeStringFromSecond(int nSecond){
        if ( nSecond <= 0 )
            return "00:00:00";

        int h = 0;
        int i = 0;
        int s = 0;

        long tempTime = nSecond;
        // h first holds whole minutes. Below 60 minutes it moves into i and hours stay 0: 125 s
        // gives i=2, s=5, "00:02:05". Otherwise it is divided into hours: 3725 s gives h=62, then
        // 1, i=(3725-3600)/60=2, s=5, "01:02:05".
        h = (int)(tempTime / 60);

        if ( h < 60 ){
            i = h;
            h = 0;
            s = (int)(tempTime % 60);
        }else{
            h = h / 60;
            // 大于99小时
            if (h > 99){
                return "99:59:59";
            }

            i = (int)((tempTime - h * 3600) / 60);
            s = (int)(tempTime - h * 3600 - i * 60);
        }

        return String.format("%02d:%02d:%02d", h, i, s);
    }



    public long GetCostTimeSecond(){
        // Measures from m_dateStart, which is construction time unless Start or StartWith changed
        // it.
        return ((new Date()).getTime() - m_dateStart.getTime())/1000;
    }
}
