/*
 * Turns the screen into JPEG bytes, either as Base64 text for a caller or as a screenshot.jpg file
 * that is then uploaded. capture asks PixelCopy to copy the window into a bitmap sized like the
 * view, waiting up to two seconds on a separate HandlerThread; if that fails, the view draws
 * itself into the bitmap. jpeg compresses any bitmap at the given quality. When rootScreenshot is
 * set, getScreenshot takes a screencap PNG as root instead of using capture.
 */
package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Handler
import android.os.HandlerThread
import android.util.Base64
import android.util.Log
import android.view.PixelCopy
import android.view.View
import android.view.Window
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Screenshot {

    /**
     * The view as a Base64 JPEG; taken from the window, so video surfaces are in it too.
     */
    fun captureViewWithVideoAsBase64Jpeg(view: View, window: Window, quality: Int): String {
        return Base64.encodeToString(jpeg(capture(view, window), quality), Base64.NO_WRAP)
    }

    /**
     * Takes a screenshot (with rootScreenshot through screencap as root), keeps it in the web
     * directory as screenshot.jpg and uploads it for the device.
     */
    fun getScreenshot(scope: CoroutineScope, activity: Activity, context: Context, deviceId: String, webDirectory: String) {
        scope.launch {
            val file = File(webDirectory, "screenshot.jpg")
            try {
                if (Config.getBool("rootScreenshot")) {
                    withContext(Dispatchers.IO) {
                        val png = File(context.cacheDir, "screencap.png")
                        // screencap writes a PNG to the cache directory, which is decoded and
                        // re-encoded as JPEG at quality 80; an exception from runShellCommand ends
                        // up in the catch below.
                        Config.runShellCommand("screencap -p ${png.path}")
                        file.writeBytes(jpeg(BitmapFactory.decodeFile(png.path), 80))
                    }
                } else {
                    val bitmap = capture(activity.window.decorView.rootView, activity.window)
                    withContext(Dispatchers.IO) { file.writeBytes(jpeg(bitmap, 80)) }
                }
                // The upload starts only after the file is fully written; any exception from
                // capturing, writing or building the URL is logged and not rethrown.
                UploadFile().execute(scope, URL(Http.signageScreenshotURL), file, deviceId)
            } catch (e: Exception) {
                Log.e("Screenshot", e.stackTraceToString())
            }
        }
    }

    private fun capture(view: View, window: Window): Bitmap {
        // coerceAtLeast(1) keeps createBitmap from getting a zero size before layout; for example,
        // a view of width 0 yields a bitmap 1 pixel wide.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val thread = HandlerThread("PixelCopy")
        thread.start()
        try {
            val done = CountDownLatch(1)
            var result = PixelCopy.ERROR_UNKNOWN
            // The result callback runs on the HandlerThread's looper, so this thread can block on
            // the latch; a timeout or a non-success result falls through to drawing the view.
            PixelCopy.request(window, bitmap, { result = it; done.countDown() }, Handler(thread.looper))
            if (done.await(2, TimeUnit.SECONDS) && result == PixelCopy.SUCCESS) {
                return bitmap
            }
        } catch (e: IllegalArgumentException) {
            // the window has no surface to copy
            Log.d("Screenshot", e.message.toString())
        } finally {
            thread.quitSafely()
        }
        // without a window surface the view draws itself
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}
