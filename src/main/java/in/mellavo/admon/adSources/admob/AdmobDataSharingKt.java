/*
 * Shared string keys, so every caller uses the same spelling for days_since_install, ua_channel
 * and auction_context.
 */
package in.mellavo.admon.adSources.admob;

import org.jetbrains.annotations.NotNull;

public final class AdmobDataSharingKt {
    @NotNull
    public static final String DAYS_SINCE_INSTALL_KEY = "days_since_install";
    @NotNull
    public static final String USER_ACQUISITION_CHANNEL_KEY = "ua_channel";
    @NotNull
    public static final String AUCTION_CONTEXT_KEY = "auction_context";
}
