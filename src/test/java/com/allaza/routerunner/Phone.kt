package com.allaza.routerunner

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.allaza.routerunner.service.RunService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import server.DirectionsServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's part around the app in Robolectric: the permission the user grants, the GPS fixes,
 * the directions server, the system starting and binding RunService, and screenshots.
 */
object Phone {
    val app: AppApplication get() = RuntimeEnvironment.getApplication() as AppApplication
    private val runService = ComponentName("com.allaza.routerunner", RunService::class.java.name)
    var service: ServiceController<RunService>? = null

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    fun startServer(): DirectionsServer = DirectionsServer().also {
        System.setProperty("routerunner.baseUrl", it.start())
    }

    /** A GPS fix as the location manager reports it, then background work settles. */
    fun setLocation(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        step(lat, lng, accuracy)
        idle()
    }

    /** Runs the main looper until nothing is due, letting background threads post their results. */
    fun idle(times: Int = 20) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idle()
        startRequestedService()
        Thread.sleep(15)
    }

    /** Waits up to ten seconds for a condition that background work makes true. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met in time" }
            idle(1)
        }
    }

    /** Each test's phone starts with no run: RunService is not there to bind to. */
    fun boot() {
        service = null
        unbindable().add(runService)
    }

    /**
     * The system's side of RunService: creates it on a start request, connects binders to it while
     * it runs, and destroys it once it stops itself.
     */
    private fun startRequestedService() {
        service?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let {
            it.destroy()
            boot()
        }
        val intent = shadowOf(app).peekNextStartedService() ?: return
        if (intent.component?.className != RunService::class.java.name) return
        shadowOf(app).nextStartedService
        val controller = service ?: Robolectric.buildService(RunService::class.java, intent).create().also {
            service = it
            unbindable().remove(runService)
            shadowOf(app).setComponentNameAndServiceForBindService(runService, it.get().onBind(intent))
            connectWaiting(it.get().onBind(intent))
        }
        controller.withIntent(intent).startCommand(0, 1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun unbindable() = ShadowInstrumentation::class.java.getDeclaredMethod("getUnbindableComponents")
        .apply { isAccessible = true }
        .invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation())) as MutableList<ComponentName>

    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

    // Runs: connections waiting for RunService, quick GPS walks, a text-to-speech engine.

    /** Bindings made (flags 0) while RunService was not running connect once the system creates it. */
    private fun connectWaiting(binder: android.os.IBinder) = shadowOf(app).boundServiceConnections.toList().forEach {
        android.os.Handler(Looper.getMainLooper()).post { it.onServiceConnected(runService, binder) }
    }

    /**
     * A GPS fix one second later on the phone's clock, its time read from that clock too; it runs
     * the main looper once, without waiting for background work, so a long walk stays quick.
     */
    fun step(lat: Double, lng: Double, accuracy: Float = 5f) {
        SystemClock.sleep(1000)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy
            time = org.robolectric.shadows.ShadowSystem.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A text-to-speech engine whose voice-data check an app can start (the test gives its result). */
    fun installSpeech() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
        android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "tts"; name = "tts.Check" }
        })
}

/**
 * FileProvider keeps each authority's roots in a static map, while each test's app has a files
 * directory of its own: a test that shares files forgets the roots a test before it resolved.
 */
fun Phone.forgetFileRoots() = (android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
