/*
 * Mutable holder for network details that are forwarded into updateAdInfo.
 */
package `in`.mellavo.admon.adSources

data class AdData(
    var networkName: String? = null,
    var creativeId: String? = null,
    var networkPlacement: String? = null,
    var waterfallName: String? = null
)
