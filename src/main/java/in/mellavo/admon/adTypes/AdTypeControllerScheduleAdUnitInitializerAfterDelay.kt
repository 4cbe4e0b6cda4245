/*
 * Suspending extension on AdTypeController that passes its arguments unchanged to
 * scheduleAdUnitInitializer.
 */
package `in`.mellavo.admon.adTypes

// Re-runs the ad unit initializer for the given ad units, starting at newIndex.
suspend fun AdTypeController.scheduleAdUnitInitializerAfterDelay(adUnitNames: List<String>, newIndex: Int){
    scheduleAdUnitInitializer(adUnitNames, newIndex)
}
