/*
 * Lets the user through to the main screen only once Google Play Services is available and
 * location permission is granted, then hands off to the presenter and an ad-consent step. On
 * creation it only checks the permission. If the permission is missing, it just shows the retry
 * button, and a tap on that button asks for it. Once permission is granted, the presenter converts
 * stored preference data and calls requestConsentInfo. That method opens MainActivity directly
 * when consent is already known, or shows a consent form first. The presenter is attached in
 * onCreate and detached in onDestroy, so its callbacks reach this view only between the two.
 */
package com.allaza.routerunner.ui.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatImageView
import android.view.View
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.allaza.routerunner.R
import com.allaza.routerunner.prefs.UserPreferences
import com.allaza.routerunner.tracking.EventTracker
import com.allaza.routerunner.ui.main.MainActivity
import com.allaza.routerunner.util.LocationPermission
import dagger.android.AndroidInjection
import timber.log.Timber
import java.net.URL
import javax.inject.Inject

class PermissionsActivity : FragmentActivity(), View.OnClickListener, PermissionsContract.PermissionsView {

    companion object {
        /**
         * Request code given to the Play Services error dialog; onActivityResult matches it to run
         * the check again.
         */
        private const val PERMISSION_REQUEST_CODE = 3501
    }

    @Inject lateinit var tracker: EventTracker
    @Inject lateinit var presenter: PermissionsPresenter
    @Inject lateinit var prefs: UserPreferences
    private var progressBar: View? = null
    private var retryButton: View? = null
    private var imageView: AppCompatImageView? = null
    /**
     * Kept in a field so the load listener can show the form once loading finishes; assigned in
     * loadConsentForm.
     */
    private var consentForm: ConsentForm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are injected before super.onCreate, so presenter, tracker and prefs are set
        // before anything uses them.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        // Attached before checkPermissions, because a granted permission leads straight into
        // presenter.loadData, which reports progress and the consent step to this view.
        presenter.attachView(this)

        imageView = findViewById<AppCompatImageView>(R.id.activity_permissions_image)
        progressBar = findViewById(R.id.activity_permissions_pb)
        retryButton = findViewById(R.id.activity_permissions_tv_retry)
        retryButton?.setOnClickListener(this)

        // Passing false means the first launch only checks and never prompts; the prompt waits for
        // a tap on the retry button.
        checkPermissions(false)
    }

    override fun onStart() {
        super.onStart()
        tracker.trackContent("permissions", "Permission Activity")
    }

    override fun onDestroy() {
        // Detaching disposes the presenter's running conversion and clears its view reference, so
        // the presenter's callbacks no longer reach this activity.
        presenter.detachView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Back from the Play Services error dialog: hide the progress and check again, this time
        // asking for the permission if it is still missing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            showProgress(false)
            checkPermissions(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == LocationPermission.getRequestCode()) {
            showProgress(false)

            // With an empty result nothing more happens; the progress is already hidden and the
            // retry button is left for the user.
            if (grantResults.isNotEmpty()) {
                if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                    startLoading()
                } else if (grantResults.first() == PackageManager.PERMISSION_DENIED) {
                    // On denial the snackbar offers an action that opens the app's system settings
                    // page.
                    showPermissionSnackbar()
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.activity_permissions_tv_retry) {
            checkPermissions(true)
        }
    }

    /**
     * Shows or hides the progress bar
     */
    override fun showProgress(show: Boolean) {
        // The progress bar and the retry button are never usable together, so retry cannot be
        // tapped while a check or load is running.
        retryButton?.isEnabled = !show
        retryButton?.visibility = if (show) View.INVISIBLE else View.VISIBLE
        progressBar?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Ask consent information before moving on to the main activity
     */
    override fun requestConsentInfo() {
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                arrayOf(getString(R.string.admob_consent_id)),
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
                        // Only an explicit personalized or non-personalized answer skips the form;
                        // any other status, including null, loads it.
                        if (consentStatus == ConsentStatus.PERSONALIZED || consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            startMainActivity()
                        } else {
                            loadConsentForm()
                        }
                    }

                    // A failed lookup does not block the user; the main screen opens anyway.
                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                        Timber.e("Failed to update consent info: $errorDescription")
                        startMainActivity()
                    }
                })
    }

    /**
     * Request location permissions
     */
    private fun checkPermissions(request: Boolean) {
        showProgress(true)

        val googleApi = GoogleApiAvailability.getInstance()
        val resultCode = googleApi.isGooglePlayServicesAvailable(this)

        // When Play Services is available, a granted permission goes straight to loading.
        // Otherwise the user is prompted only when request is true; if not, the progress stops and
        // the screen waits for retry.
        if (resultCode == ConnectionResult.SUCCESS) {
            if (LocationPermission.isPermissionGranted(this)) {
                startLoading()
            } else if (request) {
                LocationPermission.requestPermission(this)
            } else {
                showProgress(false)
            }
        } else if (googleApi.isUserResolvableError(resultCode)) {
            googleApi.getErrorDialog(this, resultCode, PERMISSION_REQUEST_CODE).show()
        }
    }

    /**
     * Load old prefs data before starting the main activity
     */
    private fun startLoading() {
        // The presenter shows progress, moves the stored preference data into the database on the
        // io scheduler, and then calls requestConsentInfo on this view.
        presenter.loadData()
    }

    /**
     * Load consent form
     */
    private fun loadConsentForm() {
        // The builder's result is stored before load is called, so onConsentFormLoaded can reach
        // the form through consentForm.
        consentForm = ConsentForm.Builder(this, URL(getString(R.string.admob_consent_privacy_url)))
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        consentForm?.show()
                    }

                    override fun onConsentFormError(errorDescription: String?) {
                        Timber.e("Consent form error: $errorDescription")
                        startMainActivity()
                    }

                    // Whatever the user chose, closing the form continues to the main screen.
                    override fun onConsentFormClosed(consentStatus: ConsentStatus?,
                                                     userPrefersAdFree: Boolean?) {
                        startMainActivity()
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()

        consentForm?.load()
    }

    /**
     * Start the main activity
     */
    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    /**
     * Show a snackbar with the settings action
     */
    private fun showPermissionSnackbar() {
        Snackbar.make(findViewById(android.R.id.content),
                R.string.permissions_message,
                Snackbar.LENGTH_LONG)
                .setAction(R.string.permissions_settings) { openAppSettings() }
                .show()
    }

    /**
     * Open the app details in phone settings
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package URI for this app makes the intent open its details page in system settings.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }
}
