/*
 * Ad unit subclass passing all constructor arguments directly to AdUnit without adding any state.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitIt(
    id: Int,
    name: String,
    type: Int,
    adUnitId: String,
    trackP: String,
    trackG: String,
    order: Int,
    weight: Int,
) :
    AdUnit(id, name, type, adUnitId, trackP, trackG, order, weight)
