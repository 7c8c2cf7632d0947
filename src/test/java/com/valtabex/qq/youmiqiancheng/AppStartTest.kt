/*
 * Drives a cold start at a fixed phone size with native graphics. It opens StartActivity, follows
 * the intent it queues, opens MainActivity with that intent and grants the location permission it
 * asks for. It then polls until the located city, a shown job list with rows and banner pages are
 * all present. Each wait runs the main looper between checks, so answers from the server get
 * delivered. Finally it draws the whole window into a bitmap, writes it as target/start-home.png
 * and checks the screen text holds the district.
 */
package com.valtabex.qq.youmiqiancheng

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.qq.youmiqiancheng.ui.activities.StartActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launcher StartActivity hands over to MainActivity, the user allows location, and the home
 * tab shows the stand-in's city with the banner and job list from the server stand-in. Also the README's
 * start command: it saves target/start-home.png and prints the screen's text.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest : AppTest() {

    @Test
    fun startsFromLauncherToHomeTabWithCityBannerAndJobs() {
        val start = open(StartActivity::class.java)
        // Advances the main looper clock by 600 ms so a delayed hand-over can run before the
        // queued intent is read; too short a time leaves nextStartedActivity null.
        idle(600)
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = open(MainActivity::class.java, next)
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
        // Answers granted for every permission asked, with an array sized from the request so it
        // matches the permissions passed back.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle(2000)

        waitUntil("the city from the location stand-in") { App.CITY_NAME == "黄岛区" }
        waitUntil("the job list") {
            main.findViewById<View>(R.id.content_layout).let { root ->
                allViews(root).filterIsInstance<RecyclerView>().any { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
            }
        }
        waitUntil("the banner") { (main.findViewById<Banner>(R.id.banner)?.childCount ?: 0) > 0 }
        idle(100)

        val decor = main.window.decorView
        // Uses the decor view's laid-out size, so the window must already be laid out at the
        // configured qualifiers; a zero size would make createBitmap throw.
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        File("target").mkdirs()
        File("target/start-home.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val text = screenText(main)
        println("Home tab: $text")
        assertTrue(text, text.contains("黄岛区"))
    }

    /**
     * Depth first, each view listed before its children, the same walk as View.all() in AppTest.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()
}
