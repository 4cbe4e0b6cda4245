/* Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads.DTBAdSize): an ad size and
   the slot it is bid for; interstitial slots use 9999x9999 as in the SDK. Not the real SDK. */
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    String getSlotUUID() {
        return slotUUID;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + slotUUID;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(9999, 9999, slotUUID);
        }
    }

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) {
            super(width, height, slotUUID);
        }
    }
}
