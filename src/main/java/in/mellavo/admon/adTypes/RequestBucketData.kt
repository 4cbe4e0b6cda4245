/*
 * Holds one request bucket's floor, ceiling, reload cap, tracking data and optional retry gap.
 */
package `in`.mellavo.admon.adTypes

import Lc.RetryTimeGap

data class RequestBucketData(
    val bucketIndex: Int, val floor: String, val ceiling: String, val reloadCap: Int, val trackingData: String,
    val retryTimeGap: RetryTimeGap?
)
