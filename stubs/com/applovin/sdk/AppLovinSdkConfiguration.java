/* Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkConfiguration): what initializeSdk
   hands its listener; the code reads none of its values. Not the real SDK. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
