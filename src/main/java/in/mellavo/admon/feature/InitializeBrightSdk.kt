/*
 * Passes the primitive settings read from the database helper into the BrightSDK controller's
 * initialize call.
 */
package `in`.mellavo.admon.feature

/**
 * Initializes the BrightSDK controller with the stored primitive settings.
 */
suspend fun FeatureController.initializeBrightSdk(dataBaseHelper: DataBaseHelper) {
    brightSdkController.initialize(dataBaseHelper.getPrimitiveSettings())
}
