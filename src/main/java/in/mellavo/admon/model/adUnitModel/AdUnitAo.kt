/*
 * Ad unit subclass that hands every constructor argument unchanged to AdUnit and adds nothing.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitAo(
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
