/*
 * Holds the settings of one placement in protected backing fields that subclasses fill in from
 * loadRuntime, and exposes each through a read-only property so code outside the hierarchy cannot
 * change it. Until loadRuntime has run, runtimeId reads -1, adTypesToShow is empty,
 * minAdAvailableBeforeDestroy is 1 and every other setting is null, so readers must handle the
 * null case.
 */
package `in`.mellavo.admon.placements

abstract class PlacementRuntime(val placementType: Int) {
    /**
     * -1 is the value held before a subclass assigns an id.
     */
    protected var _runtimeId: Int = -1
    protected var _adTypesToShow: Map<String, List<Int>> = emptyMap()
    protected var _minAdAvailableBeforeDestroy: Int = 1

    protected var _reloadAdUnitCount: Int? = null
    protected var _additionalReloadDelaySeconds: Int? = null
    protected var _reloadAdTypes: List<String>? = null

    protected var _rvToItRatio: List<Double>? = null
    protected var _maxAvgW2eDauDayRvInIt: List<Double>? = null
    protected var _minW2eDauDaysRvInIt: List<Int>? = null
    protected var _rvInItMinFloorSwitch: Int? = null

    protected var _minDiffRvBucket: Pair<Int, Int>? = null
    protected var _maxAvgW2ePlacementDayDays: List<Double>? = null
    protected var _rvMultiplierForBucket: Pair<Int, Double>? = null

    val runtimeId: Int
        get() = _runtimeId
    val adTypesToShow: Map<String, List<Int>>
        get() = _adTypesToShow
    val minAdAvailableBeforeDestroy: Int
        get() = _minAdAvailableBeforeDestroy

    val reloadAdUnitCount: Int?
        get() = _reloadAdUnitCount
    val additionalReloadDelaySeconds: Int?
        get() = _additionalReloadDelaySeconds
    val reloadAdTypes: List<String>?
        get() = _reloadAdTypes

    val rvToItRatio: List<Double>?
        get() = _rvToItRatio
    val maxAvgW2eDauDayRvInIt: List<Double>?
        get() = _maxAvgW2eDauDayRvInIt
    val minW2eDauDaysRvInIt: List<Int>?
        get() = _minW2eDauDaysRvInIt
    /**
     * Exposes the _rvInItMinFloorSwitch field under a different name.
     */
    val minFloorSwitchForRv: Int?
        get() = _rvInItMinFloorSwitch

    val minDiffRvBucket: Pair<Int, Int>?
        get() = _minDiffRvBucket
    val maxAvgW2ePlacementDayDays: List<Double>?
        get() = _maxAvgW2ePlacementDayDays
    val rvMultiplierForBucket: Pair<Int, Double>?
        get() = _rvMultiplierForBucket

    /**
     * Subclasses populate the backing fields here and report the outcome as a Boolean.
     */
    abstract fun loadRuntime(): Boolean

}
