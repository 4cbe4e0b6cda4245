/*
 * Banner ad unit that forwards its constructor arguments to AdUnit, marks itself as type 2 at
 * creation, and adds three mutable fields starting empty or false.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitBanner(
    id: Int,
    name: String,
    type: Int,
    adUnitId: String,
    trackP: String,
    trackG: String,
    order: Int,
    weight: Int,
) :
    AdUnit(id, name, type, adUnitId, trackP, trackG, order, weight) {

    var position: String = ""
    var loadScheduled = false
    var showScheduled = false

    init {
        // 2 is the banner ad type
        currentlyUsedAs = 2
    }
}
