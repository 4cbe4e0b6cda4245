/*
 * Ad unit subclass that relays each constructor argument to AdUnit and defines nothing else.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitRv(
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
