/*
 * Posts form-encoded parameters to a fixed URL through Volley and routes the reply. Each instance
 * holds its target URL and an optional ServerResponseHandler. All instances share one static
 * Context and one lazily created RequestQueue, so setContext must be called before the first send.
 * A successful body goes to the handler or, with no handler, to GameSpecific.processResponse.
 * Errors go only to the handler.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    private static Context context;
    private static RequestQueue requestQueue;
    private String uri = null;
    public ServerResponseHandler responseHandler = null;

    public static void setContext(Context c) {
        context = c;
    }

    public Controller(String contName) {
        uri = contName;
    }

    public void processError(VolleyError error) {
        // With no handler the error is dropped; failures have no GameSpecific fallback.
        if (responseHandler != null) {
            responseHandler.onFailure(error);
        }
    }

    public void processResponse(String resp) {
        if (responseHandler != null) {
            responseHandler.onSuccess(resp);
        } else {
            GameSpecific.processResponse(resp);
        }
    }

    /**
     * controller and action appear only in the log messages; the request always goes to uri. All
     * calls share one RequestQueue, created on first use.
     */
    public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> hashMap) {
        try {
            if (requestQueue == null) {
                // The first send creates the shared queue from the static context. Later sends
                // reuse it whatever instance calls.
                requestQueue = Volley.newRequestQueue(context);
            }
            RequestQueue rq = requestQueue;
            StringRequest sr = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String msg = "Controller:" + controller + ";Action:" + action + " success response" + response;
                    processResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String msg = "Controller:" + controller + ";Action:" + action + " error response:" + error.getMessage();
                    processError(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Matches the form encoding Volley applies to the map returned by getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Volley encodes this caller-supplied map into the POST body when it builds
                    // the request.
                    return hashMap;
                }
            };
            rq.add(sr);
        } catch (Exception e) {
            // Setup errors, such as a null context, are logged through Analytics.logException and
            // no request is queued.
            Analytics.logException(e);
        }
    }

    public void setServerRespHandlerObject(ServerResponseHandler serverResponseHandler) {
        this.responseHandler = serverResponseHandler;
    }

    /**
     * Both callbacks are package-private defaults that only log under the tag TripCross, so only
     * subclasses in this package can override them.
     */
    public abstract static class ServerResponseHandler {
        void onSuccess(String resp) {
            Log.e("TripCross", "ServerResponseHandler onSuccess not handled");
        }

        void onFailure(VolleyError error) {
            Log.e("TripCross", "ServerResponseHandler onFailure not handled");
        }
    }
}
