/*
 * Keeps one Tapjoy placement wrapper per content name in a static map, so repeated get calls for a
 * name share one placement and one listener. get creates and registers the wrapper and issues a
 * content request, and callers then poll isContentReady and call showContent. The listener
 * refreshes the currency balance after a successful request, a reward request or a dismissal, and
 * asks for fresh content after each dismissal so the next show has something loaded.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent{
	/**
	 * Created in the constructor, so it is non-null for every instance that get hands out.
	 */
	TJPlacement placement;
	/**
	 * Created lazily on the first get call; entries are never removed, so each name keeps its
	 * wrapper for the life of the process.
	 */
	static HashMap<String, TapjoyContent> contentMap;
	String key;
	
	private TapjoyContent() {
		
	}

	public void showContent() {

		Log.d("TripCross", "showing tapjoy content");
		placement.showContent();

	}

	/**
	 * The wrapper is put in the map before requestContent runs, so later calls for the same name
	 * always get this instance. The constructor has already requested content; the extra call here
	 * only fires if nothing is available yet.
	 */
	public static TapjoyContent get(Context context, String contentName) {


		if(contentMap == null) {
			contentMap = new HashMap<String, TapjoyContent>();
		}

		if(!contentMap.containsKey(contentName)){

			TapjoyContent tjContent = new TapjoyContent(context, contentName);

			contentMap.put(contentName, tjContent);
			tjContent.key = contentName;
			tjContent.requestContent();

		}


		return contentMap.get(contentName);

	}
	
	public void requestContent() {
		
		if(!placement.isContentAvailable()) {
			placement.requestContent();
		}
	}
	
	public boolean isContentReady() {
		
		return placement.isContentReady();
	}
	
	/**
	 * Only starts the balance query; the result is handled by CustomCurrencyBalanceListener.
	 */
	public static void checkTapjoyCash() {
		Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
	}
	
	private TapjoyContent(Context context, String contentName) {
		
		TJPlacementListener placementListener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) 
            {
                Log.d("TripCross", "content available succesfull");

                checkTapjoyCash();
            }
            
            @Override
            public void onPurchaseRequest(final TJPlacement placement, TJActionRequest request, String productId)
            {
            }
            
            @Override
            public void onRewardRequest(final TJPlacement placement, TJActionRequest request, final String itemId, int quantity)
            {
                checkTapjoyCash();
            }      
            
            @Override
            public void onContentReady(final TJPlacement placement) 
            {
                Log.d("TripCross", "Tapjoy content ready ");
            }
                
            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                Log.d("TripCross", "no content available - failure");
            }

            @Override
            public void onContentShow(TJPlacement placement) 
            {
            }

            // Reaches the outer wrapper's placement through TapjoyContent.this, because the
            // parameter named placement shadows that field.
            @Override
            public void onContentDismiss(TJPlacement placement)
            {
            	// A failure here is sent to Crashlytics rather than thrown back into the Tapjoy
            	// callback.
            	try {
                // Request more content as the content is dismissed
                    TapjoyContent.this.placement.requestContent();
                    
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                }
            	catch(Exception e) {
            		Crashlytics.logException(e);
            	}
            }
        };
        
        placement = new TJPlacement(context, contentName, placementListener);
       
        // The request starts as soon as the wrapper is built, even before get stores it.
        placement.requestContent();
	}
}
