package com.ralvivan.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HTTPRequest {

    
    // [Definitions] ------------------------------------
    
    // debug
    private static final String TAG = "[WR]";
    private static final String TAG_NAME = "[HTTPRequest] ";
    
    // remote host name
    private static final String HTTP_URL = "http://www.scoreboard.example/";
    
    // remote host folders
    public static final String HTTP_FOLDER_MIIS = "miis/";
    public static final String HTTP_FOLDER_FLAGS = "images/flags/";
    
    
    // [Requests] ---------------------------------------
    
    public static String sendGetRequest(String address, String vars)
    {   
        Log.d(TAG,TAG_NAME + "sendGetRequest("+address+","+vars+") - start");
        
        String result = null;
        
        if( address.startsWith("http://") == true )
        {
            String full_address = address;
            
            try 
            {
                // GET variables
                if(vars != null && vars.length() > 0)
                    full_address = full_address + "?" + vars;
                
                try 
                {
                    // Connect to server
                    URL url = new URL(full_address);
                    URLConnection conn = url.openConnection();
                    // readLine strips line terminators, so the lines are joined with no separator:
                    // a reply of "12\n34" yields "1234". The reader uses the platform default
                    // charset.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    
                    // Get response
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ( (line = rd.readLine()) != null)
                    {
                        Log.d(TAG,TAG_NAME+line);
                        sb.append(line);
                    }
                    rd.close();
                    result = sb.toString();
                    
                } catch (MalformedURLException e) 
                {
                    // Each failure path sets "" rather than leaving null, so errorResponse below
                    // always receives a string.
                    e.printStackTrace();
                    Log.e(TAG,TAG_NAME + "sendGetRequest - exception / url malformed");
                    result = "";
                } catch (IOException e) 
                {
                    e.printStackTrace();
                    Log.e(TAG,TAG_NAME + "sendGetRequest - exception / io");
                    result = "";
                } catch (Exception e) 
                {
                    e.printStackTrace();
                    Log.e(TAG,TAG_NAME + "sendGetRequest - exception / other");
                    result = "";
                }
                
                // Check response
                if(errorResponse(result) == true)
                {
                    Log.e(TAG,TAG_NAME + "sendGetRequest - error response");
                    result = "";
                }
                
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG,TAG_NAME + "sendGetRequest - exception / other");
                result = "";
            }
            
        }
        
        
        Log.d(TAG,TAG_NAME + "sendGetRequest - end");
        return result;
    }
    
    
    public static boolean sendDownloadRequest(FileOutputStream f, String folder, String file)
    {   
        Log.d(TAG,TAG_NAME + "sendDownloadRequest("+folder+file+") - start");
        
        boolean result = false;
        
        // escape spaces (and " and ") for the URL path
        file = file.replace(" and ","%20&%20");
        // The " and " replacement must run first: "Red and Blue.png" becomes "Red%20&%20Blue.png",
        // while the reverse order would give "Red%20and%20Blue.png". No other characters are
        // escaped.
        file = file.replace(" ","%20");
        
        // folder is joined straight after the host, so it needs the trailing slash that the folder
        // constants carry.
        String full_address = HTTP_URL + folder + file;
                 
        try 
        {
            URL url = new URL(full_address); 
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            c.setRequestMethod("GET");
            // no request body: output on would turn the GET into a POST
            c.setDoOutput(false);
            c.connect();
             
            InputStream in = c.getInputStream();
             
            byte[] buffer = new byte[1024];
            int len1 = 0;
            int length = 0;
            // read returns -1 at end of stream, which ends the loop; length counts the bytes
            // written so that an empty reply can be told apart.
            while ( (len1 = in.read(buffer)) > 0 ) {
               f.write(buffer,0, len1);
               length += len1;
            }
            // The caller's stream is closed here after a full copy, so it cannot be written to
            // after this call.
            f.close();
            in.close();
             

             // A reply with no bytes counts as a failed download even though the request itself
             // worked.
             if(length==0)
             {
                 result = false;
             }
             else
             {
                 result = true;
             }            
        } 
        catch (Exception e) 
        {
            Log.e(TAG,TAG_NAME + "sendDownloadRequest - exception / other");
            e.printStackTrace();
            result = false;
        }
        
        Log.d(TAG,TAG_NAME + "sendDownloadRequest("+result+") - end");
        return result;
    }
    
    
    
    /**
     * URL-encodes one value of a GET query, so a value with &, +, =, # or a space reaches the
     * site as it was.
     */
    public static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            Log.e(TAG,TAG_NAME + "encode - exception / encoding");
            return value;
        }
    }
    
    
    
    // [Response] ---------------------------------------
    
    // Check all errors from server (mainly PHP errors)
    private static boolean errorResponse(String response)
    {
        // Only a reply containing this exact phrase, which matches a 60-second execution-time
        // limit message, counts as an error; any other text, including "", passes.
        boolean result = false;
        
        // timeout error
        if(response.contains("execution time of 60") == true)
        {
            result = true;
        }
        
        
        return result;
    }
    
}
