/*
 * Runs in-app purchases and subscriptions through billingClient and keeps package metadata, local
 * prices and stored purchase records in static state shared by one lazily built instance.
 * setActivity must come before get(). The constructor parses the configured package strings,
 * connects the client and, once setup succeeds, requests SKU details that overwrite the local
 * prices. startPurchase launches a flow whose result reaches purchasesUpdatedListener, which
 * passes matching purchases to handlePurchase. Granting then chains consumeItem, queryPurchases,
 * consumeListener and consumeFinish, and consumeFinish calls consumeItem again so owned items are
 * worked through one at a time.
 */
package in.mellavo.common.payments;

import android.app.Activity;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Adjust verification callback, so the instance returned by get() is the object
 * passed to verifyPurchase and receives onVerificationFinished.
 */
public class Payments implements OnADJPVerificationFinished {
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String QTY = "qty";
	private static final String PRICE = "price";
	private static final String PRICE_NUMERIC = "priceNumeric";
	private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
	private static final String VARIANT = "variant";
	private static final String TOKEN = "token";
	/**
	 * TYPE value given to every subscription entry, while entries from pkgInfo take their TYPE
	 * from the config string.
	 */
	private static final int PKG_TYPE_SUB = 10;
	
	// Represents a business object saved to disk
	private static JSONObject userPurchases = new JSONObject();	
	/**
	 * Filled with key e() just before each consume request. consumeListener looks up the token it
	 * receives here and ignores responses whose token was never registered. Entries are never
	 * removed.
	 */
	private static final Map<String, Purchase> tokenToPurchaseMap = new HashMap<String, Purchase>();
	/**
	 * Parallel arrays: index ix of purchaseList pairs with index ix of signatureList.
	 * updatePurchaseList rebuilds them together and handlePurchase appends to them together, so
	 * their indices stay aligned for the code-7 branch that rebuilds a Purchase from both.
	 */
	private static JSONArray purchaseList = new JSONArray();
	private static JSONArray signatureList = new JSONArray();
	/**
	 * Keyed by details.d() and filled only by initializeSKUDetails. startPurchase fails for any
	 * name missing here, so no flow can start before a details response has arrived.
	 */
	private static final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();
	private static Payments payments;

	/**
	 * pkgTypeStr, curPkgSku and curPuzzle are set by startPurchase and read by the tracking calls
	 * and onVerificationFinished, so they always describe the latest purchase attempt, not
	 * necessarily the purchase being handled.
	 */
	private static String pkgTypeStr = "";
	private static String curPkgSku = "";
	private static String curPuzzle = "";
	private static Activity activity;
	private static Game game;
	private static boolean billingSetupOk;
	/**
	 * attemptConsumeItem retries only while purchaseComplete is true and purchaseGranted is false.
	 * handlePurchase and the code-7 branch set that pair, consumeFinish reverses it, and
	 * savePurchaseInfo records a token only while purchaseGranted is true.
	 */
	private static boolean purchaseGranted = true;
	private static boolean purchaseComplete = false;
	private static c billingClient;
	/**
	 * Set before each Adjust verification request and read later in onVerificationFinished; a
	 * later consume overwrites it.
	 */
	private static String purchaseOrderId = "";
	public static String currency = "USD";
	public static String localCurrency = "USD";
	/**
	 * Chosen in startPurchase. The subscription flag makes handlePurchase only track and
	 * acknowledge. The piggy flag selects the type that handlePaymentFailCallback reports.
	 */
	private static boolean subscriptionPurchaseFlowStarted = false;
	private static boolean piggyPurchaseFlowStarted = false;
	/**
	 * Becomes true on the first successful details response of either type. Until then
	 * getLocaleInfo returns an empty string.
	 */
	public static boolean didQueryInventoryFinish = false;
	/**
	 * PACKAGES keeps the configured prices that analytics reads through getNumericPrice.
	 * PACKAGES_LOCALE starts as a copy that initializeSKUDetails updates with store prices for the
	 * store screen.
	 */
	private static final HashMap<String, JSONObject> PACKAGES = new HashMap<String, JSONObject>();
	private static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<String, JSONObject>();


	/**
	 * On code 0 it optionally starts Adjust verification, removes the product from the stored
	 * lists, saves, and grants through verifyFromServer. On any other code it calls
	 * attemptConsumeItem, which retries only when a purchase is complete but not yet granted.
	 */
	private static j consumeListener = new j() {
		public void onConsumeResponse(h billingResult, String token) {
			int billingResponseCode = billingResult.b();
			String responseString = "Purchase consume res:"+billingResponseCode;
			Purchase purchaseInfo = tokenToPurchaseMap.get(token);

			if (purchaseInfo == null) {
				return;
			}

			if (billingResponseCode == 0) {
				if (GameSpecific.isAdjustPurchaseVerificationEnabled()) {
					//start verification of the purchase
					try {
						// The order id must be stored before verification because
						// onVerificationFinished reads it asynchronously.
						purchaseOrderId = purchaseInfo.b();
						AdjustPurchase.verifyPurchase(purchaseInfo.g().get(0), purchaseInfo.e(), purchaseInfo.a(), Payments.get());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The product leaves the stored lists before the grant, so a saved entry never
				// outlives its consumption.
				updatePurchaseList(purchaseInfo.g().get(0));
				payments.save();
				Track.trackCounter("debug", "store_check", "con_finish", purchaseInfo.g().get(0), "success", "", curPuzzle, "1", "");
                verifyFromServer(purchaseInfo);
			} else {
				Track.trackCounter("debug", "store_check", "con_finish", purchaseInfo.g().get(0), "fail", "", curPuzzle, "1", "");
				// Handle error
				attemptConsumeItem();
				Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
				responseString = "Failure in consuming product:"+billingResponseCode+"; "+billingResult.a();
			}
		}
	};

	/**
	 * Keeps every pair whose productId differs from productID and stops at the shorter array,
	 * which drops any unpaired tail. Example: purchaseList [A,B,C], signatureList [sA,sB] and
	 * productID B give [A] and [sA]. If an entry has no productId, getString throws and both
	 * arrays stay unchanged, because they are reassigned only after the loop.
	 */
	private static void updatePurchaseList(String productID){
		JSONArray temp = new JSONArray();
		JSONArray sign = new JSONArray();
		try{
			for (int ix = 0; ix < purchaseList.length() && ix < signatureList.length(); ix++) {
				JSONObject in_app = new JSONObject(purchaseList.get(ix) + "");
				if(productID.equals(in_app.getString("productId")))
					continue;
				temp.put(purchaseList.get(ix));
				sign.put(signatureList.get(ix));
			}
			purchaseList = temp;
			signatureList = sign;
		}catch (Exception e){
			Analytics.logException(e);

		}
	}

	/**
	 * Passes the first g() entry as the package name, together with the purchase, to
	 * consumeFinish. No other check happens here.
	 */
	private static void verifyFromServer(Purchase purchaseInfo){
		consumeFinish(purchaseInfo.g().get(0), purchaseInfo);
	}

	/**
	 * Receives the outcome of flows started by startPurchase. Code 1 and any other nonzero code
	 * besides 7 report failure. Code 7 (already owned) consumes the stored purchase for curPkgSku
	 * and then reports failure. On code 0 only purchases whose first g() equals curPkgSku reach
	 * handlePurchase; others are left for queryPurchases.
	 */
	private n purchasesUpdatedListener = new n() {
		@Override
		public void onPurchasesUpdated(h billingResult, List<Purchase> purchases) {
			String responseString = "Payment flow purchase code "+billingResult.b();
			if(billingResult.b() == 1){
				handlePaymentFailCallback();
				Track.trackCounter("store", pkgTypeStr, "purchase", "fail", ""+billingResult.b(), ""+billingResult.b(), curPuzzle, "1", "");
				return;
			}
			else if (billingResult.b() == 7) {
				// This pair lets a failed consume in consumeListener schedule a retry through
				// attemptConsumeItem.
				purchaseComplete = true;
				purchaseGranted = false; //no need to consider granted in this case
				responseString = "Payment flow purchase code for already owned "+purchaseList+" "+signatureList;
				Track.trackCounter("debug", "store_check", ""+purchaseList, ""+signatureList, "tem_already_owned", "", "", "1", "");
				try{
					for (int ix = 0; ix < purchaseList.length() && ix < signatureList.length(); ix++) {
						JSONObject in_app = new JSONObject(purchaseList.get(ix) + "");
						if(in_app.getString("productId").equals(curPkgSku)) {
							// Rebuilds a Purchase from the stored JSON and signature so the
							// regular consume path and consumeListener handle the owned item.
							Purchase consumeUpdate = new Purchase(purchaseList.get(ix) + "", signatureList.get(ix) + "");
							tokenToPurchaseMap.put(consumeUpdate.e(), consumeUpdate);
							i.a consumeParamsBuilder = i.b();
							consumeParamsBuilder.b(consumeUpdate.e());

							i consumeParams = consumeParamsBuilder.a();
							billingClient.b(consumeParams, consumeListener);
							Util.showMessage("Something went wrong. Please try again.");
							break;
						}
					}
				}
				catch (Exception e){
					responseString = "Payment flow already owned exception: " + e.toString();
					// If a stored entry cannot be parsed, the code falls back to consumeItem,
					// which finds owned purchases from a fresh query instead.
					consumeItem();
					Analytics.logException(e);
				}
				responseString = "Purchase failed"+purchases + " Response Code:"+billingResult.b();
				Track.trackCounter("store", pkgTypeStr, "purchase", "fail", ""+billingResult.b(), ""+billingResult.b(), curPuzzle, "1", "");
				handlePaymentFailCallback();
			} else if (billingResult.b() != 0) {
				handlePaymentFailCallback();
				Track.trackCounter("debug", "store_check", pkgTypeStr, "purchase", "fail", "" + billingResult.b(), "", "1", "");
			} else if (purchases != null) {
				for(Purchase purchase : purchases){
					if(curPkgSku.equals(purchase.g().get(0))){
						handlePurchase(purchase, billingResult);
					}
				}
			}
		}
	};

	/**
	 * Private because get() is the only creator, and it requires activity to be set. Both the
	 * parsing and the billing setup catch their own exceptions, so a bad config entry stops the
	 * parsing but not the connection.
	 */
	private Payments() {
		try {
			// Each entry is "sku:variant:type:qty:price:currency". For example
			// "c1:2:1:100:0.99:USD" becomes in.mellavo.tripcross.c1 with qty 100, PRICE "USD
			// 0.99" and both numeric prices 0.99. Every entry needs at least six fields.
			for (String s : GameSpecific.pkgInfo) { 
				String[] parts = s.split(":");
				JSONObject jObj = new JSONObject();
				String variant = parts[1];
				String pkgType = parts[2];
				String qty = parts[3];
				String price = parts[4];
				String currency = parts[5];
				String pkgName = "in.mellavo.tripcross."+parts[0];
				jObj.put(NAME, pkgName);
				jObj.put(TYPE, Integer.parseInt(pkgType));
				jObj.put(QTY, Integer.parseInt(qty));
				jObj.put(PRICE_NUMERIC, Float.parseFloat(price));
				jObj.put(PRICE, currency+" "+price);
				jObj.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
				jObj.put(VARIANT, Integer.parseInt(variant));
				PACKAGES.put(pkgName, jObj);
				// The copy is made through toString so that later price edits on PACKAGES_LOCALE
				// leave PACKAGES untouched.
				PACKAGES_LOCALE.put(pkgName, new JSONObject(jObj.toString()));
			}
			// Subscription entries are "name:price:currency" and keep the name without a prefix,
			// with qty 1 and variant 0. For example "x:4.99:USD" gives PRICE "USD 4.99" and both
			// numeric prices 4.99.
			for(String s : GameSpecific.subscriptionsInfo){
				String[] parts = s.split(":");
				JSONObject jObj = new JSONObject();
				String pkgName = parts[0];
				String price = parts[1];
				String currency = parts[2];
				jObj.put(NAME, pkgName);
				jObj.put(TYPE, Integer.parseInt(""+PKG_TYPE_SUB));
				jObj.put(QTY, Integer.parseInt("1"));
				jObj.put(PRICE_NUMERIC, Float.parseFloat(price));
				jObj.put(PRICE, currency+" "+price);
				jObj.put(REGIONAL_PRICE_NUMERIC, Float.parseFloat(price));
				jObj.put(VARIANT, 0);
				PACKAGES.put(pkgName, jObj);
				PACKAGES_LOCALE.put(pkgName, new JSONObject(jObj.toString()));

			}
			// Game needs a context before Game.get() can be used, so the activity is supplied if
			// none is set yet.
			if (!Game.isContextSet()) {
				Game.setContext(activity);
			}
			game = Game.get();
		} catch (Exception e) {
			Analytics.logException(e);
		}

		try {
			c.a billingClientBuilder = c.d(activity);
			// Registering purchasesUpdatedListener here is what routes every flow result back into
			// this class.
			billingClientBuilder.c(purchasesUpdatedListener);
			billingClientBuilder.b();
			billingClient = billingClientBuilder.a();

			// A disconnect does nothing here, so billingSetupOk keeps its last value. Setup
			// success triggers the details queries.
			billingClient.g(new e() {
				@Override
				public void onBillingServiceDisconnected() {
				}

				@Override
				public void onBillingSetupFinished(h billingResult) {
					if (billingResult.b() == 0) {
						// Every configured name is sent in both queries. Each response stores only
						// the SKUs it returns, so inapp and subscription names each get their
						// details from the matching query. billingSetupOk becomes true after both
						// requests are issued.
						ArrayList<String> skuList = new ArrayList<>(PACKAGES.keySet());
						String logDtl = "Payment Sku list:"+skuList;
						initializeSKUDetails(skuList, "inapp");
						initializeSKUDetails(skuList, "subs");
						billingSetupOk = true;
					}
				}
			});
		} catch (Exception e) {
			String logDtl = "Payment connection exception: " + e.toString();
			Analytics.logException(e);
		}
	}

	/**
	 * Builds the parameters from e() and sends them. Callers only pass subscription purchases
	 * whose h() is false.
	 */
	private static void acknowledgeSubsPurchase(Purchase purchaseInfo) {
		final a acknowledgePurchaseParams;
		acknowledgePurchaseParams = a.b().b(purchaseInfo.e()).a();
		billingClient.a(
				acknowledgePurchaseParams,
				new b() {
					@Override
					public void onAcknowledgePurchaseResponse(h billingResult) {
						billingResult.b();
					}
				});
	}

	/**
	 * Schedules consumeItem on the UI thread 2000 ms later, using a new Timer, but only while a
	 * purchase is complete and not granted. Otherwise nothing is scheduled.
	 */
	private static void attemptConsumeItem() {
		if(purchaseComplete && !purchaseGranted) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								consumeItem();
							}
						});
					} catch (Exception e) {
						Analytics.logException(e);
					}
				}
			}, 2000);
		}else{
			String logDetails = "Unable to schedule "+purchaseComplete+","+purchaseGranted;
		}
	}

	/**
	 * Shares the class lock with consumeItem. The token counts as granted when userPurchases holds
	 * it. With the new flow off (0), an already granted token is only tracked. Otherwise the
	 * purchase callback is sent only for ungranted tokens, tracking runs, a new token is saved,
	 * and consumeItem looks for further owned items.
	 */
	private static synchronized void consumeFinish(String pkgName, Purchase purchase){
		String logDetails = "Purchased and consumed sku:"+pkgName;
		try {
			purchaseGranted = true;
			purchaseComplete = false;
			String token = purchase.e();
			logDetails = "Token for purchase:"+token;
			boolean granted = userPurchases.has(token);
			if (granted && game.isNewPurchaseFlowEnabled() == 0){
				Track.trackCounter("store", pkgTypeStr, "grant", ""+purchase.b(), "error", "granted", curPuzzle, "1", "");
				Track.trackCounter("debug", "store_check", "grant_error", pkgName, "already_granted", "", curPuzzle, "1", "");
			}else {
				try {
					if(!granted) {
						//callback as this is first time granted
						JSONObject packageInfo = new JSONObject();
						packageInfo.put(NAME, pkgName);
						packageInfo.put(TOKEN, token);
						GameSpecific.sendPurchaseCallback(packageInfo.toString());
					}
					Track.trackCounter("debug", "store_check", "coin_grant", pkgName, "native_side", "", curPuzzle, "1", "");
					Analytics.syncFirebaseEvent("TripCross_purchase", "granted");
					logDetails = "native callback for cash grant:"+pkgName+";"+token;
				} catch (Exception e) {
					Analytics.logException(e);
					// With purchaseGranted false, savePurchaseInfo below skips the token, so a
					// later pass can send the callback again.
					purchaseGranted = false; //undo
					//below tracking is for non-granted
					Track.trackCounter("store", pkgTypeStr, "grant", ""+purchase.b(), "error", "", curPuzzle, "1", "");
				}
				consumeFinishTracking(pkgName, purchase, true);
			}
			if (!granted) {
				savePurchaseInfo(token);
			}
			// Runs after the grant whatever its outcome, so the next owned purchase is found and
			// consumed.
			consumeItem();
		}catch(Exception e){
			Track.trackCounter("store", pkgTypeStr, "grant", ""+purchase.b(), "error_save", e.toString(), curPuzzle, "1", "");
			logDetails = "Failure in purchase grant:"+e.toString();
		}
	}

	/**
	 * The price comes from the configured PACKAGES value and the currency field, not from the
	 * store's local price.
	 */
	private static void consumeFinishTracking(String pkgName, Purchase purchase, boolean success){
		if (success) {
			Analytics.purchase(success,  getNumericPrice(pkgName), currency, pkgName, ""+getPkgType(pkgName), pkgName, purchase.b(), purchase.c(), purchase.f());
			Track.trackCounter("store", pkgTypeStr, "grant", ""+purchase.b(), pkgName, "", curPuzzle, "1", "");
		}else{
			Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
		}
	}

	/**
	 * Returns without work until setup has succeeded. Exceptions from queryPurchases are logged,
	 * not rethrown.
	 */
	private static synchronized void consumeItem(){
		if(!billingSetupOk) {
            return;
        }
		String logDetails = "Attempting to consume item:"+Util.getCurrentTimestampMs();

		try {
			Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "", curPuzzle, "1", "");
			//attempted consume item
			queryPurchases();
		}catch(Exception e){
			Analytics.logException(e);
			logDetails = "Failed to consume item:"+e.getMessage();
		}
		logDetails = "Consume item method done:"+Util.getCurrentTimestampMs();
	}

	/**
	 * Returns 0 for a name not in PACKAGES or an unreadable value. getPkgType and getQty below
	 * follow the same rule, and a qty of 0 makes handlePurchase track the purchase as failed.
	 */
	private static float getNumericPrice(String pkgName){
		JSONObject pkgJson = PACKAGES.get(pkgName);
		float price = 0;
		if (pkgJson != null) {
			try {
				price = (float) pkgJson.getDouble(PRICE_NUMERIC);
			} catch (Exception e) {
				Analytics.logException(e);
			}
		}

		return price;
	}

	private static int getPkgType(String pkgName){
		int pkgType = 0;
		JSONObject pkgJson = PACKAGES.get(pkgName);
		if (pkgJson != null) {
			try {
				pkgType = pkgJson.getInt(TYPE);
			} catch (Exception e) {
				Analytics.logException(e);
			}
		}
		return pkgType;
	}

	private static int getQty(String pkgName){
		int qty = 0;
		JSONObject pkgJson = PACKAGES.get(pkgName);
		if (pkgJson != null) {
			try {
				qty = pkgJson.getInt(QTY);
			} catch (Exception e) {
				Analytics.logException(e);
			}
		}
		return qty;
	}

	/**
	 * Uses US formatting whatever the device locale: 0.99 becomes "$0.99".
	 */
	public static String covertToUSCurrency(float regionalPrice){
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		return format.format(regionalPrice);
	}

	/**
	 * Formats with the device's default locale but the currency in localCurrency, which the last
	 * SKU details response set. Currency.getInstance throws for a code it does not know.
	 */
	public static String covertToRegionalCurrency(float regionalPrice){
		Currency curr = Currency.getInstance(localCurrency);
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(curr);
		String currencyBasedPrice = format.format(regionalPrice);
		return currencyBasedPrice;
	}

	/**
	 * Appends "name:type:qty:price:priceNumeric:variant:regionalPriceNumeric;" for each entry.
	 * Example: c1 with type 1, qty 100, price "USD 0.99", variant 2 and no store update gives
	 * "c1:1:100:USD 0.99:0.99:2:0.99;". Order follows HashMap iteration, not the config. On an
	 * exception the entries built so far are returned.
	 */
	public static String getLocaleInfo(){
		if(!didQueryInventoryFinish) {
			return "";
		}
		String regionalOffers = "";
		try {
			Iterator<String> it = PACKAGES_LOCALE.keySet().iterator();
			while (it.hasNext()) {
				String pkgName = it.next();
				JSONObject jObj = PACKAGES_LOCALE.get(pkgName);
				// Removes the prefix "in.mellavo.tripcross." from keys built from pkgInfo.
				pkgName = pkgName.substring("in.mellavo.tripcross.".length());
				int type = jObj.getInt(TYPE);
				int qty = jObj.getInt(QTY);
				float priceNumeric = (float) jObj.getDouble(PRICE_NUMERIC);
				float regionalPriceNumeric = (float) jObj.getDouble(REGIONAL_PRICE_NUMERIC);
				String price = jObj.getString(PRICE);
				int variant = jObj.getInt(VARIANT);
				String pkgString = pkgName+":"+type+":"+qty+":"+price+":"+priceNumeric+":"+variant+":"+regionalPriceNumeric+";";
				regionalOffers += pkgString;
			}
		}catch(Exception e){
			Analytics.logException(e);
		}
		return regionalOffers;
	}

	/**
	 * Must be called before get(), which throws while activity is null.
	 */
	public static void setActivity(Activity activity) {
		Payments.activity = activity;
	}

	/**
	 * Builds the instance on first use and loads stored purchases into the static fields before
	 * returning it.
	 */
	public static Payments get() throws Exception {
		if(activity == null){
			throw new Exception("Payments activity must be initialized before asking for Payments object.");
		}

		if(payments == null){
			payments = new Payments();
			payments.load();
		}
		return payments;
	}

	public static String getCashPackages() {
		String packages = getLocaleInfo();
		return GameSpecific.sanitizeForCashPackages(packages).toString();
	}

	/**
	 * JSON exceptions are swallowed, so a partly filled payload is still sent.
	 */
	public static void storeScreen(String generalConfig, String currentCoin, String ftue, String trackKingdom,String trackSpecies) {
		String packages = getCashPackages();
		String logInfo = "Store-screen package info "+packages;
		String refId = "";
		try {
			Game.get();
			refId = User.get().getTrackingRefId();
		}catch (Exception e)
		{
		}

		JSONObject  storePayloadJSON = new JSONObject();
		try {
			storePayloadJSON.put("ftue",ftue);
			storePayloadJSON.put("trackKingdom",trackKingdom);
			storePayloadJSON.put("trackSpecies",trackSpecies);
			storePayloadJSON.put("route","store");
			storePayloadJSON.put("action","showStoreScreen");
			storePayloadJSON.put("r",generalConfig);
			storePayloadJSON.put("g","11");
			storePayloadJSON.put("data", getCashPackages());
			storePayloadJSON.put("coin", currentCoin);

		} catch (Exception e) {
		}
		FlutterBridge.sendDataToFlutterModule(storePayloadJSON.toString(), true);
	}

	/**
	 * Sends only the store config, with the second argument false, unlike storeScreen.
	 */
	public static void storeViewInit(String generalConfig) {
		String logInfo = "store view: config "+generalConfig;
		String refId = "";
		try {
			Game.get();
			refId = User.get().getTrackingRefId();
		}catch (Exception e)
		{
		}

		JSONObject  storePayloadJSON = new JSONObject();
		try {

			storePayloadJSON.put("route","store");
			storePayloadJSON.put("action","initStore");
			storePayloadJSON.put("storeConfig",generalConfig);


		} catch (Exception e) {
			logInfo = "Store-screen package info  Request Send" + e.toString();
		}

		FlutterBridge.sendDataToFlutterModule(storePayloadJSON.toString(), false);
	}


	/**
	 * Pushes the new coin total and the amount earned to the store route.
	 */
	public static void storeCoinUpdate(String updatedCoin,String coinEarned) {
		String refId = "";
		try {
			Game.get();
			refId = User.get().getTrackingRefId();
		}catch (Exception e)
		{
		}

		JSONObject  storePayloadJSON = new JSONObject();
		try {

			storePayloadJSON.put("route","store");
			storePayloadJSON.put("action","coinUpdate");
			storePayloadJSON.put("updateCoin",updatedCoin);
			storePayloadJSON.put("coinEarned",coinEarned);


		} catch (Exception e) {
			String logInfo = "Store-screen package info  Request Send" + e.toString();
		}
		String logInfo = "Store-screen package info  Request Send" + storePayloadJSON.toString();

		FlutterBridge.sendDataToFlutterModule(storePayloadJSON.toString(), false);
	}

	/**
	 * Runs consumeItem on the UI thread only once the instance exists, setup has succeeded and
	 * Util.initJSComplete is set.
	 */
	public static void tryToConsume() {
		if (payments != null && billingSetupOk && Util.initJSComplete) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					consumeItem();
				}
			});
		}
	}
	
	public static void selectItemToPurchase(String pkgName) {
	}

	/**
	 * Requests details for skuList as skuType. Each returned item is stored and rewrites its
	 * PACKAGES_LOCALE entry: PRICE becomes the store string, and REGIONAL_PRICE_NUMERIC becomes
	 * details.b() divided by 1000000, so 990000 gives 0.99. localCurrency takes each item's c(),
	 * so the last item wins.
	 */
	private static void initializeSKUDetails(List<String> skuList, String skuType) {
		o.a params = o.c();
		params.b(skuList);
		params.c(skuType);
		billingClient.f(
				params.a(),
				new p() {
					@Override
					public void onSkuDetailsResponse(h billingResult, List<SkuDetails> productDetailsList) {
						// Process the result.
						if (billingResult.b() == 0 && productDetailsList != null) {
							for (SkuDetails details : productDetailsList) {
								mSkuDetailsMap.put(details.d(), details);
								try{
									String pkgName = details.d();
									// A returned name that is not configured yields null here. The
									// put then throws, and the item is logged and skipped.
									JSONObject product = PACKAGES_LOCALE.get(pkgName);
									BigDecimal price = new BigDecimal((float)(details.b()/1000000f));
									String localeBasedPrice = details.a();
									// show the rupee sign instead of "Rs." and use plain spaces
									localeBasedPrice = localeBasedPrice.replace("Rs.", "\u20B9");
									localeBasedPrice = localeBasedPrice.replace("\u00A0", " ");
									product.put(PRICE, localeBasedPrice);
									product.put(REGIONAL_PRICE_NUMERIC, price.floatValue());
									localCurrency = details.c();
									PACKAGES_LOCALE.put(pkgName, product);
									String logDetails = "Inventory: "+pkgName+";"+localeBasedPrice;
								}catch(Exception e ){
									Analytics.logException(e);
								}
							}
							Track.trackCounter("debug", "inventory", "success", "query", "", "", "", "1", "");
							// Set even when the list is empty, and by whichever query type answers
							// successfully first.
							didQueryInventoryFinish = true;
						} else {
							Track.trackCounter("debug", "inventory", "fail", "query", "" + billingResult.b(), "", "", "1", "");
						}
					}
				});
	}

	/**
	 * Queries both types synchronously; the subs list is added only when the inapp list exists,
	 * and no list at all reports failure. For configured names in HashMap order, it skips absent
	 * purchases or those whose d() is not 1. Subscriptions are verified, acknowledged if needed
	 * and reported, and the loop continues. The first other match is verified and consumed, and
	 * then the loop breaks, so at most one consume starts per call.
	 */
	private static void queryPurchases() {
		List<Purchase> purchasesList = billingClient.e("inapp").a();
		if(purchasesList != null){
			List<Purchase> subsList = billingClient.e("subs").a();
			if(subsList != null){
				purchasesList.addAll(subsList);
			}
		}
		if (purchasesList == null) {
			Track.trackCounter("debug", "store_check", "", "purchasesList_unavailable", "payment_fail", "", "", "1", "");
			handlePaymentFailCallback();
			return;
		}
		String responseString = "Inventory purchase is not null "+purchasesList;
		if (billingSetupOk) {
			Purchase curPurchase = null;
			int qty = 0;
			boolean isActiveSubscriber = false;
			boolean isPurchaseInProgress = false;
			for (String pkgName : PACKAGES.keySet()) {
				qty = getQty(pkgName);
				curPurchase = getPurchaseFromPurchaseList(pkgName, purchasesList);
				if (curPurchase == null) {
					continue;
				} else if (curPurchase.d() != 1) {
					Track.trackCounter("debug", "store_check", "rec_inv", pkgName, "fail", "", curPuzzle, "1", "");
					continue;
				}

				// Names containing "subscription" are never consumed. Reaching one here marks the
				// user as an active subscriber.
				if(pkgName.contains("subscription")) {
					if (!verifyValidSignature(curPurchase.c(), curPurchase.f())) {
						Track.trackCounter("debug", "store_check", "server_verify", pkgName, "fail", "", curPuzzle, "1", "");
						continue;
					}
					if(!curPurchase.h()){
						acknowledgeSubsPurchase(curPurchase);
					}
					try{
						JSONObject packageInfo = new JSONObject();
						packageInfo.put("productId",pkgName);
						packageInfo.put("orderId",curPurchase.b());
						packageInfo.put("purchaseToken",curPurchase.e());
						Track.trackCounter("debug", "subscription_active", pkgName, curPurchase.b(), "", "", curPuzzle, "1", "");
                        GameSpecific.sendPurchaseSubscriptionCallback(packageInfo.toString());
					} catch (Exception e){
						e.printStackTrace();
					}
					isActiveSubscriber = true;

					continue;
				}
				//verify signature
				if (verifyValidSignature(curPurchase.c(), curPurchase.f())) {
					Track.trackCounter("debug", "store_check", "rec_inv", pkgName, "success", "", curPuzzle, "1", "");
					Track.trackCounter("debug", "inventory", "consume", "" + qty, "", "", curPuzzle, "1", "");
					String logDetails = "Attempting to consume asynchronously:" + curPurchase.g().get(0);
					tokenToPurchaseMap.put(curPurchase.e(), curPurchase);
					i.a consumeParamsBuilder = i.b();
					consumeParamsBuilder.b(curPurchase.e());

					i consumeParams = consumeParamsBuilder.a();
					billingClient.b(consumeParams, consumeListener);
					isPurchaseInProgress = true;
				} else {
					Track.trackCounter("debug", "store_check", "server_verify", pkgName, "fail", "", curPuzzle, "1", "");
				}
				break;
			}
			// Only subscriptions reached before the break count, and the missing callback is sent
			// whenever none was found.
			if(!isActiveSubscriber){
                GameSpecific.sendSubscriptionMissingCallback("");
            }
		} else {
			Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
			attemptConsumeItem();
		}
	}

	/**
	 * Rejects null or unverified purchases. In a subscription flow it only tracks and
	 * acknowledges. Otherwise a nonzero qty starts the grant: with the new flow on (1) the
	 * callback and token save happen here, and consumeItem runs either way. The product's stored
	 * entry is then replaced with this purchase. It is reached only from the code-0 branch, so
	 * resultWasFailed is false there.
	 */
	private static void handlePurchase(Purchase curPurchase, h result) {
		int billingResponseCode = result.b();
		boolean resultWasFailed = billingResponseCode != 0;
		String pkgName = "";
		String logInfo = "Purchase result:" + result + ";" + resultWasFailed;
		String token = "";
		if(curPurchase == null){
			Track.trackCounter("debug", "store_check", ""+billingResponseCode, "purchase_unavailable", "payment_fail", "", "", "1", "");
			handlePaymentFailCallback();
			return;
		}else{
			pkgName = curPurchase.g().get(0);
			logInfo = "Purchase result pkg info: "+pkgName+" "+curPurchase.g();
		}
		if (!verifyValidSignature(curPurchase.c(), curPurchase.f())) {
			Track.trackCounter("debug", "store_check", "", "not_server_verified", "payment_fail", "", "", "1", "");
			handlePaymentFailCallback();
			return;
		}
		if(subscriptionPurchaseFlowStarted){
			if(billingResponseCode == 0){
				Track.trackCounter("store", pkgTypeStr, "purchase", "success", ""+billingResponseCode, ""+result.b(), curPuzzle, "1", "");
				if (curPurchase.g().get(0).contains("subscription") && curPurchase.d() == 1 && !curPurchase.h()) {
					acknowledgeSubsPurchase(curPurchase);
				}
			}else{
				Track.trackCounter("store", pkgTypeStr, "purchase", "fail", ""+billingResponseCode, ""+result.b(), curPuzzle, "1", "");
			}
			return;
		}
		logInfo = "Payment handle purchase "+resultWasFailed+" "+billingResponseCode;
		if (!resultWasFailed) {
			purchaseComplete = true;
			purchaseGranted = false; //initializing
			int qty = getQty(pkgName);
			if (qty != 0) {
				Track.trackCounter("store", pkgTypeStr, "purchase", "success", ""+billingResponseCode, ""+result.b(), curPuzzle, "1","");
				Analytics.syncFirebaseEvent("TripCross_purchase", "success"); 
				try {
					token = curPurchase.e();
				} catch (Exception e) {
					Analytics.logException(e);
				}	
				
				try {
					if (game.isNewPurchaseFlowEnabled() == 1){
						purchaseGranted = true;
						purchaseComplete = false;
						// A token that is already saved gets no second callback.
						if(!userPurchases.has(token)) {
							try {
								JSONObject packageInfo = new JSONObject();
								packageInfo.put(NAME, pkgName);
								packageInfo.put(TOKEN, token);
								GameSpecific.sendPurchaseCallback(packageInfo.toString());
								logInfo = "Store-screen package info  Request Send" + pkgName;
							} catch (Exception e) {
								Analytics.logException(e);
							}
						}
						savePurchaseInfo(token);
					}
					//consume item async.
					consumeItem();
				}catch (Exception e){
					consumeItem();
					Analytics.logException(e);
				}
				try{
					// Removing the old entry first keeps one pair per product, and appending to
					// both arrays keeps their indices aligned.
					updatePurchaseList(curPurchase.g().get(0));
					signatureList.put(curPurchase.f());
					purchaseList.put(curPurchase.c());
					payments.save();
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				Track.trackCounter("store", pkgTypeStr, "purchase", "fail", ""+billingResponseCode, ""+result.b(), curPuzzle, "1", "");
			}
		}
	}

	/**
	 * Returns the first purchase whose first g() entry equals pkgName, or null if none matches.
	 */
	private static Purchase getPurchaseFromPurchaseList(String pkgName, List<Purchase> purchasesList){
		Purchase ret = null;
		for(Purchase curPurchase : purchasesList){
			if(pkgName.equals(curPurchase.g().get(0))){
				ret = curPurchase;
				break;
			}
		}
		return ret;
	}

	/**
	 * Any failure, such as a missing file, bad JSON or an absent key, returns false. Fields
	 * assigned before the failing key keep their loaded values.
	 */
	private boolean load() {
		try {
			String dataStr = GameSpecific.loadFromLocalStorage("trcr_native_payments.json");
			JSONObject data = new JSONObject(dataStr);
			userPurchases = data.getJSONObject("userPurchases");
			purchaseList = data.getJSONArray("purchaseList");
			signatureList = data.getJSONArray("signatureList");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the three fields under the same keys that load reads, in one file.
	 */
	public boolean save() {
		try {
			JSONObject data = new JSONObject();
			data.put("userPurchases", userPurchases);
			data.put("purchaseList", purchaseList);
			data.put("signatureList", signatureList);
			GameSpecific.saveToLocalStorage("trcr_native_payments.json", data.toString());
			return true;
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
	}

	/**
	 * Records the token only while purchaseGranted is true, and saves right away so the grant
	 * survives a restart.
	 */
	private static void savePurchaseInfo(String token){
		try {
			if (purchaseGranted) {
				userPurchases.put(token, true);
				payments.save();
			}
		} catch (Exception e) {
			Analytics.logException(e);
		}
	}

	/**
	 * Delegates to Security.verifyPurchase with the embedded public key. Any exception counts as
	 * an invalid signature.
	 */
	private static boolean verifyValidSignature(String purchase, String signature) {
		try {
			String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnshxDBIg/lOh+zdnVlC2T2bzizZ82BFejEc6zc13b8wX+thWzAJ9bfgJBzvYatqx5RtQV8MhOHLx1RL9GpdJVEZ6BLrkAsBwgR1FcWsjbwOgmt7sPThERZ/aZqKmpGX5WTY1WoOobXAs5RIimevA6fHi27JLHfxRhPqStIxGBYydga+TPK8ASvhQw+Bd6/XuWWd6ABpZnpW3FQu0oSwI/LZKDsgiXVZqu6grtGg1Rrsz6hEX6NTavxJPqkwX8U4fcpwshnREI3RU6+vzi2hWk2kp37Sepjz7XKEnRQ8dGStHx8AbvgMfPRLe16XzO0nYTxSe8ytMawm5p03T9hy4KwIDAQAB";
			return Security.verifyPurchase(base64Key, purchase, signature);
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
	}

	/**
	 * Maps the Adjust state to a tracking code and a label, and statusExpected is true only for a
	 * passed state. The amount is the configured price of curPkgSku, the SKU from the latest
	 * startPurchase call.
	 */
	@Override
	public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
		boolean statusExpected = false;
		double purchaseCashAmount = getNumericPrice(curPkgSku);
		String verificationResult = "Purchase status : onVerificationFinished"+verificationInfo.getVerificationState()+" "+ verificationInfo.getStatusCode()+" "+ verificationInfo.getMessage()+" "+purchaseOrderId+" "+  getNumericPrice(curPkgSku);
		String tracking_code = "yv6mfm";
		if(verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed){
			statusExpected = true;
			tracking_code = "ulj8xp";
			verificationResult = "Passed";
		}else if(verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed){
			tracking_code = "ituq2y";
			verificationResult = "Failed";
		}else if(verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown){
			tracking_code = "mwf9zj";
			verificationResult = "Unknown";
		}else{
			verificationResult = "Not verified";
		}
		GameSpecific.sendPurchaseVerificationTracking(verificationResult+":"+purchaseOrderId+":"+purchaseCashAmount);
		Analytics.sendPurchaseVerificationEvents(tracking_code, statusExpected, purchaseCashAmount, currency);
	}

	/**
	 * Stores the purchase context and fails at once for names not in PACKAGES. The flow is
	 * launched on the UI thread from cached SkuDetails. purchaseBegin is logged right after
	 * scheduling, before the flow actually starts.
	 */
	public static void startPurchase(final String pkgName, final String pkgTypeS, final String puzzleName) {
		String logInfo = "Payment Attempting to purchase:"+ pkgName;
		pkgTypeStr = pkgTypeS;
		curPuzzle = puzzleName;
		curPkgSku = pkgName;

		Track.trackCounter("debug", "store_check", ""+pkgName, ""+pkgTypeS, "purchase_started", "", "", "1", "");
		try {
			JSONObject pkgJson = PACKAGES.get(pkgName);
			if (pkgJson == null){
				Track.trackCounter("debug", "store_check", ""+pkgName, "packageInfo_unavailable", "payment_fail", "", "", "1", "");
				handlePaymentFailCallback();
				return;
			}

			final int qty = pkgJson.getInt(QTY);
			final int pkgType = pkgJson.getInt(TYPE);		
			logInfo = "Payment Attempting to purchase:" + (qty) + "; " + pkgName;
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{
						// pkgTypeS "subscription" takes precedence. Otherwise a name containing
						// "piggy" sets the piggy flag, and every other purchase clears both flags.
						if(pkgTypeS.equals("subscription")){
							subscriptionPurchaseFlowStarted = true;
							piggyPurchaseFlowStarted = false;
						}else if(curPkgSku.contains("piggy")){
							piggyPurchaseFlowStarted = true;
							subscriptionPurchaseFlowStarted = false;
						} else {
							subscriptionPurchaseFlowStarted = false;
							piggyPurchaseFlowStarted = false;
						}
						SkuDetails productDetails = mSkuDetailsMap.get(pkgName);
						if(productDetails == null) {
							Track.trackCounter("debug", "store_check", ""+pkgTypeS, "skuDetails_unavailable", "payment_fail", "", "", "1", "");
							handlePaymentFailCallback();
							return;
						}
						f.a billingFlowParamsBuilder =
								f.b()
										.b(productDetails);

						f billingFlowParams = billingFlowParamsBuilder.a();
						billingClient.c(activity, billingFlowParams);

					}catch(Exception e){
						String failureInfo = "Payment Failure in purchase attempt"+e.toString();
						Analytics.logException(e);
					}
				}
			});

			Analytics.purchaseBegin(getNumericPrice(pkgName), currency, pkgName, ""+pkgType, pkgName);
		}catch(Exception e){
			Analytics.logException(e);
			logInfo = "Payment Failure in purchase attempt"+e.toString();
		}
	}

	/**
	 * Reports "piggy" as the purchase type when the piggy flow flag is set, otherwise an empty
	 * type.
	 */
	private static void handlePaymentFailCallback(){
		String logInfo = "";
		Track.trackCounter("debug", "store_check", "", ""+piggyPurchaseFlowStarted, "payment_fail", "", "", "1", "");
		String purchaseType = "";
		if(piggyPurchaseFlowStarted){
			purchaseType = "piggy";
		}

		GameSpecific.handlePurchaseFailCallback(purchaseType);
	}
}
