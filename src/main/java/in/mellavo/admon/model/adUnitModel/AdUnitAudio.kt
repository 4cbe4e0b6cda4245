/*
 * Audio ad unit that forwards each constructor argument straight to AdUnit, with no extra
 * behaviour.
 */
package `in`.mellavo.admon.model.adUnitModel

class AdUnitAudio(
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
