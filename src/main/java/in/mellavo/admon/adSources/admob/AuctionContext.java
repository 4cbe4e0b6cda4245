/*
 * Lists three auction contexts, each with a fixed lowercase string; getEntries hands back the
 * $ENTRIES object, which is built once from values().
 */
package in.mellavo.admon.adSources.admob;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AuctionContext {
    PARALLEL("parallel"),
    POST_BID_FIRST("post_bid_first"),
    POST_BID_SECOND("post_bid_second");

    private final static EnumEntries<AuctionContext> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final String value;

    AuctionContext(String value) {
        this.value = value;
    }

    /**
     * Returns the string given to the constructor, e.g. POST_BID_FIRST gives "post_bid_first",
     * whereas name() would give "POST_BID_FIRST".
     */
    public final @NotNull String getValue() {
        return value;
    }

    public static @NotNull EnumEntries<AuctionContext> getEntries() {
        return $ENTRIES;
    }
}
