/*
 * Starts whatever activity the manifest names as the launcher, looked up by class name, and saves
 * its drawn window as target/start-screen.png under the working directory. The NATIVE graphics
 * mode on the class is what lets draw() put real pixels into the bitmap.
 */
package com.quavilix.siteleri

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app as a user would (`mvn -B test -Dtest=StartApp`): the manifest's launcher activity, saved as a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // Sized from the decor view after setup; createBitmap throws IllegalArgumentException if
        // layout left either side at zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        // The stream throws FileNotFoundException if the target folder does not exist, and PNG
        // ignores the quality of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of ${launcher.simpleName}: ${file.absolutePath}")
    }
}
