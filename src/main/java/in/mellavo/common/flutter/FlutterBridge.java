package in.mellavo.common.flutter;

import android.app.Activity;

import in.mellavo.GameSpecific;
import in.mellavo.common.DailyCelebration;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.j;
import io.flutter.plugin.common.k;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Joins the game to the Flutter module: one engine, started once in setActivity and shared with
 * FlutterViewActivity, and one method channel. Java sends each message (a JSON string with a
 * "route") to the module as a "sendDataToFlutterModule" call. The module calls back with the
 * handler's route as the method name, and the call goes to that class's handleDartCall.
 */
public class FlutterBridge {
    public static final String CHANNEL_NAME = "in.mellavo/flutter";
    public static final String SEND_METHOD = "sendDataToFlutterModule";

    public static io.flutter.embedding.engine.a flutterEngine;
    private static k channel;
    private static Activity activity;
    private static boolean shouldShowBanner = false;
    private static boolean flutterBannerPositionTop = false;
    // Messages sent before the engine runs, or that wait for the module's config, are sent later
    // in the order they came.
    private static final List<Runnable> heldMessages = new ArrayList<>();

    /**
     * Starts the engine and the channel on the first call, then sends the config to the module.
     * Messages held until now go out at once.
     */
    public static void setActivity(Activity activity) {
        FlutterBridge.activity = activity;
        if (flutterEngine == null) {
            flutterEngine = new io.flutter.embedding.engine.a(activity);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            channel = new k(flutterEngine.getDartExecutor(), CHANNEL_NAME);
            channel.setMethodCallHandler(FlutterBridge::handleDartCall);
        }
        PSUtil.sendConfigDataToFlutterModule();
        sendHeldMessages();
    }

    public static void sendDataToFlutterModule(String data, boolean openScreen) {
        sendDataToFlutterModule(data, openScreen, false, false);
    }

    public static void sendDataToFlutterModule(String data, boolean openScreen, boolean waitForConfig) {
        sendDataToFlutterModule(data, openScreen, waitForConfig, false);
    }

    /**
     * openScreen opens FlutterViewActivity, which sends data once it has attached to the engine;
     * otherwise data goes straight over the channel. waitForConfig holds the message until the
     * module has confirmed the config (PSUtil "configInitSuccess"). showBanner adds the MAX banner
     * to the screen opened.
     */
    public static void sendDataToFlutterModule(String data, boolean openScreen, boolean waitForConfig, boolean showBanner) {
        if (flutterEngine == null || (waitForConfig && !PSUtil.getFlutterConfigInitDone())) {
            heldMessages.add(() -> sendDataToFlutterModule(data, openScreen, waitForConfig, showBanner));
            return;
        }

        if (openScreen) {
            shouldShowBanner = showBanner;
            FlutterViewActivity.startActivity(activity, data);
        } else {
            channel.invokeMethod(SEND_METHOD, data);
        }
    }

    /**
     * Sends a lifecycle state, for example {"route":"psUtil","action":"onPause"}.
     */
    public static void sendStateToFlutterModule(String route, String state) {
        JSONObject json = new JSONObject();
        try {
            json.put("route", route);
            json.put("action", state);
        } catch (Exception e) {
        }
        sendDataToFlutterModule(json.toString(), false);
    }

    public static void sendFlutterStateToFlutterModule(String route, String state) {
        sendStateToFlutterModule(route, state);
    }

    public static void setFlutterBannerPositionTop(boolean isTop) {
        flutterBannerPositionTop = isTop;
    }

    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }

    private static void sendHeldMessages() {
        List<Runnable> messages = new ArrayList<>(heldMessages);
        heldMessages.clear();
        for (Runnable message : messages) {
            message.run();
        }
    }

    /**
     * Routes a call from the module by its method name. A handler that returns false has not
     * handled the call, and the module is told it is not implemented. Any other name is tried as
     * a PSPN module method.
     */
    private static void handleDartCall(j call, k.d result) {
        String route = call.a;
        if (PSUtil.FLUTTER_ROUTE_NAME.equals(route)) {
            result.a(PSUtil.handleDartCall(call));
            // "configInitSuccess" releases the messages that wait for the config.
            if (PSUtil.getFlutterConfigInitDone()) sendHeldMessages();
        } else if ("mediation".equals(route)) {
            answer(result, PSAds.handleDartCall(call));
        } else if ("minigamesArcade".equals(route)) {
            answer(result, GameSpecific.handleDartCall(call));
        } else if (isMiniGameRoute(route)) {
            answer(result, PSMiniGames.handleDartCall(call));
        } else if (PSContacts.CONTACTS.equals(route)) {
            answer(result, PSContacts.handleDartCall(call));
        } else if (PSXpromoAds.PS_XPROMO_ADS_FLUTTER_CONTROLLER.equals(route)) {
            PSXpromoAds.handleDartCall(call);
            result.a(null);
        } else if ("data_privacy".equals(route)) {
            PSPrivacy.sendDataPrivacyStatesToGame(String.valueOf(call.b));
            result.a(null);
        } else if ("dc".equals(route)) {
            answer(result, DailyCelebration.handleDartCall(call));
        } else if (!PSPNFlutterBridge.handleDartCall(call, result)) {
            result.c();
        }
    }

    private static void answer(k.d result, boolean handled) {
        if (handled) {
            result.a(true);
        } else {
            result.c();
        }
    }

    // The mini games answer on the routes they are opened on.
    private static boolean isMiniGameRoute(String route) {
        switch (route) {
            case PSMiniGames.TRIVIA:
            case PSMiniGames.WORD_SEARCH:
            case PSMiniGames.BOGGLE:
            case PSMiniGames.LETTER_HUNT:
            case PSMiniGames.LETTER_RUSH:
            case PSMiniGames.SPELLBINDER:
            case PSMiniGames.WORD_HUNT:
            case PSMiniGames.PSCONTENT:
                return true;
        }
        return false;
    }
}
