/*
 * Runs the app's start-up under Robolectric with native graphics so real pixels get drawn. start
 * grants the manifest's permissions, resolves the launcher intent to a class by reflection and
 * fully sets up that activity. printCards and collect then walk its view tree for text before the
 * decor view is rendered to a bitmap.
 */
package com.alrerel.doubletap.new2019

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.alrerel.doubletap.new2019.utils.Constant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test): starts the launcher activity of the manifest as Android
 * would, with its permissions granted, prints each card's texts and toggle state, and saves the
 * screen as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest asks for none, so the !! stops the run
        // there.
        shadowOf(app).grantPermissions(*packageInfo.requestedPermissions!!)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher activity: " + launch.component!!.className)
        println("Weather service: " + System.getProperty("weather.url", Constant.WEATHER_URL))
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, giving the decor
        // view a real size; createBitmap below throws on a zero width or height.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        printCards(activity.window.decorView)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/main.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as " + file.path)
    }

    /**
     * A CardView prints one line and is not searched further, so a card nested in another card
     * joins the outer card's line.
     */
    private fun printCards(view: View) {
        if (view is CardView) {
            val texts = ArrayList<String>()
            collect(view, texts)
            println("[card] " + texts.joinToString(" | "))
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) printCards(view.getChildAt(i))
        }
    }

    /**
     * ToggleButton is a TextView, so it must be matched first to print ON or OFF instead of its
     * label; an INVISIBLE or GONE view drops its whole subtree.
     */
    private fun collect(view: View, texts: ArrayList<String>) {
        when {
            view.visibility != View.VISIBLE -> return
            view is ToggleButton -> texts.add(if (view.isChecked) "ON" else "OFF")
            view is TextView -> texts.add(view.text.toString())
            view is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
        }
    }
}
