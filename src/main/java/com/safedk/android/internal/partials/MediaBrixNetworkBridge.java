/*
 * Routes the MediaBrix SDK's network calls through a gate. Each method logs itself and asks
 * NetworkBridge.isNetworkEnabled about "com.mediabrix.android"; on refusal it either throws
 * IOException or returns a no-op value. Allowed calls run the real Android, java.net or Apache
 * HttpClient operation, taking a start time first and passing it with the URL to
 * NetworkBridge.monitorRequest afterwards. Stream and response-code calls also hand the URL and
 * data to CreativeInfoManager. They sample a "connected" flag through g.a before acting and report
 * only when it came back false. For example, after urlConnectionConnect has reported a request, a
 * later getInputStream reports again only if g.a still returns false.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class MediaBrixNetworkBridge {

	public static NetworkInfo connectivityManagerGetActiveNetworkInfo( ConnectivityManager targetInstance )
	{

		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;" );
		// Refused: null, the same value getActiveNetworkInfo returns when no network is active, so
		// callers take the offline path.
		return NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) ? targetInstance.getActiveNetworkInfo() : null;
	}

	public static boolean networkInfoIsConnected( NetworkInfo targetInstance )
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z" );
		// Refused: false, so the SDK sees no connection.
		return NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) ? targetInstance.isConnected() : false;
	}

	public static boolean networkInfoIsConnectedOrConnecting( NetworkInfo targetInstance )
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z" );
		return NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) ? targetInstance.isConnectedOrConnecting() : false;
	}

	public static URLConnection urlOpenConnection( URL targetInstance ) throws IOException
	{

		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;" );

		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			// Throwing before openConnection means no URLConnection object is ever created on
			// refusal.
			throw new IOException( "Network access denied." );
		}

		return targetInstance.openConnection();
	}

	public static void urlConnectionConnect( URLConnection targetInstance ) throws IOException
	{

		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V" );

		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			throw new IOException( "Network access denied." );
		}

		// The time is taken just before connect, so the start time passed on brackets only the
		// connect. If connect throws, monitorRequest is skipped and nothing is reported.
		long networkRequestStartTime = System.currentTimeMillis();
		targetInstance.connect();
		NetworkBridge.monitorRequest( "com.mediabrix.android" , networkRequestStartTime, targetInstance.getURL().toString() );
	}

	public static InputStream urlConnectionGetInputStream( URLConnection targetInstance ) throws IOException
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			throw new IOException( "Network access denied." );
		}
		long networkRequestStartTime = System.currentTimeMillis();
		// Read before this method touches headers or the stream, so the flag is taken at entry.
		boolean connected = (Boolean) g.a( targetInstance, "connected" );
		String url = targetInstance.getURL().toString();
		Map<String, List<String>> headers = targetInstance.getHeaderFields();
		if (("com.mediabrix.android").equals("com.mopub")) {
			for (String key : headers.keySet()) {
				List<String> headerValues = headers.get(key);
				for (String value : headerValues) {
					Logger.d("MoPubHeaders", key + " = " + value);
				}
			}
		}
		// The raw stream goes through CreativeInfoManager.a together with the URL and headers. Its
		// return, not the raw stream, is what the caller reads from.
		InputStream is = CreativeInfoManager.a( "com.mediabrix.android" , url, targetInstance.getInputStream(), headers );
		// Reported only when the flag read at entry was false; otherwise nothing is sent from
		// here.
		if ( !connected ) {
			NetworkBridge.monitorRequest( "com.mediabrix.android"  , networkRequestStartTime, url );
		}
		return is;
	}

	public static OutputStream urlConnectionGetOutputStream( URLConnection targetInstance ) throws IOException
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			throw new IOException( "Network access denied." );
		}
		long networkRequestStartTime = System.currentTimeMillis();

		boolean connected = (Boolean) g.a( targetInstance, "connected" );

		OutputStream output = targetInstance.getOutputStream();
		String url = targetInstance.getURL().toString();
		// The output stream is replaced by what CreativeInfoManager.a returns, so the caller
		// writes through that stream.
		output = CreativeInfoManager.a( "com.mediabrix.android" , url, output );

		if ( !connected )
		{
			NetworkBridge.monitorRequest( "com.mediabrix.android"  , networkRequestStartTime, url );
		}

		return output;
	}

	public static int httpUrlConnectionGetResponseCode( HttpURLConnection targetInstance ) throws IOException
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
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
			NetworkBridge.monitorRequest( "com.mediabrix.android"  , networkRequestStartTime, url );
		}
		// Called on every allowed response-code read, whether or not a report was sent above; its
		// return is ignored and the response code is passed back unchanged.
		CreativeInfoManager.a( "com.mediabrix.android" , url);
		return result;
	}

	public static void webviewLoadUrl( WebView targetInstance, String url )
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			// A refusal is silent: no exception is thrown and the WebView simply does not load, so
			// callers get no signal.
			return;
		}
		// The request is logged before loading; WebView loads are neither timed nor passed to
		// monitorRequest.
		NetworkBridge.logWebviewLoadURLRequest( targetInstance, url );
		targetInstance.loadUrl( url );
	}

	public static void webviewLoadDataWithBaseURL( WebView targetInstance, String url, String data,
												   String mimeType, String encoding, String history )
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			return;
		}
		// The data is handed to CreativeInfoManager.c with the WebView's toString before loading.
		// url and history map to the base URL and history URL in loadDataWithBaseURL's argument
		// order.
		CreativeInfoManager.c( data, targetInstance.toString() );
		targetInstance.loadDataWithBaseURL( url, data, mimeType, encoding, history );
	}

	public static HttpResponse httpClientExecute( HttpClient targetInstance, HttpUriRequest req ) throws IOException
	{
		Logger.d( "MediaBrixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MediaBrixNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;" );
		if ( !NetworkBridge.isNetworkEnabled( "com.mediabrix.android" ) )
		{
			throw new IOException( "Network access denied" );
		}
		// The URL is read from the request before execute, and the report follows only a
		// successful execute; a thrown IOException skips it.
		String url = req.getURI().toString();
		long networkRequestStartTime = System.currentTimeMillis();
		HttpResponse httpResponse = targetInstance.execute( req );
		NetworkBridge.monitorRequest( "com.mediabrix.android"  , networkRequestStartTime, url );

		return httpResponse;
	}

}
