/*
 * Builds an AdMob ad request and attaches an extras bundle for the AdMob adapter, so the consent
 * status chosen below applies to every request built here.
 */
package com.allaza.routerunner.util

import android.content.Context
import android.os.Bundle
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

fun createAdRequest(context: Context): AdRequest {
    val builder = AdRequest.Builder()

    val extras = Bundle()
    // Ask for non-personalized ads unless the user consented to personalized ones
    if (ConsentInformation.getInstance(context).consentStatus != ConsentStatus.PERSONALIZED)
        // This branch also runs while consent is still UNKNOWN.
        extras.putString("npa", "1")
    // The bundle is attached even when it has no keys, which is the case for personalized consent.
    return builder
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            .build()
}
