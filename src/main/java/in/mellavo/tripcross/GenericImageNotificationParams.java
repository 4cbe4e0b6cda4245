/*
 * Collects drawable resource ids and a call-to-action string through setters, then builds the
 * expanded and collapsed RemoteViews of a custom notification from the generic_notif_large and
 * generic_notif_small layouts. Both builders use the same background, icon and CTA text and differ
 * in the text image they show and in how they shrink the CTA on narrower screens. The setters,
 * above all setCTAText, must run before either builder, because a null CTA makes the length check
 * throw.
 */
package in.mellavo.tripcross;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

class GenericImageNotificationParams {
	/**
	 * Resource ids left unset stay 0.
	 */
	int iconResource;
	int largeTextImage;
	int smallTextImage;
	int background;
	String CTAText;
	int expandableImage;
	Context context;
	
	public GenericImageNotificationParams(Context context){
		this.context = context;
	}
	
	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}
	public void setLargeTextImage(int largeTextImage) {
		this.largeTextImage = largeTextImage;
	}
	public void setSmallTextImage(int smallTextImage) {
		this.smallTextImage = smallTextImage;
	}
	public void setBackground(int background) {
		this.background = background;
	}
	public void setCTAText(String cTAText) {
		CTAText = cTAText;
	}
	public void setExpandableImage(int expandableImage) {
		this.expandableImage = expandableImage;
	}
	public int getExpandableImage(){
		return this.expandableImage;
	}
	/**
	 * Shrinks the CTA to 12sp only when it has more than 10 characters, the device runs API 16 or
	 * later (setTextViewTextSize on RemoteViews needs it), and the screen is under 600 dp wide.
	 */
	public RemoteViews generateBigView(){
		RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.generic_notif_large);
		bigView.setImageViewResource(R.id.hint_1, this.background);
		bigView.setImageViewResource(R.id.hint_2, this.iconResource);
		bigView.setImageViewResource(R.id.hint_3, this.largeTextImage);

		bigView.setTextViewText(R.id.lets_play_text, this.CTAText);
		
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		// Converts the pixel width to dp. For example, 1080 px at density 3.0 gives 360 dp, which
		// is under the 600 dp cutoff.
		float dpWidth = metrics.widthPixels / metrics.density;
		//Device is not a tablet. Change its text size to 12sp
		if(this.CTAText.length() > 10 && Build.VERSION.SDK_INT >= 16  && dpWidth < 600.0F){
			bigView.setTextViewTextSize(R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP,12);   
		}
		
		return bigView;
	}
	public RemoteViews generateSmallView(){
		RemoteViews smallView = new RemoteViews( context.getPackageName(),
				R.layout.generic_notif_small);

		smallView.setImageViewResource(R.id.hint_small_1, this.background);
		smallView.setImageViewResource(R.id.hint_small_2, this.iconResource);
		smallView.setImageViewResource(R.id.hint_small_3, this.smallTextImage);
		
		smallView.setTextViewText(R.id.lets_play_text, this.CTAText);
		
		//If the device is a phone, then lower the text size
		DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();
		float dpHeight = metrics.heightPixels / metrics.density;
		float dpWidth = metrics.widthPixels / metrics.density;
		
		Log.i("TripCross","size of the display is: " + dpWidth + " " + dpHeight);
		
		// Length of at least 11 is the same test as the big view's more than 10. A 12-character
		// CTA on a 360 dp phone gets 10sp, on a 700 dp screen gets 18sp, and at 800 dp or wider
		// keeps the layout's own size.
		if(this.CTAText.length()  >= 11 && Build.VERSION.SDK_INT >= 16){
			if(dpWidth < 600.0F)
				smallView.setTextViewTextSize(R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP,10);   
			else if (dpWidth < 800.0F)
				smallView.setTextViewTextSize(R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP,18);
		}
		
		return smallView;
	}
}
