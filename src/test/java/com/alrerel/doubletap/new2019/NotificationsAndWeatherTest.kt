/*
 * Robolectric tests of the lock screen. Notifications fed through NLService's shadow must appear
 * in, and leave, the notification list. The weather line must show a reading when weather is on,
 * stay hidden when it is off, and stay hidden when the request is refused. The weather tests point
 * the app at an endpoint through the weather.url system property; stopServer clears that property
 * and destroys any stub process after each test. The passing weather case starts WeatherServer as
 * a separate JVM on a free port, and weatherAfterWaiting then drains the main looper until the
 * view shows or time runs out.
 */
package com.alrerel.doubletap.new2019

import android.app.Notification
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alrerel.doubletap.new2019.services.NLService
import com.alrerel.doubletap.new2019.ui.activities.LockActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class NotificationsAndWeatherTest {
    /**
     * Holds the stub process started by lockScreenShowsTheNearestStationsWeather; it stays null in
     * the other tests, so stopServer destroys nothing for them.
     */
    private var server: Process? = null

    @After
    fun stopServer() {
        server?.destroy()
        // Cleared so a later test does not inherit this test's endpoint.
        System.clearProperty("weather.url")
    }

    private fun launchLock() = Robolectric.buildActivity(LockActivity::class.java).setup().get()

    /**
     * Binding port 0 lets the system pick an unused port, and the socket is closed on return, so
     * the port is free but nothing listens on it until a server is started there.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun lastLocationInLondon() {
        shadowOf(app).grantPermissions(*PERMISSIONS)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The permissions are granted and the GPS provider is enabled before the fix at 51.3, 0.4
        // is simulated.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.3; longitude = 0.4 })
    }

    /** Waits for the weather thread, running what it posts to the main thread. */
    private fun LockActivity.weatherAfterWaiting(): TextView {
        val weather = findViewById<TextView>(R.id.tv_weather)
        // Makes up to 50 rounds of 100 ms, about five seconds, and stops early once the view is
        // visible; if it never shows, the hidden view is returned after the full wait.
        for (i in 0 until 50) {
            idle()
            if (weather.visibility == View.VISIBLE) break
            Thread.sleep(100)
        }
        return weather
    }

    @Test
    fun postedNotificationsShowTheirIconOnTheLockScreenUntilRemoved() {
        prefs.setShowNotification(true, app)
        val listener = Robolectric.buildService(NLService::class.java).create().get()
        fun notification() = Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_sound).build()
        // This notification is added before the lock screen is created, so the first count of 1 is
        // of a notification already active at launch.
        shadowOf(listener).addActiveNotification("chat.app", 1, notification())
        val lock = launchLock()
        idle()
        val list = lock.findViewById<RecyclerView>(R.id.rv_notification)
        assertEquals(1, list.adapter!!.itemCount)

        shadowOf(listener).addActiveNotification("mail.app", 2, notification())
        val (first, second) = listener.activeNotifications
        // The shadow only records the second notification, so the posted callback is called by
        // hand.
        listener.onNotificationPosted(second)
        idle()
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is the second row, and its icon must hold a decoded bitmap.
        val icon = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.im_icon)
        assertNotNull((icon.drawable as BitmapDrawable).bitmap)

        listener.onNotificationRemoved(first)
        idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun lockScreenShowsTheNearestStationsWeather() {
        val port = freePort()
        // Runs the stub with this JVM's java binary in single-file source mode; the script path is
        // relative, so the tests must run from the project folder.
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/weather/WeatherServer.java", port.toString()).start()
        // Blocks until the stub prints its listening line, so the server already accepts
        // connections when the lock screen asks.
        server!!.inputStream.bufferedReader().readLine()
        System.setProperty("weather.url", "http://localhost:$port/weather")
        lastLocationInLondon()
        prefs.setShowWeather(true, app)
        val weather = launchLock().weatherAfterWaiting()
        assertEquals(View.VISIBLE, weather.visibility)
        assertEquals("9°C overcast clouds", weather.text.toString())
    }

    @Test
    fun withWeatherOffNothingIsAsked() {
        // A connection from the app would wait in this socket's backlog, so an accept that returns
        // within a second means the service was asked; setShowWeather is not called in this test.
        ServerSocket(0).use { socket ->
            System.setProperty("weather.url", "http://localhost:${socket.localPort}/weather")
            lastLocationInLondon()
            val lock = launchLock()
            socket.soTimeout = 1000
            try {
                socket.accept().close()
                throw AssertionError("the weather service was asked")
            } catch (expected: SocketTimeoutException) {
            }
            assertEquals(View.GONE, lock.findViewById<View>(R.id.tv_weather).visibility)
        }
    }

    @Test
    fun refusedRequestLeavesTheWeatherHidden() {
        // freePort's socket is already closed, so the connection is refused and the view must
        // still be GONE after the full wait.
        System.setProperty("weather.url", "http://localhost:${freePort()}/weather")
        lastLocationInLondon()
        prefs.setShowWeather(true, app)
        assertEquals(View.GONE, launchLock().weatherAfterWaiting().visibility)
    }
}
