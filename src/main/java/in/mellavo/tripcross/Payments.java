/*
 * Sells the game's in-app packages through the IabHelper billing wrapper and hands each consumed
 * purchase to the script layer through a JS callback. Rows parsed from pkgInfo fill a fixed
 * catalogue and a copy whose display prices are replaced by store prices once billing setup
 * succeeds. A purchase goes from startPurchase to the purchase-finished listener and then to
 * consumeItem. consumeItem either replays a stored pending purchase or queries the inventory and
 * consumes one owned item; each consume reaches consumeFinish, which grants it, records its token
 * and calls consumeItem again. The static flags purchaseComplete and purchaseGranted decide
 * whether a failed query or consume is retried on a two-second timer, and setActivity must run
 * before get().
 */
package in.mellavo.tripcross;

import android.app.Activity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;

public class Payments {

    /**
     * Request code passed to launchPurchaseFlow so the activity result of this purchase can be
     * matched to the billing flow.
     */
    private static final int BUY_REQ_CODE = 10001;
    /**
     * Lazily created singleton returned by get(); startPurchase and consumeFinish reach instance
     * members through it, so get() must have run before either is used.
     */
    private static Payments payments = null;
    /**
     * Set only inside the successful setup callback; consumeItem returns early while it is false,
     * so nothing is consumed before setup finishes.
     */
    public static boolean billingSetupOk = false;
    /**
     * Together with purchaseGranted this gates attemptConsumeItem: a retry is scheduled only while
     * a purchase is complete but not yet granted.
     */
    private static boolean purchaseComplete = false;
    /**
     * Starts true so no retry is scheduled before any purchase; consumeFinish sets it true again
     * once a grant goes out, which ends the retry loop.
     */
    private static boolean purchaseGranted = true;
    public boolean purchaseSuccess = false;

    /**
     * curPuzzle and pkgTypeStr hold the context of the latest startPurchase and are attached to
     * every tracking counter until the next purchase starts.
     */
    private static String curPuzzle = "";

    /**
     * Currency code sent to Analytics; the constructor's local currency variable shadows it, so
     * this keeps "USD" whatever symbols pkgInfo holds.
     */
    public static String currency = "USD";

    /**
     * Maps each purchase token already granted to true; consumeFinish checks it so one token is
     * not granted twice, and save() persists it.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * Queue of purchase JSON strings awaiting a grant, read from local storage by load();
     * consumeItem handles its first entry before querying the store.
     */
    private static JSONArray purchasesToGrant = new JSONArray();

    /**
     * Keyed by full store SKU (prefix plus table name); the getters below read it and return 0 for
     * a SKU that is not in it.
     */
    public static final HashMap<String, JSONObject> PACKAGES = new HashMap<String, JSONObject>();
    public static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<String, JSONObject>(); // List of packages to show user with locale specific price
    /**
     * Prepended to each table name to form the store SKU and stripped again by getLocaleInfo.
     */
    private static final String PACKAGE_PREFIX = "in.mellavo.tripcross.";
    private static String pkgTypeStr = "";

    static final String NAME = "name";
    static final String PRICE = "price";
    static final String PRICE_NUMERIC = "priceNumeric";
    static final String TYPE = "type";
    static final String QTY = "qty";
    static final String VARIANT = "variant";
    /**
     * grantItem receives a JSON object with the SKU and token; purchaseFailed receives an empty
     * string.
     */
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
    public static final String PURCHASE_FAIL_CALLBACK_FUNCTION = "paymentsObj.purchaseFailed";
    private static final String TOKEN = "token";

    /**
     * Matches the type field of the coins_ rows, which carry type 1.
     */
    public static final int Coin = 1;

    // Format: name:variant:type:qty:price:currencySymbol
    static final String[] pkgInfo = new String[]{
            "coins_250:0:1:250:1.99:$",
            "coins_800:0:1:800:4.99:$",
            "coins_1800:0:1:1800:9.99:$",
            "coins_4000:0:1:4000:19.99:$",
            "coins_10000:0:1:10000:39.99:$",

            "coins_420:1:1:420:1.99:$",
            "coins_1340:1:1:1340:4.99:$",
            "coins_2940:1:1:2940:9.99:$",
            "coins_6240:1:1:6240:19.99:$",
            "coins_13440:1:1:13440:39.99:$",

            "spins_50:0:2:50:1.99:$",
            "spins_20:1:2:20:1.99:$",

            "noads_1:0:3:1:1.99:$",
            "noads_2:0:3:1:1.99:$",

            "hints_250:0:4:250:1.99:$",
            "hints_800:0:4:800:4.99:$",
            "hints_1800:0:4:1800:9.99:$",
            "hints_4000:0:4:4000:19.99:$",
            "hints_10000:0:4:10000:39.99:$",

            "hints_420:1:4:420:1.99:$",
            "hints_1340:1:4:1340:4.99:$",
            "hints_2940:1:4:2940:9.99:$",
            "hints_6240:1:4:6240:19.99:$",
            "hints_13440:1:4:13440:39.99:$",

            "hints1_250:2:4:250:1.99:$",
            "hints1_800:2:4:800:4.99:$",
            "hints_1600:2:4:1600:9.99:$",
            "hints_3600:2:4:3600:19.99:$",
            "hints_9000:2:4:9000:39.99:$",

            "dotd_2:0:10:1:1.99:$",
            "dotd_5:0:10:1:4.99:$",
            "dotd_10:0:10:1:9.99:$",
            "dotd_20:0:10:1:19.99:$",
            "dotd_40:0:10:1:39.99:$",
            "dotd_50:0:10:1:49.99:$",
            "dotd_100:0:10:1:99.99:$",

            "bundle_2:0:11:1:1.99:$",
            "bundle_5:0:11:1:4.99:$",
            "bundle_10:0:11:1:9.99:$",
            "bundle_20:0:11:1:19.99:$",
            "bundle_40:0:11:1:39.99:$",
            "bundle_50:0:11:1:49.99:$",
            "bundle_100:0:11:1:99.99:$",

            "coin_2:0:12:1:1.99:$",
            "coin_5:0:12:1:4.99:$",
            "coin_10:0:12:1:9.99:$",
            "coin_20:0:12:1:19.99:$",
            "coin_40:0:12:1:39.99:$",
            "coin_50:0:12:1:49.99:$",
            "coin_100:0:12:1:99.99:$",
    };


    /**
     * Each row is split on ':' into six fields, e.g. "coins_250:0:1:250:1.99:$" gives name
     * in.mellavo.tripcross.coins_250, variant 0, type 1, qty 250, priceNumeric 1.99 and display
     * price "$ 1.99". One try wraps the whole loop, so a malformed row stops parsing and later
     * rows are never added; a repeated name would replace the earlier entry in both maps.
     */
    private Payments() {
        try {
            for(int i=0; i<pkgInfo.length; i++) {
                String[] info = pkgInfo[i].split(":");
                JSONObject pkgJson = new JSONObject();
                String variant = info[1];
                String type = info[2];
                String qty = info[3];
                String price = info[4];
                String currency = info[5];
                String pkgName = PACKAGE_PREFIX + info[0];
                pkgJson.put(NAME, pkgName); // As per name from app store
                pkgJson.put(TYPE, Integer.parseInt(type));
                pkgJson.put(QTY, Integer.parseInt(qty));

                pkgJson.put(PRICE_NUMERIC, Float.parseFloat(price));
                pkgJson.put(PRICE, currency + " " + price);

                pkgJson.put(VARIANT, Integer.parseInt(variant));

                PACKAGES.put(pkgName, pkgJson);

                // Keeping a separate copy means the store price written by mReceivedSKUListener
                // changes only PACKAGES_LOCALE, while PACKAGES keeps the table price used for
                // analytics.
                PACKAGES_LOCALE.put(pkgName, new JSONObject(pkgJson.toString())); // Create a deep clone
            }
        } catch(Exception e) {
            Log.i("TripCross", "Exception with pkg declaration");
            Crashlytics.logException(e);
        }
        try {
            // Reads the static activity, so setActivity must be called before get() creates the
            // instance; setup completes asynchronously through the listener below.
            mHelper = new IabHelper(activity, "YOUR_BILLING_PUBLIC_KEY");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("TripCross", "In-app Billing setup failed: " + result);
                    } else {
                        Log.d("TripCross", "In-app Billing is set up OK");
                        ArrayList<String> skuList = new ArrayList<String> ();

                        // Every catalogue SKU is queried so that mReceivedSKUListener gets store
                        // details for all packages.
                        for(String sku: PACKAGES.keySet()) {
                            skuList.add(sku);
                            Log.i("TripCross", "Sku list:" + sku);
                        }
                        // Set before consumeItem is called so that its guard lets the consume run.
                        billingSetupOk = true;
                        mHelper.queryInventoryAsync(true, skuList, mReceivedSKUListener); // True indicates request to fetch packages also
                        // Runs at each setup so a purchase bought but not granted in an earlier
                        // session is replayed or consumed now.
                        consumeItem(); // Try to consume an item if not done last time
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    // Serialize the packages with their locale specific prices
    public static String getLocaleInfo() {
        Log.i("TripCross", "Getting pricing locale info");
        String res = "";
        try {
            // Each package becomes name:type:qty:price:priceNumeric:variant; with the prefix
            // stripped, e.g. "coins_250:1:250:$ 1.99:1.99:0;" before store prices arrive. The
            // field order differs from pkgInfo, and HashMap iteration order is unspecified, so
            // packages come out in no fixed order.
            for (String pkg : PACKAGES_LOCALE.keySet()) {
                JSONObject pkgJson = PACKAGES_LOCALE.get(pkg);
                String pkgName = pkg.substring(PACKAGE_PREFIX.length(), pkg.length());
                int pkgType = pkgJson.getInt(TYPE);
                int qty = pkgJson.getInt(QTY);
                float priceNumeric = (float) pkgJson.getDouble(PRICE_NUMERIC);
                String price = pkgJson.getString(PRICE);
                int variant = pkgJson.getInt(VARIANT);
                res += pkgName + ":" + pkgType + ":" + qty + ":" + price + ":" + priceNumeric + ":" + variant + ";";
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("TripCross", "Exception while getting locale info");
        }
        // On an exception the string built up to that point is returned, so the result can hold
        // only some packages.
        return res;
    }

    /**
     * Creates the instance, which starts billing setup, and then loads stored state; the check is
     * not synchronized.
     */
    public static Payments get() throws Exception{
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }


    /**
     * A missing or malformed stored value makes the parse throw, so false is returned and both
     * structures keep their empty initial values.
     */
    private  boolean load() {
        try {
            String paymentsData = Cocos2dxLocalStorage.getItem("trcr_native_payments.json");
            JSONObject paymentsInfo = new JSONObject(paymentsData);
            userPurchases = paymentsInfo.getJSONObject("userPurchases");
            purchasesToGrant = paymentsInfo.getJSONArray("purchasesToGrant");
            return true;
        } catch(Exception e) {
            Log.i("TripCross", "No data for payments yet.");
            return false;
        }
    }

    /**
     * Writes both structures as one JSON object under the key load() reads; consumeFinish calls it
     * after recording a granted token.
     */
    public  boolean save() {
        try {
            JSONObject paymentsInfo = new JSONObject();
            paymentsInfo.put("userPurchases", userPurchases);
            paymentsInfo.put("purchasesToGrant", purchasesToGrant);

            Cocos2dxLocalStorage.setItem("trcr_native_payments.json", paymentsInfo.toString());
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return false;
        }
    }

    public IabHelper mHelper;

    private static Activity activity;

    public static void setActivity(Activity activ) {
        activity = activ;
    }

    /**
     * getPkgType, getNumericPrice and getQty each read one field from PACKAGES and return 0 for an
     * unknown SKU or a failed read.
     */
    public static int getPkgType(String pkgId) {
        JSONObject pkgInfo = PACKAGES.get(pkgId);
        int pkgType = 0;
        if (pkgInfo != null) {
            try {
                pkgType = pkgInfo.getInt(TYPE);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return pkgType;
    }

    private static float getNumericPrice(String pkgId) {
        JSONObject pkgInfo = PACKAGES.get(pkgId);
        float pkgPrice = 0.0f;
        if (pkgInfo != null) {
            try {
                pkgPrice = (float) pkgInfo.getDouble(PRICE_NUMERIC);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return pkgPrice;
    }

    /**
     * A result of 0 doubles as the unknown-package signal in the purchase-finished listener.
     */
    private static int getQty(String pkgId) {
        JSONObject pkgInfo = PACKAGES.get(pkgId);
        int itemQty = 0;
        if (pkgInfo != null) {
            try {
                itemQty = pkgInfo.getInt(QTY);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return itemQty;
    }
    
    /**
     * An unknown sku leaves pkgInfo null, so getInt throws, the failure is only logged and no
     * purchase flow starts.
     */
    public static void startPurchase(final String sku, final String pkgTypeS, final String curPuz) {
        pkgTypeStr = pkgTypeS;
        curPuzzle = curPuz;
        try {
            JSONObject pkgInfo = PACKAGES.get(sku);

            int qty = pkgInfo.getInt(QTY);
            int pkgType = pkgInfo.getInt(TYPE);

            final int quantityVal = qty; // Needed for token inside

            Log.i("TripCross", "Attempting to purchase:" + qty + "; " + sku);

            // The flow is launched on the UI thread with User.getPurchaseToken(qty) as its
            // payload; errors there happen after this method returns and are logged separately,
            // while purchaseBegin runs at once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        payments.mHelper.launchPurchaseFlow(activity, sku, BUY_REQ_CODE, payments.mPurchaseFinishedListener, User.getPurchaseToken(quantityVal));
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });

            Analytics.purchaseBegin(getNumericPrice(sku), currency, sku, pkgType+"", sku);

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("TripCross", "Failure in purchase attempt");
        }
    }

    /**
     * When purchase is null the SKU and order fields stay empty strings, so getQty returns 0 for
     * them.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("TripCross", "Purchase result:" + result + ";" + result.isFailure());

            String purchasedSku = "";
            String orderId = "";
            String origJson = "";
            String sig = "";

            if(purchase != null) {
                purchasedSku = purchase.getSku();
                orderId = purchase.getOrderId();
                origJson = purchase.getOriginalJson();
                sig = purchase.getSignature();
            }

            if (result.isFailure()) {
                // An owned but unconsumed item blocks a new purchase of that SKU, so the flags are
                // set as after a success and consumeItem consumes and grants it; the script layer
                // still gets the failure callback.
                boolean alreadyPurchased = result.getResponse() == 7; // Signifies that item is already purchased
                if(alreadyPurchased) {
                    purchaseComplete = true;
                    purchaseGranted = false; // As we need to schedule a message for consume item
                    consumeItem();
                }
                Log.i("TripCross", "Purchase failed" + purchase);
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.getResponse() + "", "", curPuzzle, "1", "" );
                Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, "");
            } else {
                // Marks a complete but ungranted purchase, so a failed consume keeps retrying
                // through attemptConsumeItem until consumeFinish grants it.
                purchaseComplete = true;
                purchaseGranted = false;

                int itemQty = getQty(purchasedSku);
                // A quantity of 0 means the SKU is not in PACKAGES; such a purchase is tracked as
                // failed and not consumed here.
                if (itemQty != 0) {
                    Track.trackCounter("store", pkgTypeStr, "purchase", "success", "", "", curPuzzle, "1", "");
                    purchaseSuccess = true;
                    Log.i("TripCross", "Purchase success callback rcvd.");
                    Analytics.syncFabricEvent("purchase", "success");

                    Analytics.purchase(result.isSuccess(), getNumericPrice(purchasedSku), currency, purchasedSku, getPkgType(purchasedSku)+"", purchasedSku, orderId, origJson, sig);
                    // The grant itself happens later, when the consume result reaches
                    // consumeFinish.
                    consumeItem(); // Now consume this item
                } else {
                    Log.i("TripCross", "Purchase failed");
                    Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "", "", curPuzzle, "1", "" );
                }
            }
        }
    };

    // Called when the sku details query is complete; updates the locale prices
    IabHelper.QueryInventoryFinishedListener mReceivedSKUListener = new IabHelper.QueryInventoryFinishedListener() {
        // Writes the store-formatted price into each locale entry; PRICE_NUMERIC keeps the table
        // value. The try is per SKU, so a SKU whose details are missing skips only that entry.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i("TripCross", "On query (sku) inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
            if(inventory != null) {
                Log.i("TripCross", "(sku) Inventory purchase is not null");
            }
            
            if (result.isFailure()) {
                Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                Log.i("TripCross", "Failure in querying (sku) inventory");
            } else {
                Log.i("TripCross", "(sku)" + inventory.toString());
                for (String sku : PACKAGES_LOCALE.keySet()) {
                    try {
                        JSONObject pkgInfo = PACKAGES_LOCALE.get(sku);
                        String price = inventory.getSkuDetails(sku).getPrice();
                        price = price.replace("Rs.", "\u20B9"); // Use the rupee sign
                        price = price.replace("\u00A0", " "); // Replacing NBSP
                        pkgInfo.put(PRICE, price);
                        PACKAGES_LOCALE.put(sku, pkgInfo);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        }
    };

    // Called when the inventory query is complete; consumes the first owned purchase
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On failure a retry is scheduled if a purchase awaits its grant. On success only the
        // first owned SKU in state 0 is consumed; its consume leads through consumeFinish back to
        // consumeItem and a fresh query, so owned items are drained one per round and the chain
        // stops when none is found.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i("TripCross", "On query inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
            if(inventory != null) {
                Log.i("TripCross", "Inventory purchase is not null");
            }
            
            if (result.isFailure()) {
                Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                Log.i("TripCross", "Failure in querying inventory");
                attemptConsumeItem();
                return;
            } else {
                boolean purchaseFound = false;
                for(String sku : PACKAGES.keySet()) {
                    int itemQty = getQty(sku);
                    Purchase purchase = inventory.getPurchase(sku);

                    if(purchase != null) {
                        Log.i("TripCross", "Purchase state:" + purchase.getPurchaseState());
                        // First we need to consume all consumable items in case the user has not received purchase
                        if(purchase.getPurchaseState() == 0) {
                            Track.trackCounter("debug", "inventory", "consume", itemQty+"", "", "", curPuzzle, "1", "");
                            Log.i("TripCross", "Attempting to consume asynchronously:" + purchase.getSku());
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            purchaseFound = true;
                            break;
                        }
                    }
                }
                if(purchaseFound) {
                    return; // Return now as when one purchase is done we will get a callback again
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Response 0 is the billing OK code, so the consumed purchase goes straight to the grant;
        // any other code schedules a retry when a purchase awaits its grant, and tracks the
        // failure.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            int resultSuc = result.getResponse();
            Log.i("TripCross", "Purchase consume res:" + resultSuc);
            if (resultSuc == 0) {

                verifyFromServer(purchase);

                String purchasedSku = "";
                String orderId = "";
                String origJson = "";
                String sig = "";

                if(purchase != null) {
                    purchasedSku = purchase.getSku();
                    orderId = purchase.getOrderId();
                    origJson = purchase.getOriginalJson();
                    sig = purchase.getSignature();
                }

            } else {
                attemptConsumeItem();
                Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
                Log.i("TripCross", "Failure in consuming product:" + result.getResponse() + "; " + result.getMessage());
            }
        }
    };

    /**
     * Synchronized on the instance, as is consumeFinish, which calls back into this method on the
     * same thread. A pending entry is granted first with curPurchaseIndex 0, so consumeFinish
     * removes it; with two queued entries, two passes empty the queue and the third call queries
     * the inventory.
     */
    public synchronized void consumeItem() {
        if(!billingSetupOk) {
            Log.i("TripCross", "Billing setup not ok when attempting to consume item.");
            return;
        }
        Log.i("TripCross", "Attempting to consume item:" + Util.getCurrentTimestampMs());
        if(purchasesToGrant.length() > 0) {
            Log.i("TripCross", "Attempting pending verification from server");
            curPurchaseIndex = 0;
            try {
                String purchaseStr = purchasesToGrant.getString(curPurchaseIndex);
                Purchase purchase = Purchase.getObjFromJson(purchaseStr);
                Log.i("TripCross", "Purchase data after parsing:" + purchase);
                verifyFromServer(purchase);
                return; // Returning as this may result in verify being called again
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        try {
            // Queries owned items without SKU details; the result reaches
            // mReceivedInventoryListener.
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("TripCross", "Failed to consume item:" + e.getMessage());
        }
        Log.i("TripCross", "Consume item method done:" + Util.getCurrentTimestampMs());
    }

    // In case the consume of inventory fails we will try to consume again till the user receives transaction
    private void attemptConsumeItem() {
        // After a successful purchase complete is true and granted false, so a failed consume is
        // retried every two seconds; once consumeFinish flips both flags, further calls only log.
        // Each call creates its own Timer.
        if(purchaseComplete && !purchaseGranted) {
            int delay = 2000;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("TripCross", "attempt consume item");
                        // The retry runs consumeItem on the UI thread rather than on the timer's
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                consumeItem();
                            }
                        });
                    } catch(Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, delay);
        } else {
            Log.d("TripCross", "Unable to schedule " + purchaseComplete + "," + purchaseGranted);
        }

    }

    // No server verification is done; the purchase is granted directly
    private void verifyFromServer(Purchase purchase) {
        consumeFinish(purchase.getSku(), purchase);
    }

    // Index of the pending purchase being granted, -1 if none
    private int curPurchaseIndex = -1;
    // Grants a consumed purchase and removes it from the pending queue
    private synchronized void consumeFinish(String purchasedSku, Purchase purchase) {
        Log.i("TripCross", "Purchased and consumed sku:" + purchasedSku);
        try {
            // Flags are flipped first so scheduled retries stop even if the grant fails; a failed
            // callback below sets purchaseGranted back to false.
            purchaseGranted = true;
            purchaseComplete = false;
            String token = purchase.getToken();
            Log.i("TripCross", "Token for purchase:" + token);
            // A token already in userPurchases is only tracked as an error; no callback is sent
            // and the token is not recorded again.
            Boolean isAlreadyGranted = userPurchases.has(token);
            if(isAlreadyGranted) {
                Log.i("TripCross", "Grant already made for purchase token");
                Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "granted", curPuzzle, "1", "" );
            } else {
                try {
                    if(!isAlreadyGranted) {
                        // Don't make callback for already granted purchases
                        JSONObject obj = new JSONObject();
                        obj.put(NAME, purchasedSku);
                        // The callback payload carries the full store SKU and the purchase token.
                        obj.put(TOKEN, token);

                        Util.sendJSCallBack(CALLBACK_FUNCTION, obj.toString());
                    } else {
                        Util.sendJSCallBack(PURCHASE_FAIL_CALLBACK_FUNCTION, "");
                    }
                    Analytics.syncFabricEvent("purchase", "granted");
                    Log.d("TripCross", "native callback for cash grant:" + purchasedSku + ";" + token);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error", "", curPuzzle, "1", "" );
                    Log.i("TripCross", "Something went wrong with the purchase index");
                }
                // Now mark the purchased sku
                consumeFinishTracking(purchasedSku, purchase, true);
            }
            // Now remove the purchase from purchase queue
            if(curPurchaseIndex == -1) {
                // Index -1 means the grant came from the inventory path, and the whole pending
                // queue is cleared.
                purchasesToGrant = new JSONArray();
            } else {
                // Rebuilds the queue without the current entry, e.g. [A, B, C] with index 0
                // becomes [B, C]; with one entry the loop is skipped and the queue becomes empty.
                JSONArray tempPurchases = new JSONArray();
                int len = purchasesToGrant.length();
                if(len > 1) {
                    for(int i = 0; i < len; i++) {
                        if(i != curPurchaseIndex) {
                            tempPurchases.put(purchasesToGrant.get(i));
                        }
                    }
                }
                purchasesToGrant = tempPurchases;
                curPurchaseIndex = -1;
            }
            // The token is recorded and saved only when the grant callback went out, so a later
            // consume of the same token is not rejected as a duplicate.
            if(purchaseGranted) {
                userPurchases.put(token, true);
                payments.save();
            }
            // Continues with the next pending entry or another inventory query.
            consumeItem();
        } catch (Exception e) {
            // An exception here, such as a failed put, is only tracked; consumeItem is not called
            // again from this path.
            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), "error_save", e.toString(), curPuzzle, "1", "" );
            Log.i("TripCross", "Failure in purchase grant:" + e.toString());
        }
    }

    /**
     * The success flag picks the store grant counter or the debug consume-failure counter;
     * consumeFinish passes true.
     */
    private void consumeFinishTracking(String sku, Purchase purchase, boolean success) {
        if(success) {
            Track.trackCounter("store", pkgTypeStr, "grant", "" + purchase.getOrderId(), sku, "", curPuzzle, "1", "" );
        } else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }
    }

}
