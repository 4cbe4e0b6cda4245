/*
 * Reads the Play install referrer and turns it into analytics and tracking counters.
 * startConnection returns at once if the "install_referrer" preference is set, otherwise opens an
 * InstallReferrerClient whose setup callback reads the details, passes them to handleReferrer and
 * ends the connection. handleReferrer decodes the referrer, splits it into utm fields, pulls extra
 * values from JSON in utm_content, reports the install to Analytics and schedules timer tasks that
 * later send Track counters and, for referral codes, call tryRefCode. The static user and context
 * are shared with those tasks, and the delayed tracking task sets the preference that stops later
 * runs.
 */
package in.mellavo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrer implements InstallReferrerStateListener {
	/**
	 * Set in startConnection and used in the setup callback, which relies on it being built first.
	 */
	InstallReferrerClient referrerClient;
	/**
	 * Shared with the timer tasks, which run after handleReferrer has returned.
	 */
	private static User user = null;
	private static Context context = null;

	public void handleReferrer(ReferrerDetails response) {
		String referrerUrl = response.getInstallReferrer();
        // Joins the click and install-begin times, e.g. 100 and 130 give "100_130".
        String refTS = response.getReferrerClickTimestampSeconds() + "_" + response.getInstallBeginTimestampSeconds();

		// k becomes "react" when the user already has a refId; utm_source defaults to "unknown",
		// the rest to empty.
		String k="install", utm_source = "unknown", utm_medium = "", utm_campaign ="", utm_term="", utm_content="";
		String fb_amm_data = "", fb_amm_nonce = "", t="", app="";
		try {
			Controller.setContext(context);
			User.setContext(context);
			Track.setContext(context);

			user =  User.get();
			Track.get();

			if(!user.getRefId().equals("")) {
				k="react";
			}
		} catch (Exception x) {
			x.printStackTrace();
		}

		try {
			if (referrerUrl != null) {
				// A malformed escape leaves the raw referrer in place; an unsupported charset
				// falls to the outer catch.
				try {
					referrerUrl = URLDecoder.decode(referrerUrl, "UTF-8");
				} catch (IllegalArgumentException e) {
					Analytics.logException(e);
				}

				String[] urlParms = referrerUrl.split("&");
				HashMap<String, String> rpr = new HashMap<String, String>();
				for(int i = 0; i < urlParms.length;i++) {
					// Keeps the first two parts of each pair: "utm_term=ref" stores ref, "a=b=c"
					// stores b, and a bare "flag" or "x=" throws and is skipped.
					String[] tv = urlParms[i].split("=");
					try {
						rpr.put(tv[0], tv[1]);
					} catch (Exception p) {
						p.printStackTrace();
					}
				}

				if (rpr.containsKey("utm_source")) {
					utm_source = rpr.get("utm_source");
				}
				if (rpr.containsKey("utm_medium")) {
					utm_medium = rpr.get("utm_medium");
				}
				if (rpr.containsKey("utm_term")) {
					utm_term = rpr.get("utm_term");
				}
				if (rpr.containsKey("utm_content")) {
					utm_content = rpr.get("utm_content");
				}
				if (rpr.containsKey("utm_campaign")) {
					utm_campaign = rpr.get("utm_campaign");
				}

				// A referral code comes as utm_term=ref with the code in utm_content; it is
				// checked after 10000 ms when a refId exists, 30000 ms otherwise, and tryRefCode
				// reads the refId when the timer fires.
				if (utm_term != null && utm_term.equals("ref") && utm_content != null && !utm_content.equals("")) {
                    int delay = 10000;
                    if (user.getRefId().equals("")) {
                        delay = 30000;
                    }

                    final Timer timer = new Timer();
                    final String content = utm_content;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the one-shot timer lets its background thread end.
                            timer.cancel();
                            tryRefCode(user.getRefId(), content);

                        }
                    }, delay);
				}
			}

			try {
                // utm_content may be JSON with app, t and a nested JSON string under source
                // holding data and nonce; anything unparsable leaves those values empty.
                JSONObject parsedData = new JSONObject(utm_content);
                if(parsedData.has("app")) {
                    app = parsedData.optString("app");
                }

                if(parsedData.has("t")) {
                    t = parsedData.optString("t");
                }

                if(parsedData.has("source")) {
                    String fb_amm = parsedData.optString("source");
                    try {
                        parsedData = new JSONObject(fb_amm);
                        if(parsedData.has("data")) {
                            fb_amm_data = parsedData.optString("data");
                        }

                        if(parsedData.has("nonce")) {
                            fb_amm_nonce = parsedData.optString("nonce");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }

            Analytics.install(k,utm_source,utm_medium,utm_term,utm_content,utm_campaign);

			String v = "Install info:"+k+";"+utm_source+";"+utm_medium+";"+utm_term+";"+utm_content+";"+utm_campaign;

			// The locals above are reassigned, so they are copied to finals the anonymous task can
			// capture.
			final Context context1 = context;
			final String k_final = k;
			final String  utm_source_final = utm_source;
			final String utm_medium_final = utm_medium;
			final String utm_content_final = utm_content;
			final String utm_campaign_final = utm_campaign;
			final String fb_amm_data_final = fb_amm_data;
			final String fb_amm_nonce_final = fb_amm_nonce;
			final String time_str_final = t;
			final String app_key_str_final = app;
            final String timestampTracking = refTS;
            final Timer trackTimer = new Timer();
            // Runs once after 30000 ms and re-reads the user, so the refId check sees any id set
            // meanwhile.
            trackTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						user = User.get();

						Track.setContext(context1);
						Track.get();

						String s = "unknown_dl";
						// playstore_dl marks installs whose installer package passes
						// verifyInstallerId.
						if (InstallReferrer.verifyInstallerId(context)) {
							s = "playstore_dl";
						}

						// Without a refId both rows go through trackCounter, otherwise through
						// trackCounterImmediate; each branch sends the install row and an fb_amm
						// row.
						if (user.getRefId().equals("")) {
							Track.trackCounter(k_final, utm_source_final, utm_medium_final, s + "", utm_content_final, utm_campaign_final, timestampTracking, "0", "");
							Track.trackCounter("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
						} else {
							Track.trackCounterImmediate(k_final, utm_source_final, utm_medium_final, s + "", utm_content_final, utm_campaign_final, timestampTracking, "0", "");
							Track.trackCounterImmediate("fb_amm", utm_source_final, utm_campaign_final, fb_amm_data_final, fb_amm_nonce_final, time_str_final, app_key_str_final, "0", "");
						}

						String msg = "Install - Attempting pending tracking sync:" + user.getRefId();
						// The flag is set only when both counters are sent without an exception.
						context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE).edit().putBoolean("install_referrer", true).apply();
					} catch (Exception x) {
						Analytics.logException(x);
					} finally {
						// Cancelling in finally ends the timer thread even when tracking fails.
						trackTimer.cancel();
					}
				}
			}, 30000);
		} catch (UnsupportedEncodingException e) {
			Analytics.logException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	/**
	 * Records whether a refId was present when the referral code came due; with one, the code is
	 * logged as validating on the server.
	 */
	private void tryRefCode(String id, String v) {
		if(id.equals("")) {
			Track.trackCounter("install", "code", "missing", "refid", v, "", "", "0", "");
		} else {
			Track.trackCounter("install", "code", "validating", "server", v, "auto", "", "0", "");
            String msg;
            msg = "Trying refcode:"+v;
		}
	}

	public void startConnection(Context context) {
        // Writes the static context shared with handleReferrer and its timer tasks.
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        boolean installReferrer = prefs.getBoolean("install_referrer", false);
        // A set flag means the referrer was already tracked, so no client is created.
        if(installReferrer) {
            return;
        }

		try {
			referrerClient = InstallReferrerClient.newBuilder(context).build();
			// The result arrives asynchronously in onInstallReferrerSetupFinished.
			referrerClient.startConnection(this);
		} catch (RuntimeException x) {
			Analytics.logException(x);
		}
	}

	@Override
	public void onInstallReferrerSetupFinished(int responseCode) {
		// The connection is ended whatever the answer.
		try {
			// Only OK reads the details; every other code is just logged.
			switch (responseCode) {
				case InstallReferrerClient.InstallReferrerResponse.OK:
					try {
						ReferrerDetails response = referrerClient.getInstallReferrer();
						handleReferrer(response);
					} catch (RemoteException e) {
						Log.w("TripCross", "Unable to read install referrer", e);
						Analytics.logException(e);
					}
					break;
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
					// API not available on the current Play Store app.
					Log.w("TripCross", "InstallReferrer not supported");
					break;
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
					// Connection couldn't be established.
					Log.w("TripCross", "Unable to connect to the service");
					break;
				default:
					Log.w("TripCross", "responseCode not found.");
			}
		} finally {
			referrerClient.endConnection();
		}
	}

	/**
	 * Returns true only for a non-null installer equal to one of the two listed package names; a
	 * null installer or any exception gives false.
	 */
	public static boolean verifyInstallerId(Context context) {
		try {
            String[] VALID_INSTALLERS = { "com.android.vending", "com.google.android.feedback" };
			List<String> validInstallers = new ArrayList<>(Arrays.asList(VALID_INSTALLERS));
			// A list with valid installers package name

			// The package name of the app that has installed your app
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

			// true if your app has been installed by one of the valid installers
			return installer != null && validInstallers.contains(installer);
		} catch (Exception x) {
			Analytics.logException(x);
		}

		return false;
	}
}
