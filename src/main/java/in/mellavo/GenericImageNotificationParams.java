/*
 * Holds the images, texts, colours, sizes and layout ids for a custom notification, and turns them
 * into RemoteViews for its collapsed and expanded forms. A caller fills the fields through the
 * setters, then calls a pair of builders. The no-argument pair fills the image and call-to-action
 * layouts. The pair taking a String fills the heading and sub-heading text views and highlights a
 * word inside them. The combined setters for background, icon and call-to-action icon copy one
 * value into both size-specific fields, so they must run before any size-specific override. The
 * String builders also rewrite the stored heading fields in place when they substitute the
 * placeholder.
 */
package in.mellavo;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

class GenericImageNotificationParams {
    /**
     * Supplies the package name for every RemoteViews and the resources for colours and display
     * metrics; it is set once in the constructor.
     */
    Context context;


    /**
     * The no-argument builders compare these ids against the constructor's defaults, so a custom
     * layout id set through a setter skips the call-to-action label and sizing steps.
     */
    int bigViewResource;
    int smallViewResource;
    /**
     * Top padding in pixels for the hint_3 image, applied only by generateBigView() with the
     * default expanded layout.
     */
    int bigViewPaddingTop = 0;


    /**
     * The combined value is only stored here; the builders read the Small and Large variants,
     * which setBackground fills.
     */
    int background;
        int backgroundSmall;
        int backgroundLarge;

    String headingText;

    /**
     * Size in sp, applied to the heading only by generateBigView(String).
     */
    int defaultHeadingSize = 25;

    String subHeadingText;
    String smallSubHeadingText;

    String smallHeadingText;

    /**
     * Size in sp and colour for the expanded sub-heading; the colour starts as a white library
     * colour read in the constructor.
     */
    int defaultSubHeadingSize = 21;
    int defaultSubHeadingColor;

    /**
     * Colour for the collapsed heading in generateSmallView(String); it stays 0 unless
     * setDefaultSmallHeadingColor runs.
     */
    int defaultSmallHeadingColor;

    /**
     * Drawable id shown in hint_small_3 of the collapsed view; largeTextImage plays the same role
     * for hint_3 of the expanded view.
     */
    int smallTextImage;


    int largeTextImage;


    /**
     * The builders read only the Small and Large variants, which setIconResource fills together.
     */
    int iconResource;
        int iconResourceSmall;
        int iconResourceLarge;


    /**
     * The constructor gives ctaIcon a default drawable, but ctaIconSmall and ctaIconLarge, the
     * fields the builders read, stay 0 until setCTAIcon or their own setters run.
     */
    int ctaIcon;
        int ctaIconSmall;
        int ctaIconLarge;

    /**
     * Call-to-action label. The default layouts call length() on it, so it must be set before the
     * no-argument builders run with those layouts.
     */
    String CTAText;

    /**
     * Only stored and returned in this class.
     */
    int expandableImage = 0;

    /**
     * Word substituted for %TEXT% and highlighted after the first apostrophe; the String builders
     * take it from this field.
     */
    String textReplacementWord;

    /**
     * Sets the default layouts and default call-to-action drawable, and reads the starting
     * sub-heading colour from resources.
     */
    public GenericImageNotificationParams(Context context){
        this.context = context;
        this.ctaIcon = in.mellavo.tripcross.R.drawable.notif_cta;
        this.bigViewResource = in.mellavo.tripcross.R.layout.generic_notif_large;
        this.smallViewResource = in.mellavo.tripcross.R.layout.generic_notif_small;
        defaultSubHeadingColor = context.getResources().getColor(com.mbridge.msdk.R.color.white);
    }

    /**
     * Fills the collapsed layout's three images and the call-to-action icon. For the default
     * layout only, it also writes the label and shrinks it on narrow screens.
     */
    public RemoteViews generateSmallView(){
        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallViewResource);

        smallView.setImageViewResource(in.mellavo.tripcross.R.id.hint_small_1, backgroundSmall);
        smallView.setImageViewResource(in.mellavo.tripcross.R.id.hint_small_2, iconResourceSmall);
        smallView.setImageViewResource(in.mellavo.tripcross.R.id.hint_small_3, smallTextImage);
        smallView.setImageViewResource(in.mellavo.tripcross.R.id.lets_play, ctaIconSmall);

        if(smallViewResource == in.mellavo.tripcross.R.layout.generic_notif_small) {
            smallView.setTextViewText(in.mellavo.tripcross.R.id.lets_play_text, CTAText);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Width in dp is pixels divided by density, e.g. 1080 px at density 3 gives 360 dp.
            float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;



            // Labels longer than 10 characters are resized on API 16 and up, where
            // setTextViewTextSize exists. Below 600 dp they get 10 sp, from 600 to below 800 dp
            // they get 18 sp, and from 800 dp the layout's size stays. A 360 dp screen therefore
            // gets 10 sp.
            if(CTAText.length()> 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                if(dpWidth < 600)
                    smallView.setTextViewTextSize(in.mellavo.tripcross.R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP, 10);
                else if(dpWidth < 800)
                    smallView.setTextViewTextSize(in.mellavo.tripcross.R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP, 18);

            }
        }
        return smallView;
    }

    /**
     * Fills the expanded layout with the large image variants. In the default layout, the label is
     * shrunk to 12 sp when it is longer than 10 characters on screens under 600 dp, and hint_3 is
     * pushed down.
     */
    public RemoteViews generateBigView(){
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews bigView = new RemoteViews(context.getPackageName(), bigViewResource);

        bigView.setImageViewResource(in.mellavo.tripcross.R.id.hint_1, backgroundLarge);
        bigView.setImageViewResource(in.mellavo.tripcross.R.id.hint_2, iconResourceLarge);
        bigView.setImageViewResource(in.mellavo.tripcross.R.id.hint_3, largeTextImage);
        bigView.setImageViewResource(in.mellavo.tripcross.R.id.lets_play, ctaIconLarge);

        if(bigViewResource == in.mellavo.tripcross.R.layout.generic_notif_large){
            bigView.setTextViewText(in.mellavo.tripcross.R.id.lets_play_text, CTAText);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;

            if(CTAText.length()> 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && dpWidth < 600) {
                bigView.setTextViewTextSize(in.mellavo.tripcross.R.id.lets_play_text, TypedValue.COMPLEX_UNIT_SP, 12);
            }
            // Runs on every call with the default layout; it also sets the left, right and bottom
            // padding of hint_3 to 0.
            bigView.setViewPadding(in.mellavo.tripcross.R.id.hint_3,0, bigViewPaddingTop,0,0);
        }

        return bigView;

    }


    /**
     * Fills the collapsed word layout with the large background and icon, then with the heading
     * and sub-heading when each is set, and finally with the large call-to-action icon.
     */
    public RemoteViews generateSmallView(String textReplacementWord){
        RemoteViews smallView = new RemoteViews(context.getPackageName(), smallViewResource);

        smallView.setImageViewResource(in.mellavo.tripcross.R.id.word_hint_1, backgroundLarge);
        smallView.setImageViewResource(in.mellavo.tripcross.R.id.word_hint_2, iconResourceLarge);

        if(smallHeadingText != null){
            smallView.setTextColor(in.mellavo.tripcross.R.id.text_heading, defaultSmallHeadingColor);
            // The replacement writes back into smallHeadingText, so a later call finds no %TEXT%
            // left and keeps the first word.
            if(this.textReplacementWord != null)
                smallHeadingText = smallHeadingText.replace("%TEXT%", this.textReplacementWord);
            SpannableString spannableStrHeading = new SpannableString(smallHeadingText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(in.mellavo.tripcross.R.color.yellow_answer));

            // Highlights as many characters as the word has, starting right after the first
            // apostrophe. For "Guess 'ROME'" with the word ROME, the apostrophe is at 6, so the
            // span runs from 7 to 6+4+2-1=11 and covers ROME. The text must hold that many
            // characters after the apostrophe, or setSpan rejects the range.
            if(smallHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                int length = (smallHeadingText.indexOf("'")+this.textReplacementWord.length()+2)-1;
                spannableStrHeading.setSpan(foregroundColorSpan, smallHeadingText.indexOf("'")+1,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            smallView.setTextViewText(in.mellavo.tripcross.R.id.text_heading, spannableStrHeading);
        }

        if(smallSubHeadingText != null){
            // The collapsed sub-heading always gets a white library colour, whatever
            // defaultSubHeadingColor holds.
            smallView.setTextColor(in.mellavo.tripcross.R.id.text_sub_heading, context.getResources().getColor(com.mbridge.msdk.R.color.white));
            if(this.textReplacementWord != null)
                smallSubHeadingText = smallSubHeadingText.replace("%TEXT%", this.textReplacementWord);
            SpannableString spannableStrHeading = new SpannableString(smallSubHeadingText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(in.mellavo.tripcross.R.color.yellow_answer));

            if(smallSubHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                int length = (smallSubHeadingText.indexOf("'")+this.textReplacementWord.length()+2)-1;
                spannableStrHeading.setSpan(foregroundColorSpan, smallSubHeadingText.indexOf("'")+1,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }



            smallView.setTextViewText(in.mellavo.tripcross.R.id.text_sub_heading, spannableStrHeading);
        }


        smallView.setImageViewResource(in.mellavo.tripcross.R.id.lets_play, ctaIconLarge);

        return smallView;

    }


    /**
     * Expanded counterpart of the word builder; it also applies the heading and sub-heading sizes
     * and colours set through the setters.
     */
    public RemoteViews generateBigView(String textReplacementWord){
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews bigView = new RemoteViews(context.getPackageName(), bigViewResource);

        bigView.setImageViewResource(in.mellavo.tripcross.R.id.word_hint_1, backgroundLarge);
        bigView.setImageViewResource(in.mellavo.tripcross.R.id.word_hint_2, iconResourceLarge);

        if(headingText != null){

            bigView.setTextViewTextSize(in.mellavo.tripcross.R.id.text_heading, TypedValue.COMPLEX_UNIT_SP, defaultHeadingSize);
            // A heading holding %TEXT% is drawn white with the word highlighted; a heading without
            // it is drawn wholly in the highlight colour. This replacement has no null check, and
            // String.replace throws on a null replacement, so the word field must be set whenever
            // the heading holds the placeholder.
            if(headingText.indexOf("%TEXT%") >= 0) {
                bigView.setTextColor(in.mellavo.tripcross.R.id.text_heading, context.getResources().getColor(com.mbridge.msdk.R.color.white));
                headingText = headingText.replace("%TEXT%", this.textReplacementWord);
            }else{
                bigView.setTextColor(in.mellavo.tripcross.R.id.text_heading, context.getResources().getColor(in.mellavo.tripcross.R.color.yellow_answer));
            }

            SpannableString spannableStrHeading = new SpannableString(headingText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(in.mellavo.tripcross.R.color.yellow_answer));

            // Same span rule as the collapsed heading: the word's length in characters, starting
            // after the first apostrophe.
            if(headingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                int length = (headingText.indexOf("'")+ this.textReplacementWord.length()+2)-1;
                spannableStrHeading.setSpan(foregroundColorSpan, headingText.indexOf("'")+1,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            bigView.setTextViewText(in.mellavo.tripcross.R.id.text_heading, spannableStrHeading);
        }


        // The sub-heading takes the configurable colour and size, and it is also rewritten in
        // place by the substitution.
        if(subHeadingText != null){
            bigView.setTextColor(in.mellavo.tripcross.R.id.text_sub_heading, defaultSubHeadingColor);
            bigView.setTextViewTextSize(in.mellavo.tripcross.R.id.text_sub_heading, TypedValue.COMPLEX_UNIT_SP, defaultSubHeadingSize);
            if(this.textReplacementWord != null)
                subHeadingText = subHeadingText.replace("%TEXT%", this.textReplacementWord);
            SpannableString spannableStrHeading = new SpannableString(subHeadingText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(in.mellavo.tripcross.R.color.yellow_answer));

            if(subHeadingText.indexOf("'") >= 0 && this.textReplacementWord != null) {
                int length = (subHeadingText.indexOf("'")+ this.textReplacementWord.length()+2)-1;
                spannableStrHeading.setSpan(foregroundColorSpan, subHeadingText.indexOf("'")+1,length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }



            bigView.setTextViewText(in.mellavo.tripcross.R.id.text_sub_heading, spannableStrHeading);
        }


        bigView.setImageViewResource(in.mellavo.tripcross.R.id.lets_play, ctaIconLarge);
        return bigView;

    }


    public int getExpandableImage() {
        return expandableImage;
    }

    /**
     * Copies one id into both size variants; call it before setBackgroundSmall or
     * setBackgroundLarge, because it overwrites them.
     */
    public void setBackground(int background) {
        this.background = background;
        this.backgroundSmall = this.background;
        this.backgroundLarge = this.background;
    }

    public void setBackgroundLarge(int backgroundLarge) {
        this.backgroundLarge = backgroundLarge;
    }

    public void setBackgroundSmall(int backgroundSmall) {
        this.backgroundSmall = backgroundSmall;
    }

    public void setBigViewPaddingTop(int bigViewPaddingTop) {
        this.bigViewPaddingTop = bigViewPaddingTop;
    }

    public void setBigViewResource(int bigViewResource) {
        this.bigViewResource = bigViewResource;
    }

    /**
     * Same ordering rule as setBackground: a later call replaces any size-specific call-to-action
     * icon.
     */
    public void setCTAIcon(int ctaIcon) {
        this.ctaIcon = ctaIcon;
        this.ctaIconSmall = this.ctaIcon;
        this.ctaIconLarge = this.ctaIcon;
    }

    public void setCTAIconLarge(int ctaIconLarge) {
        this.ctaIconLarge = ctaIconLarge;
    }

    public void setCTAIconSmall(int ctaIconSmall) {
        this.ctaIconSmall = ctaIconSmall;
    }

    public void setCTAText(String CTAText) {
        this.CTAText = CTAText;
    }

    public void setDefaultHeadingSize(int defaultHeadingSize) {
        this.defaultHeadingSize = defaultHeadingSize;
    }

    public void setDefaultSmallHeadingColor(int defaultSmallHeadingColor) {
        this.defaultSmallHeadingColor = defaultSmallHeadingColor;
    }

    public void setDefaultSubHeadingColor(int defaultSubHeadingColor) {
        this.defaultSubHeadingColor = defaultSubHeadingColor;
    }

    public void setDefaultSubHeadingSize(int defaultSubHeadingSize) {
        this.defaultSubHeadingSize = defaultSubHeadingSize;
    }

    public void setExpandableImage(int expandableImage) {
        this.expandableImage = expandableImage;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    /**
     * Same ordering rule: a later call replaces both size-specific icons.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
        this.iconResourceSmall = this.iconResource;
        this.iconResourceLarge = this.iconResource;
    }

    public void setIconResourceLarge(int iconResourceLarge) {
        this.iconResourceLarge = iconResourceLarge;
    }

    public void setIconResourceSmall(int iconResourceSmall) {
        this.iconResourceSmall = iconResourceSmall;
    }

    public void setLargeTextImage(int largeTextImage) {
        this.largeTextImage = largeTextImage;
    }

    public void setSmallHeadingText(String smallHeadingText) {
        this.smallHeadingText = smallHeadingText;
    }

    public void setSmallSubHeadingText(String smallSubHeadingText) {
        this.smallSubHeadingText = smallSubHeadingText;
    }

    public void setSmallTextImage(int smallTextImage) {
        this.smallTextImage = smallTextImage;
    }

    public void setSmallViewResource(int smallViewResource) {
        this.smallViewResource = smallViewResource;
    }

    public void setSubHeadingText(String subHeadingText) {
        this.subHeadingText = subHeadingText;
    }

    public void setTextReplacementWord(String textReplacementWord) {
        this.textReplacementWord = textReplacementWord;
    }
}
