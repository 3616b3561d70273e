/*
 * Caches the system ConnectivityManager in a static field on first use and, at that moment only,
 * copies the platform default proxy host and port into the JVM system properties. isConnected
 * initializes on demand and reports whether an active network exists and is connected.
 */
package com.ralvivan.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.util.Properties;

public class ConnectionManager{
	
	private static ConnectivityManager connectivityManager;

	
	
	
	public static boolean initConnection (Context ctx){
		
		if(connectivityManager == null){
			connectivityManager =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			setNetworkProxy();
		}
		return true;
	}
	
	
	private static void setNetworkProxy(){
		// A null default host makes toString throw NullPointerException, which is swallowed, so
		// neither proxy property is set.
		try{
			Properties p = System.getProperties();
			p.put("http.proxyHost", Proxy.getDefaultHost().toString());
			p.put("http.proxyPort", Integer.toString(Proxy.getDefaultPort()));   
			System.setProperties(p); 
		}
		catch(SecurityException e){
			
		}
		catch(NullPointerException e){
			
		}
	}
	
	private static boolean checkConnection(Context ctx){

		boolean	connected 	= false;
		
		initConnection(ctx);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if(ni != null){
			connected = ni.isConnected(); 
		}		
		return connected;
	}
	
	
	public static boolean isConnected(Context ctx){

		return checkConnection(ctx);
	}
	
	
}
