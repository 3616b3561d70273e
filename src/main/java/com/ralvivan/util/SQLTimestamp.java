/*
 * Holds one timestamp parsed from a "YYYY-MM-DD_HH:MM:SS" string into six integer fields, and
 * compares it with another timestamp or with the current time through java.util.Calendar. The
 * constructor fills the fields once; the setters change them afterwards without touching the
 * stored text, and the comparisons read only the integer fields.
 */
package com.ralvivan.util;

import android.util.Log;

import java.util.Calendar;

public class SQLTimestamp {
    
    // debug
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[SQLTimestamp] ";
    
    
    // timestamp
    private String timestamp;
    
    private final String FIELD_SEPARATOR;
    private final String FIELD_DATE_SEPARATOR;
    private final String FIELD_TIME_SEPARATOR;
    
    
    // sql timestamp
    private int dateDay;
    private int dateMonth;
    private int dateYear;
    
    private int timeHour;
    private int timeMinute;
    private int timeSecond;
    
    
    /**
     * str must be non-null and hold a date and a time joined by "_", each with three numeric
     * parts, or the split and parse throw (ArrayIndexOutOfBoundsException or
     * NumberFormatException). For "..._14:07:09" the time fields become 14, 7 and 9.
     */
    public SQLTimestamp(String str)
    {
        // init
        FIELD_SEPARATOR = "_";
        FIELD_DATE_SEPARATOR = "-";
        FIELD_TIME_SEPARATOR = ":";
        
        // This space-separated default is replaced straight away by setTimestamp(str), so the
        // stored text keeps the "_" form that was passed in.
        timestamp = "0000-00-00 00:00:00";
        
        dateDay = 0;
        dateMonth = 0;
        dateYear = 0;
        
        timeHour = 0;
        timeMinute = 0;
        timeSecond = 0;
        
        // A bare "0" stands for an unset time and becomes all-zero fields.
        if(str.compareTo("0")==0)
            str = "0000-00-00_00:00:00";
        
        setTimestamp(str);
        
        
        String array_str[] = str.split(FIELD_SEPARATOR);

        String array_str_date[] = array_str[0].split(FIELD_DATE_SEPARATOR);
        setDateYear( Integer.parseInt(array_str_date[0]) );
        setDateMonth( Integer.parseInt(array_str_date[1]) );
        setDateDay( Integer.parseInt(array_str_date[2]) );

        String array_str_time[] = array_str[1].split(FIELD_TIME_SEPARATOR);
        setTimeHour( Integer.parseInt(array_str_time[0]) );
        setTimeMinute( Integer.parseInt(array_str_time[1]) );
        setTimeSecond( Integer.parseInt(array_str_time[2]) );
        
        
    }
    
    
    public boolean isNewer(SQLTimestamp newer_timestamp)
    {
        Log.d(TAG,TAG_NAME + "isNewer(" + getTimestamp() + " - " + newer_timestamp.getTimestamp() + ")");
        
        boolean result = false;
        
        // Calendar months are zero-based, hence the -1, as in isAfter.
        Calendar old = Calendar.getInstance();
        // Calendar is lenient by default, so an all-zero timestamp (month -1, day 0) rolls back
        // into earlier fields instead of throwing.
        old.set(getDateYear(), getDateMonth()-1, getDateDay(), getTimeHour(), getTimeMinute(), getTimeSecond());
        
        Calendar newer = Calendar.getInstance();
        newer.set(newer_timestamp.getDateYear(), newer_timestamp.getDateMonth()-1, newer_timestamp.getDateDay(), newer_timestamp.getTimeHour(), newer_timestamp.getTimeMinute(), newer_timestamp.getTimeSecond());
        
        // true if this timestamp is after the given one
        result = old.after(newer);
        
        return result;
    }
    
    
    /**
     * Returns true once the current time is past this timestamp plus days; with days 7 and a
     * timestamp on day 3 of a month at 14:07:09, it turns true after day 10 at 14:07:09. A
     * negative days value moves the limit back.
     */
    public boolean isAfter(int days)
    {
        Log.d(TAG,TAG_NAME + "isAfter(" + getTimestamp() + " - " + days + " days)");
        
        boolean result = false;
        
        // today
        Calendar today = Calendar.getInstance();
        
        // timestamp
        Calendar timestamp = Calendar.getInstance();
        timestamp.set(getDateYear(), getDateMonth()-1, getDateDay(), getTimeHour(), getTimeMinute(), getTimeSecond());
        
        // timestamp + days
        timestamp.add(Calendar.DATE,days);
        
        // compare = true if today is after timestamp + days
        result = today.after(timestamp);
        
        return result;
    }
    
    
    public String getTimestamp() {
        return timestamp;
    }
    /**
     * The setters do not check ranges or update the stored text, so getTimestamp can disagree with
     * the fields after a set.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public int getDateDay() {
        return dateDay;
    }
    public void setDateDay(int dateDay) {
        this.dateDay = dateDay;
    }
    public int getDateMonth() {
        return dateMonth;
    }
    public void setDateMonth(int dateMonth) {
        this.dateMonth = dateMonth;
    }
    public int getDateYear() {
        return dateYear;
    }
    public void setDateYear(int dateYear) {
        this.dateYear = dateYear;
    }
    public int getTimeHour() {
        return timeHour;
    }
    public void setTimeHour(int timeHour) {
        this.timeHour = timeHour;
    }
    public int getTimeMinute() {
        return timeMinute;
    }
    public void setTimeMinute(int timeMinute) {
        this.timeMinute = timeMinute;
    }
    public int getTimeSecond() {
        return timeSecond;
    }
    public void setTimeSecond(int timeSecond) {
        this.timeSecond = timeSecond;
    }
    
    
}
