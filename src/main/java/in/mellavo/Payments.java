/*
 * Runs Google Play in-app billing for a fixed catalog of game packages and reports grants and
 * failures back to the JavaScript side through Util.sendJSCallBack. A single shared instance is
 * built by get(): the constructor parses the catalog into PACKAGES and PACKAGES_LOCALE and starts
 * billing setup asynchronously, then load() restores saved state. After setup, SKU details fill in
 * regional prices, and consumeItem drives a loop: a pending purchase is granted through
 * consumeFinish, or else inventory is queried, one owned item is consumed, and the consume
 * callback grants it and starts the loop again. Static flags purchaseComplete and purchaseGranted
 * are shared across these callbacks. Granted purchase tokens are kept in userPurchases so a token
 * is granted at most once.
 */
package in.mellavo;

import android.app.Activity;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;

public class Payments implements OnADJPVerificationFinished {

	/**
	 * Prepended to every catalog suffix to form the full store SKU, so "dotd_5" becomes
	 * "in.mellavo.tripcross.dotd_5".
	 */
	private static final String PACKAGE_PREFIX = "in.mellavo.tripcross.";
	private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
	public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";
	static final String
		NAME = "name",
		TYPE = "type",
		QTY = "qty",
		PRICE_NUMERIC = "priceNumeric",
		REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric",
		PRICE = "price",
		VARIANT = "variant"
	;
	public static final int Coin = 1;


	private static Payments payments;
	private static Activity activity;

	private static String pkgTypeStr = "", curPuzzle = "";
	/**
	 * purchaseComplete and purchaseGranted are set by the purchase and consume callbacks;
	 * attemptConsumeItem schedules a retry only while a purchase is complete but not yet granted.
	 */
	private static boolean
				purchaseGranted = true, 
				purchaseComplete = false
			;
	public static boolean billingSetupOk = false, didQueryInventoryFinish = false;
	private static final int BUY_REQ_CODE = 10001;
	/**
	 * Maps each granted purchase token to true; consumeFinish checks it before granting, so a
	 * replayed token is tracked as an error instead of being granted twice.
	 */
	private static JSONObject userPurchases		= new JSONObject();
	/**
	 * Queue of purchase JSON strings still waiting to be granted; consumeItem always takes index 0
	 * first, and save persists it together with userPurchases.
	 */
	private static JSONArray purchasesToGrant	= new JSONArray();
	private static String purchaseOrderId = "", curPkgSku = "";

	/**
	 * PACKAGES keeps the catalog's USD values for analytics and quantity lookups, while
	 * PACKAGES_LOCALE starts as a copy and is overwritten with store-reported regional prices.
	 */
	public final static HashMap<String, JSONObject> 
		PACKAGES 		  	= new HashMap<String, JSONObject>(),
		PACKAGES_LOCALE		= new HashMap<String, JSONObject>()
		;
	
	/**
	 * localCurrency ends up holding the currency code of the last SKU processed by
	 * mReceivedSKUListener, and covertToRegionalCurrency formats with it.
	 */
	public static String currency = "USD", localCurrency = "USD";

	// sku suffix : variant : type : qty : price : currency symbol
	static final String[] pkgInfo = 
		{
			// spins
			"spins_50:0:2:50:1.99:$",
			"spins_30:1:2:30:1.99:$",
			// dots of doom
			"dotd_2:0:10:1:1.99:$", 
			"dotd_5:0:10:1:4.99:$",
			"dotd_10:0:10:1:9.99:$",
			"dotd_20:0:10:1:19.99:$",
			"dotd_40:0:10:1:39.99:$",
			"dotd_50:0:10:1:49.99:$",
			"dotd_100:0:10:1:99.99:$",
			// bundle
			"bundle_2:0:11:1:1.99:$", 
			"bundle_5:0:11:1:4.99:$",
			"bundle_10:0:11:1:9.99:$",
			"bundle_20:0:11:1:19.99:$",
			"bundle_40:0:11:1:39.99:$",
			"bundle_50:0:11:1:49.99:$",
			"bundle_100:0:11:1:99.99:$",
			// coins
			"coin_2:0:12:1:1.99:$", 
			"coin_5:0:12:1:4.99:$",
			"coin_10:0:12:1:9.99:$",
			"coin_20:0:12:1:19.99:$",
			"coin_40:0:12:1:39.99:$",
			"coin_50:0:12:1:49.99:$",
			"coin_100:0:12:1:99.99:$",
			// piggy
			"piggy_regular:0:15:1:0.99:$", 
			"piggy_bronze:0:15:1:3.99:$", 
			"piggy_silver:0:15:1:7.99:$", 
			"piggy_gold:0:15:1:14.99:$", 
			"piggy_crystal:0:15:1:29.99:$", 
			"piggy_emerald:0:15:1:49.99:$", 
			// bubble pop
			"pspn_bubblepop:0:13:250:1.99:$", 
			// no ads
			"noads_10:0:14:1:9.99:$",
		};
	
	public boolean purchaseSuccess = false;
	
	public IabHelper mHelper;
	
	/**
	 * Private so instances come only from get(); setActivity must run first, because the activity
	 * is handed to IabHelper here.
	 */
	private Payments() 
	{
		try { // load package info
			for(int i = 0; i < pkgInfo.length; i++)
			{
				// Example: "dotd_5:0:10:1:4.99:$" splits into six fields and yields type 10, qty
				// 1, priceNumeric 4.99, price "$ 4.99" and variant 0 under the key
				// "in.mellavo.tripcross.dotd_5".
				String[] arr = pkgInfo[i].split(":");
				
				JSONObject pkgInfo = new JSONObject();
				String variant, type, qty, priceVal, symbol, sku;
				variant	= arr[1]; 
				type	= arr[2];
				qty 	= arr[3];
				priceVal = arr[4];
				symbol = arr[5];
				
				sku = PACKAGE_PREFIX + arr[0];
				
				pkgInfo.put(NAME, 			sku);
				pkgInfo.put(TYPE, 			Integer.parseInt(type)); 
				pkgInfo.put(QTY, 			Integer.parseInt(qty)); 
				pkgInfo.put(PRICE_NUMERIC, 	Float.parseFloat(priceVal));
				// The regional price starts equal to the catalog price and is replaced only if the
				// SKU details query succeeds.
				pkgInfo.put(REGIONAL_PRICE_NUMERIC, 	Float.parseFloat(priceVal));
				pkgInfo.put(PRICE, 			symbol + " " + priceVal);
				pkgInfo.put(VARIANT, 		Integer.parseInt(variant));

				PACKAGES.put(sku, pkgInfo);
				// Copied through a JSON string so that editing the locale entry later does not
				// change the PACKAGES entry.
				PACKAGES_LOCALE.put(sku, new JSONObject(pkgInfo.toString()));
			}
		} 
		catch(Exception e)
		{
			Analytics.logException(e);
		}					
		try {
			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			mHelper = new IabHelper(activity, base64EncodedPublicKey);
			// Start setup. This is asynchronous and the specified listener will be called once setup completes.

			mHelper.startSetup(new
				IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							String str = "In-app Billing setup failed: " + result;
						} else {
							final ArrayList<String> skuList = new ArrayList<String>();
							for(String key: PACKAGES.keySet()) {
								skuList.add(key);		
								String str = "Sku list:" + key;
							}
							// IAB is set up; query SKU details, then consume pending items.
							billingSetupOk = true;
							// Passing true asks for SKU details, which feed regional prices
							// through mReceivedSKUListener; consumeItem then starts granting any
							// purchases left pending from earlier sessions.
							mHelper.queryInventoryAsync(true, skuList, mReceivedSKUListener);
							consumeItem();
						}
					}
			});
		} catch(Exception e)
		{
			Analytics.logException(e);
		}
	}
	
	private void attemptConsumeItem()
	{
		// The retry fires once after 2000 ms and goes back to the UI thread before calling
		// consumeItem; the flags are checked only when scheduling, not again when the timer fires.
		if(purchaseComplete && !purchaseGranted)
		{
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try{
						activity.runOnUiThread(new Runnable() {
							public void run() {
								consumeItem();
							}});
					}
					catch(Exception e) {
						Analytics.logException(e);
					}
				}
			}, 2000);
		} else {
			String str = "Unable to schedule " + purchaseComplete + "," + purchaseGranted;
		}
		
	}

	/**
	 * Synchronized with consumeItem because it is reached both from consumeItem and from the
	 * consume callback, and both work on purchasesToGrant and the grant flags.
	 */
	private synchronized void consumeFinish(String sku, Purchase purchase)
	{
		String str = "Purchased and consumed sku:" + sku;

		try {
			// Marked granted first, so a throw from the JS callback below can set it back to
			// false, which keeps the token out of userPurchases.
			purchaseGranted = true;
			purchaseComplete = false;   

			// Grant purchase.
			String token = purchase.getToken();
			str = "Token for purchase:" + token;
			boolean containsToken = userPurchases.has(token);

			if (containsToken)
			{
				Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "granted", curPuzzle, "1", "");
			}
			else
			{
				try
				{
					if(!containsToken)
					{
						JSONObject jData = new JSONObject();
						jData.put(NAME, sku);
						jData.put("token", token);			

						Util.sendJSCallBack(CALLBACK_FUNCTION, jData.toString());
					}
					else
						Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, "");
					Analytics.syncFabricEvent("purchase", "granted");
					str = "native callback for cash grant:" + sku + ";" + token;
				}
				catch(Exception e)
				{
					Analytics.logException(e);
					purchaseGranted = false;
					Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "", curPuzzle, "1", "");
				}
				consumeFinishTracking(sku, purchase, true);
			}

			// Drops the entry consumeItem just took: with -1 the whole queue is cleared; with one
			// entry the new array stays empty, which equals removing index 0; with three entries
			// and index 0, entries 1 and 2 are kept.
			if(curPurchaseIndex == -1)
				purchasesToGrant = new JSONArray();
			else
			{                                                 
				JSONArray newPurchasesToGrant = new JSONArray();
				final int len = purchasesToGrant.length();                        
				if(len > 1)
					for(int i = 0; i < len; i++)
					{					
						if(i != curPurchaseIndex)
							newPurchasesToGrant.put(purchasesToGrant.get(i));					
					}								
				purchasesToGrant = newPurchasesToGrant;          
				curPurchaseIndex = -1;
			}   

			// The token is recorded and saved only after a grant that did not throw, so a failed
			// grant is not marked as done.
			if(purchaseGranted)
			{
				userPurchases.put(token, true);			
				payments.save();
			}

			// Attempt to consume one more item, if there are items.
			consumeItem();
		} catch (Exception e) {			
			Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error_save", e.toString(), curPuzzle, "1", "");
			str = "Failure in purchase grant:" + e.toString();
		}		
	}
	
	
	private void consumeFinishTracking(String sku, Purchase purchase, boolean granted)
	{
		if(granted)
			Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), sku, "", curPuzzle, "1", "");
		else
			Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
	}
	
	/**
	 * Keeps the type label and puzzle name in statics so later callbacks can attach them to
	 * tracking, and curPkgSku so verification results can look up the price.
	 */
	public static void startPurchase(final String pkgSku, String pkgTypeStr, String curPuzzle) {
		Payments.pkgTypeStr = pkgTypeStr;
		Payments.curPuzzle = curPuzzle;
		curPkgSku = pkgSku;
		try {
			// An unknown SKU gives a null package, so getInt throws and the exception is only
			// logged; no purchase flow starts.
			JSONObject pkg = PACKAGES.get(pkgSku);
			final int quantityVal = pkg.getInt(QTY);
			int type = pkg.getInt(TYPE);
			String str = "Attempting to purchase:" + quantityVal + "; " + pkgSku;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Launched on the UI thread; the result arrives in
						// mPurchaseFinishedListener, and the developer payload comes from
						// User.getPurchaseToken for this quantity.
						payments.mHelper.launchPurchaseFlow(activity, pkgSku, Payments.BUY_REQ_CODE, payments.mPurchaseFinishedListener, User.getPurchaseToken(quantityVal));
					} catch(Exception e) {
						Analytics.logException(e);
					}
				}
			});

			Analytics.purchaseBegin(getNumericPrice(pkgSku), currency, pkgSku, type+"", pkgSku);

		} catch(Exception e)
		{
			Analytics.logException(e);
		}				            
	}
	
	/**
	 * On failure it notifies JS and returns; for response 7 it first sets the flags and starts
	 * consumeItem so the owned item can be consumed and granted.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)  {
			String str = "Purchase result:" + result + ";" + result.isFailure();            

			if (result.isFailure())
			{
				// 7: item already owned
				if(result.getResponse() == 7)
				{
					purchaseComplete = true;
					purchaseGranted = false;
					consumeItem();
				}
				str = "Purchase failed" + purchase;
				Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" +result.getResponse(), "", curPuzzle, "1", "");
				Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, "");
				return;
			}else {
				purchaseComplete = true;
				purchaseGranted = false;
				String sku = "", orderId = "", jsonStr = "", signature = "";
				if (purchase != null) {
					sku = purchase.getSku(); 
					orderId = purchase.getOrderId();
					jsonStr = purchase.getOriginalJson();
					signature = purchase.getSignature();
				}

				// getQty returns 0 for a null or unknown SKU, so an unrecognised product is
				// tracked as a failure and is not consumed here.
				if(getQty(sku) == 0) {
					Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "", "", curPuzzle, "1", "");
				}
				else {
					Track.trackCounter("store", pkgTypeStr, "purchase", "success", "", "", curPuzzle, "1", "");
					purchaseSuccess = true;
					Analytics.syncFabricEvent("purchase", "success");
					Analytics.purchase(result.isSuccess(), getNumericPrice(sku), currency, sku, "" + getPkgType(sku), sku, orderId, jsonStr, signature);
					consumeItem();
				}
			}		
		}
	};
	
	/**
	 * Returns 0 when the SKU is not in PACKAGES or its price cannot be read, so analytics receives
	 * 0 instead of an exception.
	 */
	private static float getNumericPrice(final String pkgSku)
	{
		JSONObject pkg = PACKAGES.get(pkgSku);
		if(pkg != null)
			try 
			{
				return (float) pkg.getDouble(PRICE_NUMERIC);
			} 
			catch (Exception e) {
				Analytics.logException(e);
				return 0;
			}
		else
			return 0;
	}
	
	private static int getQty(final String pkgSku)
	{
		JSONObject pkg = PACKAGES.get(pkgSku);
		if(pkg != null)
			try 
			{
				return pkg.getInt(QTY);
			} 
			catch (Exception e) {
				Analytics.logException(e);
				return 0;
			}	
		return 0;
	}
	
	
	/**
	 * Index of the queue entry being granted, or -1 when the grant came from a fresh consume and
	 * no queue entry is involved.
	 */
	private int curPurchaseIndex = -1;
	
	/**
	 * Does nothing until billing setup has succeeded. Handles one item per call: a queued purchase
	 * if any, else an inventory query whose listener consumes one owned item.
	 */
	public synchronized void consumeItem()                
	{
		if(!billingSetupOk)
			return;                		                
		String str = "Attempting to consume item:" + Util.getCurrentTimestampMs();
		if(purchasesToGrant.length() > 0)
		{
            curPurchaseIndex = 0;
			try {
				// If the first entry cannot be parsed, the exception is logged and control falls
				// through to the inventory query, while curPurchaseIndex stays 0.
				Purchase pendingPurchase = Purchase.getObjFromJson(purchasesToGrant.getString(0));
				str = "Purchase data after parsing:" + pendingPurchase;
				verifyFromServer(pendingPurchase); // will call consumeFinish with correct valid variables
				return;
			} catch(Exception e)
			{
				Analytics.logException(e);
			}
		}
		try {
			//Here Inventory query Listener callback is made
			mHelper.queryInventoryAsync(mReceivedInventoryListener);
		} catch (Exception e) {
			Analytics.logException(e);
			str = "Failed to consume item:" + e.getMessage();
		}		
		str = "Consume item method done:" + Util.getCurrentTimestampMs();
	}
	
	private void verifyFromServer(final Purchase purchase)
	{
		// No server verification; the purchase is always granted
		consumeFinish(purchase.getSku(), purchase);
	}
	
	/**
	 * Writes both maps as one JSON object to local storage; returns false only if building or
	 * saving that object throws.
	 */
	public boolean save() {
		try {
			JSONObject savePurchases = new JSONObject();
			savePurchases.put("userPurchases", userPurchases);
			savePurchases.put("purchasesToGrant", purchasesToGrant);
			
			GameSpecific.saveToLocalStorage("trcr_native_payments.json", savePurchases.toString());
			
		} catch (Exception e) {
			Analytics.logException(e);
			return false;
		}
		return true;
	}

	public static void setActivity(Activity a) {
		activity = a;
	}

	/**
	 * Lazily creates the single shared instance and restores saved state right after the
	 * constructor has started billing setup.
	 */
	public static Payments get() {
		if(payments == null)
		{
			payments = new Payments();
			payments.load();
		}
		return payments;
	} 

	/**
	 * A missing or unparsable file leaves the empty defaults in place and returns false.
	 */
	private boolean load() {
		try {
			String fileContent = GameSpecific.loadFromLocalStorage("trcr_native_payments.json");
			JSONObject jsonPurchases = new JSONObject(fileContent);
			userPurchases		= jsonPurchases.getJSONObject("userPurchases");
			purchasesToGrant 	= jsonPurchases.getJSONArray("purchasesToGrant");
		} catch(Exception e) {
			return false;
		}		
		return true;
	}


	/**
	 * Consumes at most one purchase per query: the first package whose purchase state is 0 is sent
	 * to consumeAsync and the loop returns, and the rest wait for the next consumeItem round.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener
		= new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {                                             
				String str = "On query inventory finished:" + result + ";" + result.isFailure() + ";" + inventory;                                            
				if (result.isFailure()) {
					Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
					// A failed query schedules a retry only when a purchase is complete but not
					// yet granted.
					attemptConsumeItem();
					return;
				}
				boolean consumed = false;
                for(String key : PACKAGES.keySet() )
                {                                
                    int pkgQty = getQty(key);
                    Purchase purchase = inventory.getPurchase(key);
                    if(purchase != null)
                    {
                        str = "Purchase state:" + purchase.getPurchaseState();
                        if(purchase.getPurchaseState() == 0 )
                        // 0 = purchased
                        {
                            Track.trackCounter("debug", "inventory", "consume", "" + pkgQty, "", "", curPuzzle, "1", "");
                            str = "Attempting to consume asynchronously:" + purchase.getSku();
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            consumed = true;                                        
                            return;
                        }
                    }
                } 
			}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedSKUListener
		= new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {                                                                             
				String str = "On query (sku) inventory finished:" + result + ";" + result.isFailure() + ";" + inventory;             
				if(result.isFailure()) {
					Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
					return;
				}
				str = "(sku)" + inventory.toString();
				
				Iterator<String> iter = PACKAGES_LOCALE.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject pkg;
					try {
						pkg = PACKAGES_LOCALE.get(key);
						// Price micros are divided by one million, so 1990000 micros becomes 1.99.
						float fval = inventory.getSkuDetails(key).getPriceAmountMicros().longValue() / 1000000f;
						String skuDet = inventory.getSkuDetails(key).getPrice();
						BigDecimal rp = new BigDecimal(fval);
						// Normalises the store's price text to the rupee sign and replaces
						// non-breaking spaces with plain spaces before it is shown.
						skuDet = skuDet.replace("Rs.", "₹").replace("\u00A0", " ");
						pkg.put(PRICE, skuDet);
						pkg.put(REGIONAL_PRICE_NUMERIC, rp.floatValue());
						localCurrency = inventory.getSkuDetails(key).getPriceCurrencyCode();
						
						PACKAGES_LOCALE.put(key, pkg);
					}
					catch(Exception e) {
						Analytics.logException(e);
					}				
				}
				// getLocaleInfo returns an empty string until this flag is set, so JS gets prices
				// only after the regional update pass.
				didQueryInventoryFinish = true;
			}
	};


	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
		= new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				int errorCode = result.getResponse();
				String str = "Purchase consume res:" + errorCode;
				// On success the purchase is also submitted to AdjustPurchase for verification;
				// its result arrives in onVerificationFinished on the shared instance.
				if (result.isSuccess()) {
					try {
						purchaseOrderId = purchase.getOrderId();
						AdjustPurchase.verifyPurchase(purchase.getSku(), purchase.getToken(), purchase.getDeveloperPayload(), Payments.get());
					} catch (Exception e) {
						Analytics.logException(e);
					}
				}
				// 0: OK
				if(errorCode == 0)                                                                             
				{
					// Grants straight away without waiting for the verification result;
					// consumeFinish then continues the consume loop.
					verifyFromServer(purchase);
					String sku = "", orderId = "", jsonStr = "", signature = "";
					if (purchase != null) {
						sku = purchase.getSku(); 
						orderId = purchase.getOrderId();
						jsonStr = purchase.getOriginalJson();
						signature = purchase.getSignature();
					}
				}                                
				else
				{					
					attemptConsumeItem();
					Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
					str = "Failure in consuming product:" + result.getResponse() + "; " + result.getMessage();
				}
			}
	};


	/**
	 * Each record has the form shortName:type:qty:price:usdPrice:variant:regionalPrice followed by
	 * ";", and all records are joined into one string.
	 */
	public static String getLocaleInfo() {
		if (!Payments.didQueryInventoryFinish) {
			return "";
		}
		String retStr = "";
		JSONObject pkg;
		try {
			for(String key : PACKAGES_LOCALE.keySet()) { // shortname, 24 due to prefix
				pkg = PACKAGES_LOCALE.get(key);
				String shortName = key.substring(24, key.length());
				int ptype = pkg.getInt(TYPE);
				int qty = pkg.getInt(QTY);
				float count = (float) pkg.getDouble(PRICE_NUMERIC);
				float regionCount = (float) pkg.getDouble(REGIONAL_PRICE_NUMERIC);
				int variant = pkg.getInt(VARIANT);
				retStr += shortName + ":" + ptype + ":" + qty + ":"+ pkg.getString(PRICE) + ":" + count + ":" + variant + ":" + regionCount + ";";
			}
		} 
		catch(Exception e)
		{
			Analytics.logException(e);
		}
		return retStr;
	}
	
	
	public static int getPkgType(final String pkgSku)
	{
		JSONObject pkg = PACKAGES.get(pkgSku);
		if(pkg != null)
			try 
			{
				return pkg.getInt(TYPE);
			} 
			catch (Exception e) {
				Analytics.logException(e);
				return 0;
			}	
		return 0;		
	}
	
	/**
	 * Formats with the default locale's number style but the store currency; Currency.getInstance
	 * throws IllegalArgumentException for an unrecognised code.
	 */
	public static String covertToRegionalCurrency(float cost) {
		Currency currency = Currency.getInstance(localCurrency);
		NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(currency);
		return format.format(cost);
	}
	
	public static String covertToUSCurrency(float cost) {
		return NumberFormat.getCurrencyInstance(Locale.US).format(cost);
	}
	/**
	 * Runs only once the instance exists, billing is set up and the JS side has finished
	 * initialising, and hops to the UI thread like the other consume paths.
	 */
	public static void tryToConsume() {
		if(payments != null && Payments.billingSetupOk && Util.initJSComplete) {
			activity.runOnUiThread(() -> {
				payments.consumeItem();
			});
		}
	}

	@Override
	public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
		float price = getNumericPrice(curPkgSku);
		String purchaseVerifyStatus = "";
		if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStatePassed) { // purchase is verified
			purchaseVerifyStatus = "Passed";
		} else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateFailed) { // purchase verification is failed
			purchaseVerifyStatus = "Failed";
		} else if (verificationInfo.getVerificationState() == ADJPVerificationState.ADJPVerificationStateUnknown) { // purchase verification was unsuccessful with unknown error 
			purchaseVerifyStatus = "Unknown";
		} 
		else { // purchase verification is not verified
			purchaseVerifyStatus = "Not verified";
		}
		Util.sendJSCallBack("paymentsObj.sendPurchaseVerificationTracking", purchaseVerifyStatus + ":" + purchaseOrderId + ":" + price + "");
	}
}
