/*
 * Applies a network gate to the Rollbar SDK keyed on "com.rollbar.android". Each method logs
 * itself, throws IOException("Network access denied.") when NetworkBridge.isNetworkEnabled
 * refuses, and otherwise runs the java.net call. Streams and the response code are passed through
 * CreativeInfoManager with the URL. monitorRequest gets the start time and URL only when the
 * "connected" flag from g.a was false at entry; no method here calls it unconditionally.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class RollbarNetworkBridge {

	public static URLConnection urlOpenConnection( URL targetInstance ) throws IOException
	{

		Logger.d( "RollbarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RollbarNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;" );

		if ( !NetworkBridge.isNetworkEnabled( "com.rollbar.android" ) )
		{
			throw new IOException( "Network access denied." );
		}

		// Opening a connection is neither timed nor reported here.
		return targetInstance.openConnection();
	}


	public static InputStream urlConnectionGetInputStream( URLConnection targetInstance ) throws IOException
	{
		Logger.d( "RollbarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RollbarNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;" );
		if ( !NetworkBridge.isNetworkEnabled( "com.rollbar.android" ) )
		{
			throw new IOException( "Network access denied." );
		}
		// The start time is taken before the flag, header and stream calls, so it spans all of
		// them.
		long networkRequestStartTime = System.currentTimeMillis();
		boolean connected = (Boolean) g.a( targetInstance, "connected" );
		String url = targetInstance.getURL().toString();
		Map<String, List<String>> headers = targetInstance.getHeaderFields();
		if (("com.rollbar.android").equals("com.mopub")) {
			for (String key : headers.keySet()) {
				List<String> headerValues = headers.get(key);
				for (String value : headerValues) {
					Logger.d("MoPubHeaders", key + " = " + value);
				}
			}
		}
		// The caller reads from the stream CreativeInfoManager.a returns, which is fed the URL and
		// the header map fetched above.
		InputStream is = CreativeInfoManager.a( "com.rollbar.android" , url, targetInstance.getInputStream(), headers );
		if ( !connected ) {
			NetworkBridge.monitorRequest( "com.rollbar.android"  , networkRequestStartTime, url );
		}
		return is;
	}


	public static OutputStream urlConnectionGetOutputStream( URLConnection targetInstance ) throws IOException
	{
		Logger.d( "RollbarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RollbarNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;" );
		if ( !NetworkBridge.isNetworkEnabled( "com.rollbar.android" ) )
		{
			throw new IOException( "Network access denied." );
		}
		long networkRequestStartTime = System.currentTimeMillis();

		boolean connected = (Boolean) g.a( targetInstance, "connected" );

		OutputStream output = targetInstance.getOutputStream();
		String url = targetInstance.getURL().toString();
		// The caller writes through the stream returned here, not the raw one from
		// getOutputStream.
		output = CreativeInfoManager.a( "com.rollbar.android" , url, output );

		if ( !connected )
		{
			NetworkBridge.monitorRequest( "com.rollbar.android"  , networkRequestStartTime, url );
		}

		return output;
	}


	public static int httpUrlConnectionGetResponseCode( HttpURLConnection targetInstance ) throws IOException
	{
		Logger.d( "RollbarNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/RollbarNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I" );
		if ( !NetworkBridge.isNetworkEnabled( "com.rollbar.android" ) )
		{
			throw new IOException( "Network access denied." );
		}
		long networkRequestStartTime = System.currentTimeMillis();
		boolean connected = (Boolean) g.a( targetInstance, "connected" );
		// getResponseCode can connect and wait for the server, which is why the start time is
		// taken before it.
		int result = targetInstance.getResponseCode();
		String url = targetInstance.getURL().toString();
		if ( !connected )
		{
			NetworkBridge.monitorRequest( "com.rollbar.android"  , networkRequestStartTime, url );
		}
		// Runs on every allowed call, after any report, and its result is discarded.
		CreativeInfoManager.a( "com.rollbar.android" , url);
		return result;
	}

}
