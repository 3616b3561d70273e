/*
 * Turns scores typed into EditText fields into one long value per category and turns stored values
 * back into display text. Integer scores stay as typed, time scores become milliseconds, and
 * decimal scores become thousandths; convertValue picks the matching format from a category type
 * code of 0 to 5. Each parse call first resets the shared static isScoreValid flag to true, and
 * only parseTime can clear it, so isScoreValid() reports on the most recent parse only. Invalid
 * minute or second fields are also coloured red in place.
 */
package com.ralvivan.util;

import android.graphics.Color;
import android.util.Log;
import android.widget.EditText;

/**
 * Convert a score from the server to a readable string
 * and parse a score typed by the user
 *
 */

public class ScoreConverter {

    
    // TAG
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[ScoreConverter] ";

 // sizes
    
    // size of the minute / second / millisecond sections in time result
    private static final int SIZE_TIME_MINUTE = 2;
    private static final int SIZE_TIME_SECOND = 2;
    private static final int SIZE_TIME_MILLISECOND = 3;
    
    // size of the decimal section in decimal result
    private static final int SIZE_DECIMAL = 3;
    
    
    
    // score
    private static boolean isScoreValid = false;
    
    

    /**
     * Empty text gives 0 and a lone "-" gives 0 too; "-12" gives -12. Other non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    public static long parseInteger(EditText etInteger)
    {
        String integer = etInteger.getText().toString();
        long score = 0;
        int sign = 1;
        
        isScoreValid = true;
        
        if(integer.compareTo("")!=0)
        {
            if(integer.startsWith("-"))
            {
                sign = -1;        // keep score value the same, but with negative sign
                if(integer.length() > 1)
                {
                    score += Long.parseLong( integer.substring(1) ) * sign;
                }
            }
            else
            {
                score += Long.parseLong(integer) * sign;
            }
        }
        
        Log.i(TAG,TAG_NAME + "parseInteger - " + score);
        
        return score;
    }
    
    
    
    /**
     * Empty fields count as 0. Example: 1, 2, 3 and 45 give 3600000 + 120000 + 3000 + 45 =
     * 3723045. Hours and milliseconds have no upper check, so 1500 ms adds 1.5 seconds.
     */
    public static long parseTime(EditText etTimeHour, EditText etTimeMinute, EditText etTimeSecond, EditText etTimeMillisecond)
    {
        String hour = etTimeHour.getText().toString();
        String minute = etTimeMinute.getText().toString();
        String second = etTimeSecond.getText().toString();
        String millisecond = etTimeMillisecond.getText().toString();
        long score = 0;
        
        isScoreValid = true;
        
        // hour
        if(hour.compareTo("")!=0)
        {
            score += Long.parseLong(hour) * 60 * 60 * 1000;
        }
        
        // minute
        if(minute.compareTo("")!=0)
        {
            // A minute of 60 or more adds nothing, clears isScoreValid and marks the field red,
            // but the remaining fields are still summed and returned. An empty field keeps
            // whatever colour it had.
            if( Long.parseLong(minute) >= 60)
            {
                Log.e(TAG,TAG_NAME + "parseTime - invalid minute ("+minute+")");
                isScoreValid = false;
                etTimeMinute.setTextColor(Color.RED);
                
            }
            else
            {
                score += Long.parseLong(minute) * 60 * 1000;
                etTimeMinute.setTextColor(Color.BLACK);
            }
        }
        
        // second
        if(second.compareTo("")!=0)
        {
            if( Long.parseLong(second) >= 60)
            {
                Log.e(TAG,TAG_NAME + "parseTime - invalid second ("+second+")");
                isScoreValid = false;
                etTimeSecond.setTextColor(Color.RED);
            }
            else
            {
                score += Long.parseLong(second) * 1000;
                etTimeSecond.setTextColor(Color.BLACK);
            }
        }
        
        // millisecond
        if(millisecond.compareTo("")!=0)
        {
            score += Long.parseLong(millisecond);
        } 

        Log.i(TAG,TAG_NAME + "parseTime - "+score+" ("+hour+"h"+minute+"min"+second+"s"+millisecond+"ms)");
        
        return score;
    }
    
    
    /**
     * The integer part is scaled by 1000 and the decimal field is added as thousandths, as typed:
     * "3" with "5" gives 3005 (3.005, not 3.5), "-2" with "250" gives -2250, and "-" with "250"
     * gives -250. A decimal field with more than three digits spills into the integer part.
     */
    public static long parseDecimal(EditText etDecimalInt, EditText etDecimalFloat)
    {
        String integer = etDecimalInt.getText().toString();
        String decimal = etDecimalFloat.getText().toString();
        long score = 0;
        int sign = 1;
        
        isScoreValid = true;
        
        // integer
        if(integer.compareTo("")!=0)
        {
            if(integer.startsWith("-"))
            {
                sign = -1;
                if(integer.length() > 1)
                {
                    score += Long.parseLong( integer.substring(1) ) * 1000 * sign;
                }
            }
            else
            {
                score += Long.parseLong(integer) * 1000 * sign;
            }
        }
        
        // decimal
        if(decimal.compareTo("")!=0)
        {
            // The integer's sign is applied here too, so the decimal part moves the value further
            // from zero.
            score += Long.parseLong(decimal) * sign;
        } 

        Log.i(TAG,TAG_NAME + "parseDecimal - "+score+" ("+integer+"."+decimal+")");
        
        return score;
    }  
    

    private static String convertInteger(String value)
    {
        Log.i(TAG,TAG_NAME + "convertInteger - " + value);
        return value;
    }
    
    
    /**
     * Splits milliseconds into hours, minutes, seconds and milliseconds: 3723045 gives "1h 02min
     * 03s 045ms" and 61000 gives "01min 01s 000ms". Leading units are dropped while they are zero,
     * and hours are never padded.
     */
    private static String convertTime(String value)
    {
        Log.i(TAG,TAG_NAME + "convertTime - " + value);
        String time_str;
        
        long time = Long.parseLong(value);        
        
        long hour;
        long minute;
        long second;
        long millisecond;
        
        hour = (long) Math.floor(time / (60 * 60 * 1000));
        time = time % (60 * 60 * 1000);

        minute = (long) Math.floor(time / (60 * 1000));
        time = time % (60 * 1000);
        
        second = (long) Math.floor(time / (1000));
        time = time % (1000);
        
        millisecond = time;
        
        String hour_str;
        String minute_str;
        String second_str;
        String millisecond_str;
        
        if(hour!=0)
        {
            hour_str = String.valueOf(hour);
        }
        else
        {
            hour_str = String.valueOf(hour);
        }
        
        minute_str = addZeros( String.valueOf(minute), SIZE_TIME_MINUTE );        
        second_str = addZeros( String.valueOf(second), SIZE_TIME_SECOND );
        millisecond_str = addZeros( String.valueOf(millisecond), SIZE_TIME_MILLISECOND );

        if(hour > 0)
            time_str = hour_str+"h "+minute_str+"min "+second_str+"s "+millisecond_str+"ms";
        else if(minute > 0)
            time_str = minute_str+"min "+second_str+"s "+millisecond_str+"ms";
        else
            time_str = second_str+"s "+millisecond_str+"ms";
        
        Log.i(TAG,TAG_NAME + "convertTime - " + time_str);
        
        return time_str;
    }
    
    
    private static String convertDecimal(String value)
    {
        long integer;
        long decimal;
        
        // Reverses parseDecimal's scaling on the magnitude and puts the sign in front: 3005 gives
        // "3.005", -2250 gives "-2.250" and -250 gives "-0.250".
        long score = Long.parseLong(value);
        String sign = score < 0 ? "-" : "";
        
        integer = (long) Math.floor(Math.abs(score) / 1000);
        
        decimal = Math.abs(score) % 1000;
        
        String decimal_str;
        decimal_str = addZeros( String.valueOf(decimal), SIZE_DECIMAL );
        
        Log.i(TAG,TAG_NAME + "convertDecimal - " + sign + integer +"."+ decimal_str);
        return sign + integer +"."+ decimal_str;
    }
    
    
    
    
    /**
     * category_type is a numeric string; each pair of codes (0/1, 2/3, 4/5) shares one format, any
     * other code gives "", and a non-numeric code throws NumberFormatException.
     */
    public static String convertValue(String record_value, String category_type)
    {
        String result = "";
        
        switch(Integer.parseInt(category_type))
        {
           case 0: // integer
           case 1: // integer (desc)
               result = ScoreConverter.convertInteger(record_value);
               break;
               
           case 2: // time
           case 3: // time (desc)
               result = ScoreConverter.convertTime(record_value);
               break;
   
           case 4: // decimal
           case 5: // decimal (desc)
               result = ScoreConverter.convertDecimal(record_value);
               break;
           
           default:
               break;
        }
        
        return result;
    }
    
    
    /**
     * Left-pads number with zeros up to size, adding at most three. A number already longer than
     * size, or short by more than three, gives "", so callers pass only values that fit: for
     * non-negative inputs minutes and seconds stay below 60, and milliseconds and decimals below
     * 1000. Example: ("7", 3) gives "007".
     */
    private static String addZeros(String number, int size)
    {
        int length = number.length();
        String result = "";
        
        switch(size - length)
        {
            case 0:
                result = number;
                break;
            case 1:
                result = "0" + number;
                break;
            case 2:
                result = "00" + number;
                break;
            case 3:
                result = "000" + number;
                break;
            default:
                break;
        }        
        return result;
    }
    
    
    
    public static boolean isScoreValid()
    {
        return isScoreValid;
    }
    
    
    
}
