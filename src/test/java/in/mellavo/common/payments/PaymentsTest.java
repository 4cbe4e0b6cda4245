/*
 * Robolectric tests that start the game and then drive the payment module through its public
 * calls, its Flutter store channel and its billing listeners. The listeners are read out of
 * Payments by reflection and called directly, with results built around a response code. Each test
 * notes how many JS calls or channel messages already exist before a step and checks only what the
 * step added, since calls from the start and from earlier steps are still in the lists. Saved
 * purchases are checked in the local storage file trcr_native_payments.json.
 */
package in.mellavo.common.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.h;
import com.android.billingclient.api.j;
import com.android.billingclient.api.n;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import in.mellavo.GameSpecific;
import in.mellavo.common.flutter.FlutterBridgeTest;
import in.mellavo.common.flutter.FlutterViewActivity;
import in.mellavo.testing.GameStart;
import io.flutter.plugin.common.k;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Full product id; the locale info reports it as "coin_5", while the cash package list keys
     * its entries by the full id.
     */
    private static final String COIN_5 = "in.mellavo.tripcross.coin_5";
    private static final String FAILED = "paymentsObj.purchaseFailed";
    private static final String GRANT = "paymentsObj.grantItem";

    /** The store's packages reach the game and the store screen; a purchase ends as the unpaid store answers. */
    @Test
    public void storeShowsPackagesAndPurchasesEndUnpaid() throws Exception {
        AppActivity activity = GameStart.start();

        String info = Payments.getLocaleInfo();
        // There is one ";"-ended entry per package and per subscription. String.split drops the
        // trailing empty piece, so the count equals the two table lengths added together.
        assertEquals(GameSpecific.pkgInfo.length + GameSpecific.subscriptionsInfo.length, info.split(";").length);
        // Only the price text, $0.00, comes from the store's answer in the default locale; the
        // numbers around it come from the table.
        assertTrue(info, info.contains("coin_5:12:1:$0.00:4.99:0:0.0;"));
        assertTrue(info, info.contains("subscription.noads_monthly:10:1:$0.00:2.49:0:0.0;"));
        // The package table has no type 1 (cash) or 3 (ads free) entry, so the store screen lists none.
        assertEquals("{}", Payments.getCashPackages());

        k channel = FlutterBridgeTest.channel();
        // Messages sent before this point belong to earlier steps and are skipped by the loop
        // below.
        int sentBefore = channel.sent.size();
        Payments.storeScreen("cfg", "120", "0", "kingdom", "species");
        Intent screen = shadowOf(activity).getNextStartedActivity();
        // Builds the activity that the store screen started, from that screen's own intent, as the
        // OS would.
        Robolectric.buildActivity(FlutterViewActivity.class, screen).setup();
        Payments.storeViewInit("cfg");
        Payments.storeCoinUpdate("150", "30");
        List<JSONObject> sent = new ArrayList<>();
        // Only messages with the "store" route are kept; any other traffic on the channel is
        // ignored.
        for (int ix = sentBefore; ix < channel.sent.size(); ix++) {
            JSONObject message = new JSONObject(String.valueOf(channel.sent.get(ix).b));
            if (message.getString("route").equals("store")) {
                sent.add(message);
            }
        }
        // The three messages come in the order of the calls, and the coin values are passed on as
        // the strings that were given.
        assertEquals(3, sent.size());
        assertEquals("showStoreScreen", sent.get(0).getString("action"));
        assertEquals("120", sent.get(0).getString("coin"));
        assertEquals("initStore", sent.get(1).getString("action"));
        assertEquals("coinUpdate", sent.get(2).getString("action"));
        assertEquals("150", sent.get(2).getString("updateCoin"));

        int failed = GameStart.jsCalls(FAILED).size();
        int grants = GameStart.jsCalls(GRANT).size();
        int inactive = GameStart.jsCalls("subscriptionsObj.clientSubscriptionInactive").size();
        // This is a known coin package, then an unknown id, then the piggy_gold package. They are
        // expected to fail in that order: the first two with an empty argument and the last with
        // "piggy".
        Payments.startPurchase(COIN_5, "cash", "p1");
        Payments.startPurchase("in.mellavo.tripcross.unknown", "cash", "p1");
        Payments.startPurchase("in.mellavo.tripcross.piggy_gold", "cash", "p1");
        Payments.tryToConsume();
        GameStart.idle(1);
        List<String> fails = GameStart.jsCalls(FAILED);
        assertEquals(List.of(FAILED + "(\"\")", FAILED + "(\"\")", FAILED + "(\"piggy\")"),
                fails.subList(failed, fails.size()));
        assertEquals(grants, GameStart.jsCalls(GRANT).size());
        // tryToConsume leads to exactly one inactive-subscription call once the looper has run.
        assertEquals(inactive + 1, GameStart.jsCalls("subscriptionsObj.clientSubscriptionInactive").size());
    }

    @Test
    public void purchaseWithBadSignatureIsNeitherGrantedNorKept() throws Exception {
        GameStart.start();
        Payments.startPurchase(COIN_5, "cash", "p1");
        // Counts are taken after idling, so the JS calls of the purchase start are not included.
        GameStart.idle(1);
        int failed = GameStart.jsCalls(FAILED).size();
        int grants = GameStart.jsCalls(GRANT).size();

        // The forged signature must fail verification. One failure call is expected, no grant, and
        // the token must not appear in the saved file.
        Purchase forged = new Purchase(purchaseJson(COIN_5, "tok-forged"), "c2lnbmF0dXJl");
        purchasesUpdated().onPurchasesUpdated(result(0), List.of(forged));
        GameStart.idle(1);

        assertEquals(failed + 1, GameStart.jsCalls(FAILED).size());
        assertEquals(grants, GameStart.jsCalls(GRANT).size());
        String saved = GameSpecific.loadFromLocalStorage("trcr_native_payments.json");
        // A null file passes the check, because nothing was saved.
        assertFalse(String.valueOf(saved), saved != null && saved.contains("tok-forged"));
    }

    @Test
    public void alreadyOwnedPurchaseIsConsumedAndGrantedOnce() throws Exception {
        GameStart.start();
        // nanoTime makes the token unique, so it cannot match a token saved by another test.
        String token = "tok-owned-" + System.nanoTime();
        // A purchase saved by an earlier run whose consume never finished.
        GameSpecific.saveToLocalStorage("trcr_native_payments.json", new JSONObject()
                .put("userPurchases", new JSONObject())
                .put("purchaseList", new JSONArray().put(purchaseJson(COIN_5, token)))
                .put("signatureList", new JSONArray().put("sig")).toString());
        // load is private. Calling it by reflection makes Payments read the file that was written
        // just above.
        ReflectionHelpers.callInstanceMethod(Payments.get(), "load");
        Payments.startPurchase(COIN_5, "cash", "p1");
        GameStart.idle(1);
        int failed = GameStart.jsCalls(FAILED).size();
        int grants = GameStart.jsCalls(GRANT).size();

        // The store says the item is owned; the stand-in store knows no such item, so its consume fails.
        purchasesUpdated().onPurchasesUpdated(result(7), null);
        GameStart.idle(1);
        // Exactly one failure is expected, and no grant yet, because the item is granted only
        // after its consume succeeds.
        assertEquals(failed + 1, GameStart.jsCalls(FAILED).size());
        assertEquals(grants, GameStart.jsCalls(GRANT).size());

        // The store consumes it (answered twice for the same token).
        j consume = ReflectionHelpers.getStaticField(Payments.class, "consumeListener");
        consume.onConsumeResponse(result(0), token);
        consume.onConsumeResponse(result(0), token);
        // The grant count below rises by one, not two, so the second answer for the same token
        // grants nothing.
        GameStart.idle(1);

        List<String> granted = GameStart.jsCalls(GRANT);
        assertEquals(grants + 1, granted.size());
        assertTrue(granted.get(grants), granted.get(grants).contains(token) && granted.get(grants).contains(COIN_5));
        // "GPA.1" is the orderId that purchaseJson writes into the purchase.
        assertTrue(GameStart.jsCalls("paymentsObj.sendPurchaseVerificationTracking(\"Not verified:GPA.1:").size() > 0);
        JSONObject saved = new JSONObject(GameSpecific.loadFromLocalStorage("trcr_native_payments.json"));
        assertTrue(saved.getJSONObject("userPurchases").has(token));
        // After the consume, the token sits in userPurchases and the list of purchases still
        // pending is empty.
        assertEquals(0, saved.getJSONArray("purchaseList").length());
    }

    /** The store's own currency and price text (its no-break space made plain) replace the table's. */
    @Test
    public void pricesFollowTheStoreCurrency() throws Exception {
        GameStart.start();
        // The default locale is changed for the test and restored in finally. Re-querying the SKU
        // details after the restore makes later tests see default-locale prices again.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            querySkuDetails();
            String info = Payments.getLocaleInfo();
            assertTrue(info, info.contains("coin_5:12:1:0,00 €:4.99:0:0.0;"));
            // Example: 1.5f formatted in the French locale gives "1,50" followed by a no-break
            // space and "€".
            assertEquals("1,50\u00a0€", Payments.covertToRegionalCurrency(1.5f));
        } finally {
            Locale.setDefault(before);
            querySkuDetails();
        }
    }

    @Test
    public void storeListsCashPackagesAndTagsTheNextSizeUp() throws Exception {
        GameStart.start();
        // Of the five entries, only the three of type 1 are expected in the list; c_ads (type 3)
        // and c_bundle (type 11) are not. The third field becomes qty and the fourth becomes
        // price.
        JSONObject list = GameSpecific.sanitizeForCashPackages("c_small:1:100:$0.99:0.99:0:0.99;"
                + "c_ads:3:800:$4.99:4.99:0:4.99;c_mid:1:300:$1.99:1.99:0:1.99;"
                + "c_bundle:11:500:$2.99:2.99:0:2.99;c_big:1:1000:$9.99:9.99:0:9.99");

        assertEquals(3, list.length());
        JSONObject mid = list.getJSONObject("in.mellavo.tripcross.c_mid");
        assertEquals("$1.99", mid.getString("price"));
        assertEquals("300", mid.getString("qty"));
        // Only c_mid, the size just above the smallest, gets purchaseTag "1". The smallest and the
        // largest keep "0".
        assertEquals("1", mid.getString("purchaseTag"));
        assertTrue(mid.getString("imageUrl").endsWith("/images/coins/c_mid.png"));
        assertEquals("0", list.getJSONObject("in.mellavo.tripcross.c_small").getString("purchaseTag"));
        assertEquals("0", list.getJSONObject("in.mellavo.tripcross.c_big").getString("purchaseTag"));
    }

    private static String purchaseJson(String sku, String token) throws Exception {
        // This is the least purchase JSON the tests need: a fixed order id, the product, the token
        // and purchaseState 0.
        return new JSONObject().put("orderId", "GPA.1").put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", 0).toString();
    }

    private static h result(int code) {
        // Calls the class's (int, String) constructor by reflection, with the given code and an
        // empty message.
        return ReflectionHelpers.callConstructor(h.class, from(int.class, code), from(String.class, ""));
    }

    private static n purchasesUpdated() throws Exception {
        return ReflectionHelpers.getField(Payments.get(), "purchasesUpdatedListener");
    }

    private static void querySkuDetails() {
        // Calls the private initializeSKUDetails for coin_5 as an "inapp" product. This refreshes
        // the stored price text in the current default locale.
        ReflectionHelpers.callStaticMethod(Payments.class, "initializeSKUDetails", from(List.class, List.of(COIN_5)),
                from(String.class, "inapp"));
    }
}
