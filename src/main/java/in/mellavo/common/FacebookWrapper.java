/*
 * Bridges the game's script layer to the Facebook SDK: static entry points start login, logout,
 * game requests, link, photo and video share dialogs and Graph API calls, and results are written
 * as JSON and sent to the script function fbWrapperObj.jsbCallBack through
 * GameSpecific.sendCallBack. setActivity has to run before get(), because the single instance is
 * created lazily and its constructor initializes the SDK and registers the dialog and login
 * callbacks on one shared CallbackManager. A successful login is not reported at once: it stores
 * the LoginResult, fetches /me, and the login callback goes out when that Graph response arrives.
 * Other Graph responses are saved to a per-apiId file and the callback carries only the file name.
 */
package in.mellavo.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import in.mellavo.GameSpecific;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookWrapper {

	/**
	 * One manager receives the results of the game request dialog, the share dialog and login;
	 * getCallbackManager hands it out to the activity code.
	 */
	private static CallbackManager callbackManager;
	private static Activity activity;
	/**
	 * Script function that receives every JSON result built in this class.
	 */
	private static final String CALLBACK_FUNCTION = "fbWrapperObj.jsbCallBack";
	static final String TAG = "TripCross/FB";
	static final String PUBLISH_ACTIONS = "publish_actions";
	static FacebookWrapper fbWrapperObj;
	public LoginManager loginManager;
	private ShareDialog shareDialog;
	/**
	 * Set only by a successful login and read by sendLoginCallBack for the token and granted
	 * permissions; it keeps the last successful login.
	 */
	private static LoginResult loginResult;
	public GameRequestDialog grd;

	// keys and corresponding values:
	public static final String KEY_POST_ID = "postId";
	public static final String KEY_TO = "to";
	public static final String KEY_REQ_ID = "request";
	public static final String KEY_ERROR = "error";
	public static final String ACCESS_TOKEN = "accessToken";
	public static final String GRANTED_PERMISSIONS = "permissions";
	public static final String SUCCESS = "success";
	public static final String TYPE = "type";
	public static final String TYPE_API = "api";
	public static final String TYPE_LINK_SHARE = "linkShare";
	public static final String TYPE_APP_REQUEST = "appRequest";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_LOGOUT = "logout";
	public static final String API_ID = "apiId";

	/**
	 * Written as the "request" value when a game request is cancelled or fails, so the script
	 * still sees that key.
	 */
	public static final int FBERROR = -2;
	
	/**
	 * The codes 0, 1 and 2 go into the "success" field of dialog results; sendLoginCallBack writes
	 * 0 or -1 instead.
	 */
	enum LOGIN_RESULT {
		SUCCESS(0), CANCEL(1), ERROR(2);

		private int value;

		LOGIN_RESULT(int i) {
			value = i;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * Instances come only from get(), which first checks that an activity is set.
	 */
	private FacebookWrapper() {
		initFbSDK();
	}

	public GameRequestDialog getGrd() {
		return grd;
	}

	/**
	 * Any exception while building the SDK objects is logged and swallowed, leaving the later
	 * dialogs or login manager unset.
	 */
	public void initFbSDK() {
		try {

			setActivity(activity);
			// The SDK is initialized before the CallbackManager and dialogs are created, since
			// those are built on it.
			FacebookSdk.sdkInitialize(activity);
			callbackManager = CallbackManager.Factory.create();

			grd = new GameRequestDialog(activity);
			grd.registerCallback(callbackManager,
					new FacebookCallback<GameRequestDialog.Result>() {

						@Override
						public void onCancel() {
							// A cancelled request reports "request" -2 and "success" 1.
							Log.e("TripCross", "error cancel");
							JSONObject json = new JSONObject();
							try {
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_APP_REQUEST);
								json.put(FacebookWrapper.KEY_REQ_ID,
										FacebookWrapper.FBERROR);
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.CANCEL
												.getValue());
							} catch (JSONException e) {
								Analytics.logException(e);
							}
							GameSpecific.sendCallBack(
									FacebookWrapper.CALLBACK_FUNCTION,
									json.toString());

						}

						@Override
						public void onError(FacebookException error) {
							JSONObject json = new JSONObject();
							try {
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_APP_REQUEST);
								json.put(FacebookWrapper.KEY_REQ_ID,
										FacebookWrapper.FBERROR);
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.ERROR
												.getValue());
								json.put(FacebookWrapper.KEY_ERROR,
										error.getLocalizedMessage());
							} catch (JSONException e1) {
								Analytics.logException(e1);

							}
							GameSpecific.sendCallBack(
									FacebookWrapper.CALLBACK_FUNCTION,
									json.toString());
						}

						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							JSONObject json = new JSONObject();
							boolean error = false;

							try {
								String requestId = result.getRequestId();
								// With no request id the method returns without any callback, so
								// the script receives nothing for this dialog.
								if (requestId == null) {
									return;
								}

								String msg = "" + result.getRequestRecipients();
								msg = "" + requestId;
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_APP_REQUEST);
								json.put(FacebookWrapper.KEY_REQ_ID, requestId);
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.SUCCESS
												.getValue());

								List<String> to = result.getRequestRecipients();
								StringBuilder friends = new StringBuilder();

								// Each id gets a trailing comma, which is trimmed below. For
								// example, recipients "1" and "2" give "1,2," with size 4, sent as
								// "1,2". Analytics receives the number of recipients.
								for (String friend : to) {
									friends.append(friend).append(",");
								}
								String f = friends.toString();
								int size = f.length();
								// No recipients gives an empty string, so the user sees a message
								// and no callback is sent.
								if (size <= 0) {
									error = true;
								} else {
									json.put(FacebookWrapper.KEY_TO, f.substring(0,
											size - 1));
									Analytics.invite(
											FacebookWrapper.KEY_REQ_ID,
											"any", to.size());
								}

							} catch (JSONException e) {
								Analytics.logException(e);
							}

							if (error) {
								PSUtil.showMessage("You have not selected any friends. Please select a friend to continue.");
							} else {
								GameSpecific.sendCallBack(
										FacebookWrapper.CALLBACK_FUNCTION,
										json.toString());
							}
						}
					});

			shareDialog = new ShareDialog(activity);
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {

						@Override
						public void onCancel() {
							JSONObject json = new JSONObject();
							try {
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_LINK_SHARE);
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.CANCEL
												.getValue());
							} catch (Exception e) {
								Analytics.logException(e);
							}
							GameSpecific.sendCallBack(
									FacebookWrapper.CALLBACK_FUNCTION,
									json.toString());
						}

						@Override
						public void onError(FacebookException error) {
							JSONObject json = new JSONObject();
							try {
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_LINK_SHARE);
								json.put(FacebookWrapper.KEY_ERROR,
										error.getLocalizedMessage());
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.ERROR
												.getValue());

							} catch (Exception e1) {
								Analytics.logException(e1);
							}
							GameSpecific.sendCallBack(
									FacebookWrapper.CALLBACK_FUNCTION,
									json.toString());
						}

						@Override
						public void onSuccess(Sharer.Result result) {
							JSONObject json = new JSONObject();
							try {
								json.put(FacebookWrapper.TYPE,
										FacebookWrapper.TYPE_LINK_SHARE);
								json.put(FacebookWrapper.KEY_POST_ID,
										result.getPostId());
								json.put(FacebookWrapper.SUCCESS,
										FacebookWrapper.LOGIN_RESULT.SUCCESS
												.getValue());
							} catch (Exception e) {
								Analytics.logException(e);
							}
							// The confirmation message is shown before the script is told about
							// the post id.
							PSUtil.showMessage("Post Shared Successfully!");
							GameSpecific.sendCallBack(
									FacebookWrapper.CALLBACK_FUNCTION,
									json.toString());
						}
					});

			loginManager = LoginManager.getInstance();
			loginManager.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {

						@Override
						public void onCancel() {
							sendLoginCallBack(
									FacebookWrapper.LOGIN_RESULT.CANCEL, null);
						}

						@Override
						public void onError(FacebookException exception) {
							sendLoginCallBack(FacebookWrapper.LOGIN_RESULT.ERROR,
									null);
						}

						@Override
						public void onSuccess(LoginResult result) {
							// The login callback is deferred: getUserInformation fetches /me and
							// onApi sends the login result once that response arrives.
							loginResult = result;
							getUserInformation();
						}
					});

		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * data must be a JSON object; "message", "title" and a comma separated "to" list are each
	 * optional, and malformed JSON throws before the dialog opens.
	 */
	public static void appRequests(String data) throws JSONException {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		JSONObject json = new JSONObject(data);
		GameRequestContent.Builder gameRequestBuilder = new GameRequestContent.Builder();
		Analytics.sendReport("Sending FB Game Requests");

		if (json.has("message")) {
			gameRequestBuilder.setMessage(json.getString("message"));
		}

		if (json.has(FacebookWrapper.KEY_TO)) {
			String to = json.getString(FacebookWrapper.KEY_TO);
			gameRequestBuilder.setTo(to);

			String ids = "to = " + to.split(",").length + "," + to;
		}

		if (json.has("title")) {
			gameRequestBuilder.setTitle(json.getString("title"));
		}

		fbWrapperObj.grd.show(gameRequestBuilder.build());
	}

	/**
	 * Without an activity this logs and returns null; otherwise the one shared instance is created
	 * on first call.
	 */
	public static FacebookWrapper get() {
		if (activity == null) {
			Log.e("TripCross", "Please set activity b4 init");
			return null;
		}
		if (fbWrapperObj == null) {
			fbWrapperObj = new FacebookWrapper();
		}
		return fbWrapperObj;
	}

	/**
	 * Returns the token only when one exists and has not expired; an expired token starts an
	 * asynchronous refresh whose callbacks do nothing, and this call still returns "".
	 */
	public static String getAccessToken() {
		String ret = "";
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (isFacebookLoggedIn() == true) {
			if (accessToken.isExpired()) {
				AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

					@Override
					public void OnTokenRefreshed(AccessToken token) {

					}

					@Override
					public void OnTokenRefreshFailed(FacebookException exception) {

					}
				});
			} else {
				ret = accessToken.getToken();
			}
		} else {
			// not logged in
		}

		return ret;
	}

	public static CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public static void getInvitableFriends() {
		getFriends("/me/invitable_friends", FacebookWrapper.REQ_INVITABLE_FRIENDS);
	}

	public static void getPlayingFriends() {
		getFriends("/me/friends", FacebookWrapper.REQ_FRIENDS);
	}

	/**
	 * Asks for names and 200x200 pictures, up to 200 entries; apiId picks the Friends handler and
	 * the saved file name.
	 */
	private static void getFriends(String request, int apiId) {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("fields", "name,picture.width(200).height(200)");
			parameters.put("limit", 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi(request, "GET", parameters.toString(), apiId);
	}

	/**
	 * With no current token, getUserId on null throws and is caught, so "" is returned.
	 */
	public static String getUserID() {
		String uid = "";
		try {
			uid = AccessToken.getCurrentAccessToken().getUserId();
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return uid;
	}

	public static void getUserInformation() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("fields", "id,name,email,gender,token_for_business");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onApi("/me", "GET", parameters.toString(), FacebookWrapper.USER_INFO);
	}

	/**
	 * Only checks that a token object exists; an expired token still counts as logged in.
	 */
	public static boolean isFacebookLoggedIn() {
		boolean status = false;
		try {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();

			if (accessToken != null) {
				status = true;
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
		return status;
	}

	/**
	 * Logs in with the given comma separated permissions.
	 *
	 * @param data
	 */
	public static void login(String data) {

		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		Analytics.sendReport("Attempting FB Login");
		String[] permissions = data.split(",");
		// This is a substring check on the whole string. If any entry mentions publish_actions,
		// only publish_actions is requested, with a publish login. Otherwise all are requested as
		// read permissions.
		if (data.contains(FacebookWrapper.PUBLISH_ACTIONS)) {
			fbWrapperObj.loginManager.logInWithPublishPermissions(activity,
					Arrays.asList(FacebookWrapper.PUBLISH_ACTIONS));
		} else {
			fbWrapperObj.loginManager.logInWithReadPermissions(activity,
					Arrays.asList(permissions));
		}
	}

	public static void logout() {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {
			fbWrapperObj.loginManager.logOut();
		} catch (Exception e) {
			Log.e("TripCross", "Logging out had exception");
			e.printStackTrace();
			Analytics.logException(e);
		}
	}

	/**
	 * Graph request ids, passed through onApi into the switch and the saved file name, e.g.
	 * REQ_FRIENDS 1 saves to friendsData1.json.
	 */
	private static final int REQ_FRIENDS = 1;
	private static final int REQ_INVITABLE_FRIENDS = 2;
	private static final int REQ_ALL_OPEN = 3;
	private static final int REQ_DELETE_OPEN = 4;
	private static final int REQ_PHOTO_UPLOAD = 5;
	private static final int REQ_LEVELUP_COGS = 6;
	private static final int REQ_SPINNER_COGS = 7;
	private static final int USER_INFO = 8;

	/**
	 * rawBundle must be a JSON object; each top-level key becomes a string parameter of the
	 * request, and keys whose value cannot be read as a string are logged and skipped.
	 */
	public static void onApi(String request, String httpMethod,
			String rawBundle, final int apiId) {

		try {
			Analytics.sendReport("Getting FB Request " + request);
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			final String fileName = "friendsData" + apiId + ".json";
			// Without a token the request is dropped silently, with no callback even for
			// USER_INFO.
			if (accessToken == null) {
				return;
			}

			HttpMethod httpm;
			httpm = HttpMethod.GET;
			if (httpMethod != null) {
				// The null check guards the switch, which would throw on null; an unknown method
				// string keeps GET.
				switch (httpMethod) {
				case "GET":
					httpm = HttpMethod.GET;
					break;
				case "POST":
					httpm = HttpMethod.POST;
					break;
				case "DELETE":
					httpm = HttpMethod.DELETE;
					break;
				}
			}
			Bundle parameters = new Bundle();
			JSONObject json;
			try {
				json = new JSONObject(rawBundle);
			} catch (JSONException e1) {
				Log.e("TripCross", "Json exception while parsing in onApi:" + rawBundle);
				return;
			}
			Iterator<String> i = json.keys();
			while (i.hasNext()) {
				String s = (String) i.next();
				try {
					parameters.putString(s, json.getString(s));
				} catch (JSONException e) {
					Analytics.logException(e);
				}
			}

			request.contains("/me");
			GraphRequest gr = new GraphRequest(accessToken, request, parameters, httpm,
					new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
							// The Graph callback only schedules work; Friends updates, file writes
							// and script callbacks all run on the activity's UI thread.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									JSONObject object = response.getJSONObject();

									// A response without a JSON body yields no callback for most
									// ids; only USER_INFO reports it, as a login error.
									if (object == null) {
										if (apiId == FacebookWrapper.USER_INFO) {
											sendLoginCallBack(FacebookWrapper.LOGIN_RESULT.ERROR, null);
										}
										return;
									}

									try {
										// type and apiId are added before the switch, so the
										// Friends handlers and the saved file both carry them.
										object.put(TYPE, TYPE_API);
										object.put(API_ID, apiId);
										switch (apiId) {
											case REQ_FRIENDS:
												Analytics.sendReport("FB Response - Playing Friends");
												Friends.updatePlayingFriends(object);
												break;
											case REQ_INVITABLE_FRIENDS:
												Analytics.sendReport("FB Response - Invitable Friends");
												Friends.updateInvitableFriends(object);
												break;
											// Open and delete requests only log here, then fall
											// through to saving like ids not listed in the switch.
											case REQ_ALL_OPEN:
												Analytics.sendReport("FB Response - Open Requests");
												break;
											case REQ_DELETE_OPEN:
												Analytics.sendReport("FB Response - Delete Requests");
												break;
											case USER_INFO:
												if (object.has("error")) {
													sendLoginCallBack(
															FacebookWrapper.LOGIN_RESULT.ERROR, null);
												} else {
													sendLoginCallBack(
															FacebookWrapper.LOGIN_RESULT.SUCCESS, object);
												}
												// USER_INFO returns here, so user data is never
												// written to a file and the login callback is its
												// only result.
												return;
										}
									} catch (Exception e) {
										Analytics.logException(e);
									}
									// If saving or building the message fails, data stays "" and
									// the callback still fires with an empty string.
									String data = "";
									try {
										GameSpecific
												.saveToLocalStorage(fileName,
														object.toString());
										JSONObject json = new JSONObject();
										json.put(TYPE, TYPE_API);
										json.put("data", fileName);
										json.put(API_ID, apiId);
										data = json.toString();
									} catch (Exception e) {
										Analytics.logException(e);
									}
									GameSpecific.sendCallBack(CALLBACK_FUNCTION,
											data);

								}
							});
						}
					});
			gr.executeAsync();
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Success needs both a SUCCESS status and a stored loginResult; every other case sends
	 * "success" -1, not the enum's 1 or 2.
	 */
	public static void sendLoginCallBack(LOGIN_RESULT status, JSONObject userInfo) {
		JSONObject jsb = new JSONObject();
		try {
			jsb.put(TYPE, TYPE_LOGIN);
			Analytics.sendReport("FBLogin Call back" + status);
			if (status == FacebookWrapper.LOGIN_RESULT.SUCCESS
					&& loginResult != null) {
				jsb.put(SUCCESS, 0);
				jsb.put(ACCESS_TOKEN, loginResult.getAccessToken().getToken());
				Set<String> permissions = loginResult
						.getRecentlyGrantedPermissions();
				String permsStr = "";
				// Permissions are joined with commas and the trailing one trimmed, e.g.
				// {"email","public_profile"} gives "email,public_profile" in the set's iteration
				// order.
				Iterator<String> it = permissions.iterator();
				while (it.hasNext()) {
					permsStr += it.next() + ",";
				}
				if (permsStr.length() > 0) {
					permsStr = permsStr.substring(0, permsStr.length() - 1);
				}
				jsb.put(GRANTED_PERMISSIONS, permsStr);
				// Only these five user fields are copied; any the response lacks are left out of
				// the callback.
				if (userInfo != null) {
					if (userInfo.has("id")) {
						jsb.put("id", userInfo.get("id"));
					}

					if (userInfo.has("name")) {
						jsb.put("name", userInfo.get("name"));
					}
					if (userInfo.has("gender")) {
						jsb.put("gender", userInfo.get("gender"));
					}
					if (userInfo.has("email")) {
						jsb.put("email", userInfo.get("email"));
					}
					if (userInfo.has("token_for_business")) {
						jsb.put("token_for_business", userInfo.get("token_for_business"));
					}
				}
			} else {
				jsb.put(SUCCESS, -1);
			}
		} catch (JSONException e) {
			Analytics.logException(e);
		}

		GameSpecific.sendCallBack(CALLBACK_FUNCTION, jsb.toString());

	}

	public static void setActivity(Activity paramActivity) {
		activity = paramActivity;
	}

	/**
	 * Shares link to facebook
	 *
	 * @param linkUrl - link to be shared.
	 */
	public static void shareLink(String linkUrl) {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		// When the dialog cannot show link content nothing is opened and no callback is sent.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(linkUrl)).build();
			Analytics.sendReport("FB Share");
			fbWrapperObj.shareDialog.show(linkContent);
		}
	}

	public static void sharePhotoOnFb() {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {
			String path = PSUtil.getFilesDirPath();
			// The photo is read from share_photo.png in the app files directory; failures anywhere
			// below show a generic message and send no script callback.
			Bitmap bitmap = BitmapFactory.decodeFile(path
					+ "/share_photo.png");
			SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			ShareMediaContent content = new ShareMediaContent.Builder().addMedium(photo).build();
			fbWrapperObj.shareDialog.show(content);
		} catch (Exception e) {
			Analytics.logException(e);
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}

	public static void shareVideo() {
		if (fbWrapperObj == null) {
			fbWrapperObj = get();
		}
		try {
			String path = PSUtil.getFilesDirPath();
			// The video and its preview photo come from the same directory and are shared together
			// as one media content.
			ShareVideo shareVideo = new ShareVideo.Builder()
					.setLocalUrl(Uri.fromFile(new File(path + "/share_video.mp4"))).build();
			Bitmap bitmap = BitmapFactory
					.decodeFile(path + "/share_photo.png");
			SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
			ShareMediaContent content = new ShareMediaContent.Builder().addMedium(photo).addMedium(shareVideo).build();
			fbWrapperObj.shareDialog.show(content);
		} catch (Exception e) {
			Analytics.logException(e);
			PSUtil.showMessage("Unable to complete action. Please try again in some time.");
		}
	}
}
