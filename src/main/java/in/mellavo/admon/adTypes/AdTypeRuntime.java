/*
 * Holds one ad type's tuning values as nullable fields that stay null until a subclass fills them
 * through the protected setters, and exposes them read-only through the public getters. A subclass
 * supplies loadRuntime, which returns a Pair and is the only abstract step. Nothing in this class
 * calls loadRuntime or any setter, so every value reads as unset (null, or -1 for the runtime id)
 * until subclass code runs. The getters hand back the stored reference itself, so a list set here
 * is the same object callers read. Only two getters derive a value: the floor switch maps an
 * integer to a Boolean, and the payer diff falls back to a fixed pair when unset.
 */
package in.mellavo.admon.adTypes;

import kotlin.Pair;
import kotlin.Triple;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract because loadRuntime has no body here; each concrete subclass passes its own int ad type
 * code to the constructor and provides loadRuntime.
 */
public abstract class AdTypeRuntime {
    /**
     * Fixed at construction and the only field with no setter, so an instance never changes which
     * ad type it describes.
     */
    private final int adType;
    @Nullable
    private List<Integer> _adLoadedBuckets;
    /**
     * A plain int, so unlike the other values it can never be null; the constructor starts it at
     * -1.
     */
    private int _runtimeId;
    @Nullable
    private List<String> _adUnitsToInit;

    @Nullable
    private Integer _admobCpmOnLoad;

    @Nullable
    private List<Double> _admobFloorFixMultiplier;

    @Nullable
    private Double _admobDefaultShowMultiplier;

    @Nullable
    private Double _admobDefaultDestroyMultiplier;

    @Nullable
    private List<Double> _admobPreloadFloorFixMultiplier;

    /**
     * The wildcard lets the setter take a list whose inner lists are any List<Double> subtype; the
     * getters then cast it back to List<List<Double>>.
     */
    @Nullable
    private List<? extends List<Double>> _bucketCeilMultiplier;

    @Nullable
    private List<? extends List<Double>> _bucketFloorMultiplier;
    @Nullable
    private List<Double> _cpmBucket;
    @Nullable
    private List<Integer> _bucketReloadCap;
    /**
     * Kept as a single Pair object, unlike the Pair fields just below it, which hold lists of Pair.
     */
    @Nullable
    private Pair _preloadRetryFloorDeduct;
    @Nullable
    private List<Pair> _bucketRetryTimeGap;
    @Nullable
    private List<Pair> _fallingFloorWithDeductLogic;
    @Nullable
    private List<Pair> _preloadFloorMultipliers;

    /**
     * Read through getCountryForFloors; no code here checks its length against
     * _florValueForCountry, so any pairing by index must be kept by whoever sets both.
     */
    @Nullable
    private List<String> _countryForFloors;

    @Nullable
    private List<Double> _florValueForCountry;

    @Nullable
    private List<Integer> _maxAdUnitsBucket;

    @Nullable
    private List<Integer> _maxAdsToPreload;

    /**
     * A boxed Boolean, so it has three states: null when unset, plus true and false.
     */
    @Nullable
    private Boolean _otherSourceBucketChangeEligible;

    @Nullable
    private List<Triple> _localTimeFloorModifier;

    @Nullable
    private List<Double> _minimumFloorValue;

    @Nullable
    private Integer _reloadNotShownCooldown;

    @Nullable
    private List<Integer> _payerNonPayerMinDiff;

    @Nullable
    private Integer _minMemoryAvailable;

    @Nullable
    private List<Integer> _minMemoryBucket;

    @Nullable
    private Integer _priceHistImps;

    @Nullable
    private Double _reloadCpmThreshold;

    @Nullable
    private List<Double> _cpmBucketFloorMultiplier;

    @Nullable
    private List<Integer> _payerEligibleDiffForVi;

    /**
     * Kept as a raw Integer; getFloorSwitch turns it into a Boolean, while get_floorSwitch returns
     * the number unchanged.
     */
    @Nullable
    private Integer _floorSwitch;

    @Nullable
    private Pair _retryTimeGap;

    @Nullable
    private List<Double> _preloadDestroyThreshold;

    @Nullable
    private Integer _timeToInitialize;


    /**
     * Sets only adType and the runtime id; every nullable field keeps its default null until a
     * setter is called.
     */
    public AdTypeRuntime(int adType) {
        this.adType = adType;
        // Stays -1 until set_runtimeId is called, and getRuntimeId reports it as is.
        _runtimeId = -1;
    }

    @Nullable
    public final List<Integer> getAdLoadedBuckets() {
        return _adLoadedBuckets;
    }

    public final int getAdType() {
        return adType;
    }

    @Nullable
    public final List<String> getAdUnitsToInit() {
        return _adUnitsToInit;
    }

    @Nullable
    public final Integer getAdmobCpmOnLoad() {
        return _admobCpmOnLoad;
    }

    @Nullable
    public final Double getAdmobDefaultDestroyMultiplier() {
        return _admobDefaultDestroyMultiplier;
    }

    @Nullable
    public final Double getAdmobDefaultShowMultiplier() {
        return _admobDefaultShowMultiplier;
    }

    @Nullable
    public final List<Double> getAdmobFloorFixMultiplier() {
        return _admobFloorFixMultiplier;
    }

    @Nullable
    public final List<Double> getAdmobPreloadFloorFixMultiplier() {
        return _admobPreloadFloorFixMultiplier;
    }

    @Nullable
    public final List<List<Double>> getBucketCeilMultiplier() {
        // The cast through the raw List drops the wildcard type. It is unchecked, makes no copy,
        // and does not check any element, so the caller gets the very list that was stored.
        return (List<List<Double>>) (List) _bucketCeilMultiplier;
    }

    @Nullable
    public final List<List<Double>> getBucketFloorMultiplier() {
        // Same unchecked cast as getBucketCeilMultiplier, applied to the floor multiplier lists.
        return (List<List<Double>>) (List) _bucketFloorMultiplier;
    }

    @Nullable
    public final List<Integer> getBucketReloadCap() {
        return _bucketReloadCap;
    }

    @Nullable
    public final List<Pair> getBucketRetryTimeGap() {
        return _bucketRetryTimeGap;
    }

    @Nullable
    public final List<String> getCountryForFloors() {
        return _countryForFloors;
    }

    @Nullable
    public final List<Double> getCpmBucket() {
        return _cpmBucket;
    }

    @Nullable
    public final List<Double> getCpmBucketFloorMultiplier() {
        return _cpmBucketFloorMultiplier;
    }

    @Nullable
    public final List<Pair> getFallingFloorWithDeductLogic() {
        return _fallingFloorWithDeductLogic;
    }

    /** The switch is on only when the stored value is 1; unset stays null. */
    @Nullable
    public final Boolean getFloorSwitch() {
        Integer floorSwitch = this._floorSwitch;
        // Example: a stored 1 gives TRUE, a stored 0 or 2 gives FALSE, and an unset value gives
        // null, so callers can tell "off" apart from "not configured".
        return floorSwitch != null ? Boolean.valueOf(floorSwitch.intValue() == 1) : null;
    }

    @Nullable
    public final List<Double> getFloorValueForCountry() {
        return _florValueForCountry;
    }

    @Nullable
    public final List<Triple> getLocalTimeFloorModifier() {
        return _localTimeFloorModifier;
    }

    @Nullable
    public final List<Integer> getMaxAdUnitsBucket() {
        return _maxAdUnitsBucket;
    }

    @Nullable
    public final List<Integer> getMaxAdsToPreload() {
        return _maxAdsToPreload;
    }

    @Nullable
    public final Integer getMinMemoryAvailable() {
        return _minMemoryAvailable;
    }

    @Nullable
    public final List<Integer> getMinMemoryBucket() {
        return _minMemoryBucket;
    }

    @Nullable
    public final List<Double> getMinimumFloorValue() {
        return _minimumFloorValue;
    }

    @Nullable
    public final Boolean getOtherSourceBucketChangeEligible() {
        return _otherSourceBucketChangeEligible;
    }

    /** Falls back to [-1, -1] when no value is set. */
    @NotNull
    public final List<Integer> getPayerEligibleDiffForVi() {
        List<Integer> payerEligibleDiffForVi = this._payerEligibleDiffForVi;
        // Only null triggers the fallback; a list that was set, even an empty one, is returned as
        // is.
        return payerEligibleDiffForVi == null ? CollectionsKt.listOf(new Integer[]{-1, -1}) : payerEligibleDiffForVi;
    }

    @Nullable
    public final List<Integer> getPayerNonPayerMinDiff() {
        return _payerNonPayerMinDiff;
    }

    @Nullable
    public final List<Double> getPreloadDestroyThreshold() {
        return _preloadDestroyThreshold;
    }

    @Nullable
    public final List<Pair> getPreloadFloorMultipliers() {
        return _preloadFloorMultipliers;
    }

    @Nullable
    public final Pair getPreloadRetryFloorDeduct() {
        return _preloadRetryFloorDeduct;
    }

    @Nullable
    public final Integer getPriceHistImps() {
        return _priceHistImps;
    }

    @Nullable
    public final Double getReloadCpmThreshold() {
        return _reloadCpmThreshold;
    }

    @Nullable
    public final Integer getReloadNotShownCooldown() {
        return _reloadNotShownCooldown;
    }

    @Nullable
    public final Pair getRetryTimeGap() {
        return _retryTimeGap;
    }

    public final int getRuntimeId() {
        // Reports -1 until a subclass has called set_runtimeId.
        return _runtimeId;
    }

    @Nullable
    public final Integer getTimeToInitialize() {
        return _timeToInitialize;
    }

    /**
     * Protected twin of getAdLoadedBuckets. The get_ and set_ pairs below let subclasses read and
     * write every field, while the public getters give read-only access.
     */
    @Nullable
    protected final List<Integer> get_adLoadedBuckets() {
        return _adLoadedBuckets;
    }

    /**
     * Stores the given reference without copying it, so later changes to that list show through
     * both getters; passing null clears the value.
     */
    protected final void set_adLoadedBuckets(@Nullable List<Integer> value) {
        this._adLoadedBuckets = value;
    }

    @Nullable
    protected final List<String> get_adUnitsToInit() {
        return _adUnitsToInit;
    }

    protected final void set_adUnitsToInit(@Nullable List<String> value) {
        this._adUnitsToInit = value;
    }

    @Nullable
    protected final Integer get_admobCpmOnLoad() {
        return _admobCpmOnLoad;
    }

    protected final void set_admobCpmOnLoad(@Nullable Integer value) {
        this._admobCpmOnLoad = value;
    }

    @Nullable
    protected final Double get_admobDefaultDestroyMultiplier() {
        return _admobDefaultDestroyMultiplier;
    }

    protected final void set_admobDefaultDestroyMultiplier(@Nullable Double value) {
        this._admobDefaultDestroyMultiplier = value;
    }

    @Nullable
    protected final Double get_admobDefaultShowMultiplier() {
        return _admobDefaultShowMultiplier;
    }

    protected final void set_admobDefaultShowMultiplier(@Nullable Double value) {
        this._admobDefaultShowMultiplier = value;

    }

    @Nullable
    protected final List<Double> get_admobFloorFixMultiplier() {
        return _admobFloorFixMultiplier;
    }

    protected final void set_admobFloorFixMultiplier(@Nullable List<Double> value) {
        this._admobFloorFixMultiplier = value;
    }

    @Nullable
    protected final List<Double> get_admobPreloadFloorFixMultiplier() {
        return _admobPreloadFloorFixMultiplier;
    }

    protected final void set_admobPreloadFloorFixMultiplier(@Nullable List<Double> value) {
        this._admobPreloadFloorFixMultiplier = value;
    }

    @Nullable
    protected final List<List<Double>> get_bucketCeilMultiplier() {
        // Same unchecked cast as the public getBucketCeilMultiplier, returning the stored list
        // itself.
        return (List<List<Double>>) (List) _bucketCeilMultiplier;
    }

    /**
     * The wildcard parameter accepts a list of any List<Double> subtype, matching how the field is
     * declared.
     */
    protected final void set_bucketCeilMultiplier(@Nullable List<? extends List<Double>> value) {
        this._bucketCeilMultiplier = value;
    }

    @Nullable
    protected final List<List<Double>> get_bucketFloorMultiplier() {
        return (List<List<Double>>) (List) _bucketFloorMultiplier;
    }

    /**
     * Takes the same wildcard form as set_bucketCeilMultiplier; the getters cast it back.
     */
    protected final void set_bucketFloorMultiplier(@Nullable List<? extends List<Double>> value) {
        this._bucketFloorMultiplier = value;
    }

    @Nullable
    protected final List<Integer> get_bucketReloadCap() {
        return _bucketReloadCap;
    }

    protected final void set_bucketReloadCap(@Nullable List<Integer> value) {
        this._bucketReloadCap = value;
    }

    @Nullable
    protected final List<Pair> get_bucketRetryTimeGap() {
        return _bucketRetryTimeGap;
    }

    protected final void set_bucketRetryTimeGap(@Nullable List<Pair> value) {
        this._bucketRetryTimeGap = value;
    }

    @Nullable
    protected final List<String> get_countryForFloors() {
        return _countryForFloors;
    }

    protected final void set_countryForFloors(@Nullable List<String> value) {
        this._countryForFloors = value;
    }

    @Nullable
    protected final List<Double> get_cpmBucket() {
        return _cpmBucket;
    }

    protected final void set_cpmBucket(@Nullable List<Double> value) {
        this._cpmBucket = value;

    }

    @Nullable
    protected final List<Double> get_cpmBucketFloorMultiplier() {
        return _cpmBucketFloorMultiplier;
    }

    protected final void set_cpmBucketFloorMultiplier(@Nullable List<Double> value) {
        this._cpmBucketFloorMultiplier = value;

    }

    @Nullable
    protected final List<Pair> get_fallingFloorWithDeductLogic() {
        return _fallingFloorWithDeductLogic;
    }

    protected final void set_fallingFloorWithDeductLogic(@Nullable List<Pair> value) {
        this._fallingFloorWithDeductLogic = value;
    }

    /**
     * Returns the raw stored number, for example 0 or 1, where getFloorSwitch would reduce it to a
     * Boolean.
     */
    @Nullable
    protected final Integer get_floorSwitch() {
        return _floorSwitch;
    }

    /**
     * Any integer is accepted. Only 1 later reads as true through getFloorSwitch, and null makes
     * that getter return null.
     */
    protected final void set_floorSwitch(@Nullable Integer value) {
        this._floorSwitch = value;

    }

    @Nullable
    protected final List<Double> get_floorValueForCountry() {
        return _florValueForCountry;
    }

    /**
     * Writes _florValueForCountry, the field that both getFloorValueForCountry and
     * get_floorValueForCountry read.
     */
    protected final void set_floorValueForCountry(@Nullable List<Double> value) {
        this._florValueForCountry = value;
    }

    @Nullable
    protected final List<Triple> get_localTimeFloorModifier() {
        return _localTimeFloorModifier;
    }

    protected final void set_localTimeFloorModifier(@Nullable List<Triple> value) {
        this._localTimeFloorModifier = value;
    }

    @Nullable
    protected final List<Integer> get_maxAdUnitsBucket() {
        return _maxAdUnitsBucket;
    }

    protected final void set_maxAdUnitsBucket(@Nullable List<Integer> value) {
        this._maxAdUnitsBucket = value;
    }

    @Nullable
    protected final List<Integer> get_maxAdsToPreload() {
        return _maxAdsToPreload;
    }

    protected final void set_maxAdsToPreload(@Nullable List<Integer> value) {
        this._maxAdsToPreload = value;

    }

    @Nullable
    protected final Integer get_minMemoryAvailable() {
        return _minMemoryAvailable;
    }

    protected final void set_minMemoryAvailable(@Nullable Integer value) {
        this._minMemoryAvailable = value;

    }

    @Nullable
    protected final List<Integer> get_minMemoryBucket() {
        return _minMemoryBucket;
    }

    protected final void set_minMemoryBucket(@Nullable List<Integer> value) {
        this._minMemoryBucket = value;
    }

    @Nullable
    protected final List<Double> get_minimumFloorValue() {
        return _minimumFloorValue;
    }

    protected final void set_minimumFloorValue(@Nullable List<Double> value) {
        this._minimumFloorValue = value;
    }

    @Nullable
    protected final Boolean get_otherSourceBucketChangeEligible() {
        return _otherSourceBucketChangeEligible;
    }

    protected final void set_otherSourceBucketChangeEligible(@Nullable Boolean value) {
        this._otherSourceBucketChangeEligible = value;
    }

    @Nullable
    protected final List<Integer> get_payerEligibleDiffForVi() {
        // Returns the raw field, which may be null, while the public getPayerEligibleDiffForVi
        // puts [-1, -1] in its place.
        return _payerEligibleDiffForVi;
    }

    /**
     * Passing null brings back the [-1, -1] fallback in the public getter; any non-null list, of
     * any length, is returned unchanged.
     */
    protected final void set_payerEligibleDiffForVi(@Nullable List<Integer> value) {
        this._payerEligibleDiffForVi = value;

    }

    @Nullable
    protected final List<Integer> get_payerNonPayerMinDiff() {
        return _payerNonPayerMinDiff;
    }

    protected final void set_payerNonPayerMinDiff(@Nullable List<Integer> value) {
        this._payerNonPayerMinDiff = value;

    }

    @Nullable
    protected final List<Double> get_preloadDestroyThreshold() {
        return _preloadDestroyThreshold;
    }

    protected final void set_preloadDestroyThreshold(@Nullable List<Double> value) {
        this._preloadDestroyThreshold = value;

    }

    @Nullable
    protected final List<Pair> get_preloadFloorMultipliers() {
        return _preloadFloorMultipliers;
    }

    protected final void set_preloadFloorMultipliers(@Nullable List<Pair> value) {
        this._preloadFloorMultipliers = value;

    }

    @Nullable
    protected final Pair get_preloadRetryFloorDeduct() {
        return _preloadRetryFloorDeduct;
    }

    protected final void set_preloadRetryFloorDeduct(@Nullable Pair value) {
        this._preloadRetryFloorDeduct = value;

    }

    @Nullable
    protected final Integer get_priceHistImps() {
        return _priceHistImps;
    }

    protected final void set_priceHistImps(@Nullable Integer value) {
        this._priceHistImps = value;

    }

    @Nullable
    protected final Double get_reloadCpmThreshold() {
        return _reloadCpmThreshold;
    }

    protected final void set_reloadCpmThreshold(@Nullable Double value) {
        this._reloadCpmThreshold = value;

    }

    @Nullable
    protected final Integer get_reloadNotShownCooldown() {
        return _reloadNotShownCooldown;
    }

    protected final void set_reloadNotShownCooldown(@Nullable Integer value) {
        this._reloadNotShownCooldown = value;

    }

    @Nullable
    protected final Pair get_retryTimeGap() {
        return _retryTimeGap;
    }

    protected final void set_retryTimeGap(@Nullable Pair value) {
        this._retryTimeGap = value;
    }

    /**
     * Protected twin of getRuntimeId, returning the same int.
     */
    protected final int get_runtimeId() {
        return _runtimeId;
    }

    /**
     * Takes a plain int; passing -1 puts the instance back to the value it had when freshly built.
     */
    protected final void set_runtimeId(int value) {
        this._runtimeId = value;
    }

    @Nullable
    protected final Integer get_timeToInitialize() {
        return _timeToInitialize;
    }

    /**
     * Stores the Integer reference as given; null returns getTimeToInitialize to reporting unset.
     */
    protected final void set_timeToInitialize(@Nullable Integer value) {
        this._timeToInitialize = value;
    }

    /**
     * Each concrete subclass supplies this. The annotation promises a non-null Pair, and this class
     * never calls the method itself.
     */
    @NotNull
    public abstract Pair loadRuntime();
}
