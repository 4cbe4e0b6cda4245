/*
 * Bridges the Facebook SDK to the game's JavaScript layer. Static entry points (login, logout,
 * appRequests, shareLink, shareVideo, onApi and the friends queries) reach a lazily built
 * singleton. Its constructor registers game-request, share and login callbacks on one shared
 * CallbackManager. Each callback outcome and each Graph API response becomes a JSON object with a
 * "type" key, passed to Util.sendJSCallBack under the name fbWrapperObj.jsbCallBack. setActivity
 * must run first: get returns null without an activity, and the dialogs and login calls are bound
 * to it.
 */
package in.mellavo.tripcross;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {
	/**
	 * login checks whether the comma-separated permission text contains this value to choose
	 * between a publish login and a read login.
	 */
	static final String PUBLISH_ACTIONS = "publish_actions";
	static FacebookWrapper fbWrapperObj;
	
	public static final String KEY_ERROR = "error";
	public static final String KEY_POST_ID = "postId";
	public static final String KEY_REQ_ID = "request";
	public static final String KEY_TO = "to";

	private static Activity activity = null;
	/**
	 * Request ids passed to onApi as apiId, echoed back in the JSON and built into the storage
	 * key, so REQ_FRIENDS responses are stored as friendsData1.json.
	 */
	private static final int REQ_FRIENDS = 1;
	private static final int REQ_INVITABLE_FRIENDS = 2;
	private static final int REQ_ALL_OPEN = 3;
	private static final int REQ_DELETE_OPEN = 4;
	private static final int REQ_PHOTO_UPLOAD = 5;

	public GameRequestDialog grd;
	public LoginManager loginManager;
	/**
	 * The game-request, share and login callbacks all hang off this one manager, which initFbSDK
	 * replaces with a new instance each time it runs.
	 */
	private static CallbackManager callbackManager;
	private ShareDialog shareDialog;
	
	/**
	 * Name of the JavaScript function that every message built in this class is sent to.
	 */
	private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
	
	/**
	 * String constants passing JSB
	 */
	public static final String TYPE = "type";
	public static final String SUCCESS = "success";
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String GRANTED_PERMISSIONS = "permissions";
	public static final String API_ID = "apiId";
	
	
	//Types 
	public static final String TYPE_LOGOUT = "logout";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_API = "api";
	public static final String TYPE_LINK_SHARE = "linkShare";
	public static final String TYPE_APP_REQUEST = "appRequest";
	
	
	/**
	 * Constants
	 */
	public static final int FBERROR = -2;
	
	/**
	 * Numeric codes written under "success" in app-request and share messages; sendLoginCallBack
	 * writes 0 or -1 instead of these values.
	 */
	enum LOGIN_RESULT{
		SUCCESS(0),CANCEL(1),ERROR(2);
		private int value;
		
		private LOGIN_RESULT(int v) {value = v;}
		public int getValue() { return value; }
	}
	
	
	static final String TAG = "TripCross/FB";
	
	public static void setActivity(Activity acti){
		FacebookWrapper.activity = acti;
	}
	
	public GameRequestDialog getGrd() {
		return grd;
	}

	public static CallbackManager getCallbackManager(){
		return callbackManager;
	}
	
	private FacebookWrapper() {
        initFbSDK();
	}

	/**
	 * Returns null while no activity is set, so static callers that assign its result to
	 * fbWrapperObj will still hold null afterwards; otherwise it builds the instance once and
	 * reuses it.
	 */
	public static FacebookWrapper get() {
		if(FacebookWrapper.activity == null){ 
			Log.e("TripCross", "Please set activity b4 init");
			return null;
		}
		
		if (FacebookWrapper.fbWrapperObj == null) {
			FacebookWrapper.fbWrapperObj = new FacebookWrapper();
		}
        return FacebookWrapper.fbWrapperObj;
    }

	public void initFbSDK(){
		
		try{
			Log.i("TripCross", "Setting activity in FB sdk:" + activity);
			FacebookWrapper.setActivity(FacebookWrapper.activity);
			// The manager is created before any dialog registers on it, because every
			// registerCallback below needs it.
			FacebookWrapper.callbackManager =  CallbackManager.Factory.create();
			
			this.grd = new GameRequestDialog(activity);
			
			this.grd.registerCallback(FacebookWrapper.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				public void onSuccess(GameRequestDialog.Result result) {
					
					JSONObject jObj = new JSONObject();
					boolean noFriends = false;
					try{
						String id = result.getRequestId();
						// A success without a request id returns here, so the JavaScript side
						// receives no message at all for it.
						if(id == null) return;
						Log.i("TripCross/GRD", "" + result.getRequestRecipients());
						Log.i("TripCross/GRD", "" + id);
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_APP_REQUEST);
						jObj.put(FacebookWrapper.KEY_REQ_ID, id);
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
						
						// Joins recipients with a trailing comma and then trims it, e.g. ["a","b"]
						// gives "a,b," (length 5) and then "a,b" with countRecipients 2.
						List<String> arr = result.getRequestRecipients();
				        StringBuilder sb = new StringBuilder();
				        for(String to: arr){
				        	sb.append(to);
				        	sb.append(",");
				        }
				        
					        
				        String toStr = sb.toString();
				        int toLen = toStr.length();
				        
				        int countRecipients = 0;
				        // An empty recipient list leaves the string empty, which marks noFriends;
				        // the user then sees the no_friends message and no JavaScript callback is
				        // sent.
				        if(toLen <= 0){
				        	//no friends selected
				        	noFriends = true;
				        }
				        else
				        {
				        	countRecipients  = arr.size();
				        	toStr = toStr.substring(0, toLen-1);
				        	jObj.put("to", toStr );
				        	Analytics.invite("request", "any", countRecipients);
				        }
				        
				        
					}catch(JSONException e){
						Crashlytics.logException(e);
					}
					if (noFriends)
						Util.showMessage(activity.getResources().getString(R.string.no_friends));
					else Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
				}

				public void onCancel() {
					Log.e("TripCross", "error cancel");
					JSONObject jObj = new JSONObject();
					
					try{
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_APP_REQUEST);
						// Cancel and error both report FBERROR as the request id; only the
						// "success" code (1 or 2) tells them apart.
						jObj.put(FacebookWrapper.KEY_REQ_ID, FacebookWrapper.FBERROR);
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					}catch(JSONException e){
						Crashlytics.logException(e);
					}
					Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
				}


				public void onError(com.facebook.FacebookException error) {
					JSONObject jObj = new JSONObject();					
					try{
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_APP_REQUEST);
						jObj.put(FacebookWrapper.KEY_REQ_ID, FacebookWrapper.FBERROR);
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.ERROR.getValue());
						jObj.put(FacebookWrapper.KEY_ERROR, error.getLocalizedMessage());
					}catch(JSONException e){
						Crashlytics.logException(e);
					}
					
					
					Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
				}
			});

			this.shareDialog = new ShareDialog(activity);
			this.shareDialog.registerCallback(FacebookWrapper.callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					
					Log.d(TAG, "share link success");
					JSONObject jObj = new JSONObject();
					try{
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_LINK_SHARE);
						jObj.put(FacebookWrapper.KEY_POST_ID, result.getPostId());
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.SUCCESS.getValue());
					}catch(Exception e){
						Crashlytics.logException(e);
					}
					Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
					
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "share link cancel");
					JSONObject jObj = new JSONObject();
					try{
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_LINK_SHARE);
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.CANCEL.getValue());
					}catch(Exception e){
						Crashlytics.logException(e);
					}
					Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
				}
				
				@Override
				public void onError(FacebookException error) {
					Log.d(TAG, "share link error");
					JSONObject jObj = new JSONObject();
					try{
						jObj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_LINK_SHARE);
						jObj.put(FacebookWrapper.KEY_ERROR, error.getLocalizedMessage());
						jObj.put(FacebookWrapper.SUCCESS, LOGIN_RESULT.ERROR.getValue());
					}catch(Exception e){
						Crashlytics.logException(e);
					}
					Util.sendJSCallBack(CALLBACK_FUNCTION, jObj.toString());
					
				}
			});
			
			
			// Login outcomes go through sendLoginCallBack; cancel and error pass a null result,
			// which is safe there because only the success branch reads it.
			this.loginManager = LoginManager.getInstance();
			this.loginManager.registerCallback(FacebookWrapper.callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d(TAG, "login success");
					sendLoginCallBack(loginResult, LOGIN_RESULT.SUCCESS);
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "login cancel");
					sendLoginCallBack(null, LOGIN_RESULT.CANCEL);
				}
				@Override
				public void onError(FacebookException error) {
					Log.d(TAG, "login error");
					sendLoginCallBack(null, LOGIN_RESULT.ERROR);
				}
			});
			
			
		}catch(Exception e){
			Crashlytics.logException(e);
		}
		
		
	}
	
	/**
	 * Reads optional "message", "to" and "title" keys from the JSON text; "to" is a
	 * comma-separated id string passed to the builder unchanged. Unparsable text throws
	 * JSONException before any dialog shows, and the outcome arrives later through the grd
	 * callback registered in initFbSDK.
	 */
	public static void appRequests(final String info) throws JSONException{
		if(FacebookWrapper.fbWrapperObj == null){
			FacebookWrapper.fbWrapperObj = FacebookWrapper.get();
		}
		final JSONObject obj = new JSONObject(info);
		
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		
		Analytics.sendReport("Sending FB Game Requests");

		if(obj.has("message"))
			builder.setMessage(obj.getString("message"));
		
		if(obj.has("to")){

			String to_str = obj.getString("to");
	        builder.setTo(to_str);
	        Log.d("TripCross", "to = " + to_str.split(",").length + "," + to_str);
		}
	    if(obj.has("title"))
	    	builder.setTitle(obj.getString("title"));
	    
	    FacebookWrapper.fbWrapperObj.grd.show(builder.build());
	    
	}
	
	/**
	 * Splits the comma list and sends all of it to one login call; any occurrence of
	 * publish_actions, e.g. "email,publish_actions", makes the whole list a publish request. The
	 * result arrives through the login callback and then sendLoginCallBack.
	 */
	public static void login(String commaPermissions){
		
		Log.d(FacebookWrapper.TAG, "login attempt");
		if(FacebookWrapper.fbWrapperObj == null){
			FacebookWrapper.fbWrapperObj = FacebookWrapper.get();
		}
		Analytics.sendReport("Attempting FB Login");
		
		String permissionList[] = commaPermissions.split(",");
		
		if(commaPermissions.contains(PUBLISH_ACTIONS)){
			FacebookWrapper.fbWrapperObj.loginManager.logInWithPublishPermissions(FacebookWrapper.activity,
					Arrays.asList(permissionList));
		}
		else FacebookWrapper.fbWrapperObj.loginManager.logInWithReadPermissions(FacebookWrapper.activity,
				Arrays.asList(permissionList));
		
	}
	
	/**
	 * Builds the login message: success writes 0, the token string and the recently granted
	 * permissions; cancel and error write -1 with no token. If a put fails, the exception is
	 * logged and the message is still sent with the fields added so far.
	 */
	public static void sendLoginCallBack(LoginResult loginResult, LOGIN_RESULT code){
		JSONObject jobj = new JSONObject();
		
		try{
			jobj.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_LOGIN);
			Analytics.sendReport("FBLogin Call back" + code);
			if(code == LOGIN_RESULT.SUCCESS) {
				jobj.put(FacebookWrapper.SUCCESS, 0);
				jobj.put(FacebookWrapper.ACCESS_TOKEN ,loginResult.getAccessToken().getToken());
				Set<String> grantedPermissions =  loginResult.getRecentlyGrantedPermissions();

				// comma-separated list of the newly granted permissions
				String permissions = "";
				for( String perm : grantedPermissions){
					permissions += perm + ",";
				}
				
				if(permissions.length()>0) permissions = permissions.substring(0, permissions.length()-1);
				
				jobj.put(FacebookWrapper.GRANTED_PERMISSIONS, permissions);
				
			}
			else jobj.put(FacebookWrapper.SUCCESS, -1);
		}catch(JSONException e){
			Crashlytics.logException(e);
		}
		String msg = jobj.toString();
		Util.sendJSCallBack(CALLBACK_FUNCTION, msg);
	}

	/**
	 * Returns the token string only when a current token exists and is not expired. An expired
	 * token starts an async refresh and "" is returned at once, so a refreshed token is only seen
	 * by a later call.
	 */
	public static String getAccessToken(){
		String accessToken = "";
		
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		
		if(FacebookWrapper.isFacebookLoggedIn()){
			if(!currentAccessToken.isExpired()) accessToken = currentAccessToken.getToken();
			else{

				AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
				{
					@Override
					public void OnTokenRefreshed(AccessToken accessToken)
					{
						Log.d("TripCross","access token refreshed");
					}

					@Override
					public void OnTokenRefreshFailed(FacebookException exception)
					{
					    Log.d("TripCross","access token failed to refresh");
					}
				}); 
			}
		}
		Log.d(TAG,"returning access token, empty = " + accessToken.isEmpty());
		return accessToken;
	}
	
	/**
	 * Checks only that a token exists, without regard to whether it has expired.
	 */
	public static boolean isFacebookLoggedIn(){
		return (AccessToken.getCurrentAccessToken() != null);
		
	}
	
	/**
	 * Requests up to 200 friends with name and a 200x200 picture; the response is handled by the
	 * REQ_FRIENDS branch of onApi.
	 */
	public static void getPlayingFriends(){
		
		Bundle params = new Bundle();
		params.putString("fields", "name,picture.width(200).height(200)");
		params.putInt("limit", 200);

		onApi("/me/friends", "GET",  params, FacebookWrapper.REQ_FRIENDS);
	}
	
	/**
	 * Same fields as getPlayingFriends but with a limit of 5000, routed to the
	 * REQ_INVITABLE_FRIENDS branch.
	 */
	public static void getInvitableFriends(){
			Bundle params = new Bundle();
			params.putString("fields", "name,picture.width(200).height(200)");
			params.putInt("limit", 5000);
			
			onApi("/me/invitable_friends", "GET",  params, FacebookWrapper.REQ_INVITABLE_FRIENDS);
	}
	
	/**
	 * JSON-text overload for the script side: only "fields" and "limit" are copied into the
	 * Bundle. Unparsable JSON returns before any request or callback; a bad "limit" is logged, and
	 * a "fields" value already copied is still used.
	 */
	public static void onApi(String graphPath, String mode, String json, int apiId){
		try{
		
			// copy the supported keys from the json into request params
			Bundle params = new Bundle();
			
			JSONObject jObj;
			try{
				jObj = new JSONObject(json);
			}catch(JSONException e){
				Log.e("TripCross", "Json exception while parsing in onApi:" + json);
				Crashlytics.logException(e);
				return;
			}
			try{
				if(jObj.has("fields")) params.putString("fields",jObj.getString("fields"));
				
				if(jObj.has("limit")) params.putInt("limit", Integer.parseInt(jObj.getString("limit")));
			}
			catch(Exception e){
				Crashlytics.logException(e);
			}
			
			onApi(graphPath, mode, params, apiId);}
		catch(Exception e){
		    Crashlytics.logException(e);
		
		}
		}
	
	
	/**
	 * Returns without sending any callback when there is no current token. A null or unknown mode
	 * falls back to GET, and any path without "/me" is tracked only as "friend_pic" so that
	 * per-user paths are grouped under one name.
	 */
	public static void onApi(final String graphPath, String mode,  Bundle params, final int apiId){

		Analytics.sendReport("Getting FB Request " + graphPath);  		

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		final String fileName ="friendsData"+apiId+".json";
		if(accessToken == null){
			Log.i("TripCross", "DEBUG:: Not making api call as access token is null");
			return;
		}

		HttpMethod httpMode = HttpMethod.GET;
		if(mode != null){
			switch(mode){
			case "GET" : httpMode = HttpMethod.GET; break;
			case "POST" : httpMode = HttpMethod.POST; break;
			case "DELETE" : httpMode = HttpMethod.DELETE; break;
			}
			
		}
		
		String trackPath = graphPath;
		if(!graphPath.contains("/me")){
			trackPath = "friend_pic";
		}
		Analytics.syncFabricEvent("fb_api", trackPath);
		new GraphRequest(
			    accessToken,
			    graphPath,
			    params,
			    httpMode,
			    new GraphRequest.Callback() {

					public void onCompleted(GraphResponse resp) {
						
						final GraphResponse response = resp;
						
				        // The response is handled on the UI thread; a response with no JSON body
				        // ends here without notifying JavaScript.
				        FacebookWrapper.activity.runOnUiThread(new Runnable() {
				            public void run() {


								JSONObject resp = response.getJSONObject();
								if(resp == null) return;
								try{
									
									// type and apiId are added to the response itself before the
									// Friends update, so the stored copy carries them too.
									resp.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_API);
									resp.put(API_ID, apiId);
									switch(apiId){
									case REQ_FRIENDS:{
										Analytics.sendReport("FB Response - Playing Friends");
										Friends.updatePlayingFriends(resp);
										break;
									}
									case REQ_INVITABLE_FRIENDS :{
										Analytics.sendReport("FB Response - Invitable Friends");
										Friends.updateInvitableFriends(resp);
										break;
									}
									case REQ_ALL_OPEN :{
										Analytics.sendReport("FB Response - Open Requests");
										break;
										
									}
									case REQ_DELETE_OPEN :{
										Analytics.sendReport("FB Response - Delete Requests");
										
										break;
									}
									}
								}catch(Exception e){
									Crashlytics.logException(e);
								}
								
								// The full response goes to local storage and JavaScript receives
								// only the key name under "data". If storing or building fails,
								// msg stays "" and that empty string is still sent.
								String msg="";
								try{

									Cocos2dxLocalStorage.setItem(fileName, resp.toString());
									JSONObject json = new JSONObject();
									json.put(FacebookWrapper.TYPE, FacebookWrapper.TYPE_API);
									json.put("data", fileName);
									json.put(FacebookWrapper.API_ID, apiId);
									msg = json.toString();
									
								}catch(Exception e){
									Crashlytics.logException(e);
								}
								Util.sendJSCallBack(CALLBACK_FUNCTION, msg);
							}
				        });
					}
			    }
			    ).executeAsync();


		
	}

	/**
	 * Any exception from the SDK logout is logged and swallowed, so callers get no signal of
	 * failure.
	 */
	public static void logout(){
		if(FacebookWrapper.fbWrapperObj == null){
			FacebookWrapper.fbWrapperObj = FacebookWrapper.get();
		}
		
		try{
			FacebookWrapper.fbWrapperObj.loginManager.logOut();
		}catch(Exception e){
			Log.e("TripCross", "Logging out had exception");
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * Returns "" when there is no current token: the resulting exception is caught and logged.
	 */
	public static String getUserID(){
		
		String userId="";
		try{
			userId = AccessToken.getCurrentAccessToken().getUserId();
		}catch(Exception e){
			Crashlytics.logException(e);
		}
		
		return userId;
	}

	/**
	 * When the dialog cannot show link content, nothing is shown and no callback is sent;
	 * otherwise the result comes through the share callback as type linkShare.
	 */
	public static void shareLink(String link){
		if(FacebookWrapper.fbWrapperObj == null){
			FacebookWrapper.fbWrapperObj = FacebookWrapper.get();
		}
		
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent content = new ShareLinkContent.Builder()
		        .setContentUrl(Uri.parse(link))
		        .build();
		    Analytics.sendReport("FB Share");
		    FacebookWrapper.fbWrapperObj.shareDialog.show(content);
		}
		
	}
	
	/**
	 * Combines share_photo.png and share_video.mp4 from the app files directory into one media
	 * share; the outcome is reported through the same share callback as links. Any exception shows
	 * the generic error message instead.
	 */
	public static void shareVideo(){
		if(FacebookWrapper.fbWrapperObj == null){
			FacebookWrapper.fbWrapperObj = FacebookWrapper.get();
		}
		
		try{
			ShareVideo shareVideo1 = new ShareVideo.Builder()
				    .setLocalUrl(Uri.fromFile(new File(Util.getFilesDirPath() + "/share_video.mp4"))).build();
			
			Bitmap photo1 = BitmapFactory.decodeFile(Util.getFilesDirPath() + "/share_photo.png");
			SharePhoto photo = new SharePhoto.Builder()
			.setBitmap(photo1)
			.build();
			
			ShareContent shareContent = new ShareMediaContent.Builder()
				.addMedium(photo)
				.addMedium(shareVideo1)
				.build();

			FacebookWrapper.fbWrapperObj.shareDialog.show(shareContent);
			
		}catch(Exception e){
			Crashlytics.logException(e);
			Log.i("TripCross","Video sharing failed");
			Util.showMessage(activity.getResources().getString(R.string.error_generic));
		}
			
		
	}

}
