/*
 * Implements AudioPlatform for Android by forwarding each call to the matching AudioMob or Odeeo
 * mediation object, adding no state or logic of its own. AudioMob calls cover setup, pause, resume
 * and forced close, while Odeeo calls cover setup, consent and playback.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audio.audioMobAds.AndroidAudioMobMediation
import `in`.mellavo.admon.audio.odeeo.AndroidOdeeoMediation

class AndroidAudioPlatform : AudioPlatform {
    override fun audioMobInitialize(playId: String, isTablet: Boolean) {
        AndroidAudioMobMediation.initialize(playId, isTablet)
    }

    override fun audioMobPauseAd() {
        AndroidAudioMobMediation.pauseAd()

    }

    override fun audioMobResumeAd() {
        AndroidAudioMobMediation.resumeAd()

    }

    override fun audioMobForceCloseAd() {
        AndroidAudioMobMediation.forceCloseAd()
    }

    override fun getIsOdeeoInitialized(): Boolean = AndroidOdeeoMediation.getIsOdeeoInitialized()

    /**
     * The site id and user phase are passed through unchanged to the Odeeo setup.
     */
    override fun odeeoInitialize(odeeoSiteId: String, userPhase: Int) {
        AndroidOdeeoMediation.initialize(odeeoSiteId, userPhase)
    }

    /**
     * The body is empty, so variant updates have no effect on this platform.
     */
    override fun odeeoUpdateVariant(variant: Int) {
    }

    override fun odeeoGrantConsent() {
        AndroidOdeeoMediation.grantConsent()
    }

    override fun odeeoRevokeConsent() {
        AndroidOdeeoMediation.revokeConsent()
    }

    override fun odeeoResumeAd() {
        AndroidOdeeoMediation.resumeAd()
    }

    override fun odeeoPauseAd() {
        AndroidOdeeoMediation.pauseAd()

    }
}
