/*
 * Sends one score record as a multipart/form-data POST. The constructor fixes four numeric fields.
 * postRecord writes each of them as a form part through writeField, streams the picture as a JPEG
 * part, closes the body and reads the reply. Each part opens with the boundary line, and the body
 * ends with the boundary followed by "--".
 */
package com.ralvivan.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one record and its picture to the scoreboard host as a multipart/form-data POST.
 */
public class HTTPPost {

    
    // [Definitions] ------------------------------------
    
    // debug
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[HTTPPost] ";
    
    // remote script
    private static final String HTTP_RECORD_URL = "http://www.scores.example/modules/android/record.php";
    
    // multipart
    private static final String BOUNDARY = "RalviVanRecordBoundary";
    /**
     * Multipart line breaks must be CRLF.
     */
    private static final String LINE_END = "\r\n";
    private static final String RESPONSE_OK = "ok";
    
    private final long recordId;
    private final long userId;
    private final long categoryId;
    private final long recordValue;
    
    
    /**
     * Stores the values. Nothing is sent until postRecord.
     */
    public HTTPPost(long record_id, long user_id, long category_id, long record_value)
    {
        recordId = record_id;
        userId = user_id;
        categoryId = category_id;
        recordValue = record_value;
    }
    
    
    // [Requests] ---------------------------------------
    
    /**
     * Sends the record fields and length bytes of the picture. True only for an HTTP 200 whose body
     * is "ok". The picture stream is closed here.
     */
    public boolean postRecord(InputStream picture, long length)
    {
        Log.d(TAG,TAG_NAME + "postRecord("+recordId+","+length+") - start");
        
        boolean result = false;
        
        try 
        {
            // No fixed-length or chunked mode is set, so HttpURLConnection buffers the whole body
            // before it sends anything.
            HttpURLConnection conn = (HttpURLConnection) new URL(HTTP_RECORD_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "record_id", recordId);
            writeField(out, "user_id", userId);
            writeField(out, "category_id", categoryId);
            writeField(out, "record_value", recordValue);
            
            // The picture part's file name is the record id, e.g. record 7 gives "7.jpg".
            out.writeBytes("--" + BOUNDARY + LINE_END);
            out.writeBytes("Content-Disposition: form-data; name=\"picture\"; filename=\"" + recordId + ".jpg\"" + LINE_END);
            out.writeBytes("Content-Type: image/jpeg" + LINE_END + LINE_END);
            byte[] buffer = new byte[1024];
            long sent = 0;
            int len;
            // Sends at most length bytes, asking each read for min(1024, remaining). For example,
            // length 2500 reads 1024, 1024, then 452. The loop also stops when read returns -1 or
            // 0, so a shorter stream sends fewer bytes without an error. Bytes past length are
            // never read. The cast is safe because the minimum is at most 1024.
            while (sent < length && (len = picture.read(buffer, 0, (int) Math.min(buffer.length, length - sent))) > 0)
            {
                out.write(buffer, 0, len);
                sent += len;
            }
            // The leading CRLF ends the picture data, and the boundary with a trailing "--" closes
            // the body.
            out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
            // The body must be complete before getResponseCode sends the request and waits for the
            // reply.
            out.close();
            picture.close();
            
            // Get response
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                while ( (line = rd.readLine()) != null)
                {
                    sb.append(line);
                }
                rd.close();
                // Lines are joined without separators and trimmed before the comparison. So "ok\n"
                // or " ok " counts, but "okay", or "ok" followed by a second line, does not.
                result = sb.toString().trim().compareTo(RESPONSE_OK) == 0;
            }
        }
        catch (IOException e) 
        {
            // Any IOException, including a refused connection, ends in false and is not passed on.
            e.printStackTrace();
            Log.e(TAG,TAG_NAME + "postRecord - exception / io");
        }
        
        Log.d(TAG,TAG_NAME + "postRecord("+result+") - end");
        return result;
    }
    
    
    /**
     * One part looks like "--RalviVanRecordBoundary", then the Content-Disposition line, a blank
     * line, then the decimal value, e.g. "15", each ending in CRLF.
     */
    private static void writeField(DataOutputStream out, String name, long value) throws IOException
    {
        out.writeBytes("--" + BOUNDARY + LINE_END);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
        out.writeBytes(value + LINE_END);
    }
}
