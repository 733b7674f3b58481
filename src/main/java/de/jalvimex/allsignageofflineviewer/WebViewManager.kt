package de.jalvimex.allsignageofflineviewer

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Creates the WebViews of the playlist screen and the local server they load the package from.
 */
class WebViewManager(private val activity: Activity) {

    private val webViews = ArrayList<WebView>()
    private var server: SignageNanoHTTPD? = null

    fun initMainWebView(): WebView {
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false

        activity.findViewById<FrameLayout>(R.id.WebViewContainer).addView(
            webView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webViews.add(webView)

        // the page is loaded once the server listens
        val webDirectory = Config.getPath(activity, activity.application, "webview")
        server = SignageNanoHTTPD(webDirectory, object : OnServerReadyCallback {
            override fun onServerReady() {
                activity.runOnUiThread {
                    webView.loadUrl("http://localhost:8765/offline/index.html")
                }
            }
        })

        return webView
    }

    fun pauseWebViews() {
        webViews.forEach { it.onPause() }
    }

    fun resumeWebViews() {
        webViews.forEach { it.onResume() }
    }

    /**
     * Removes and destroys the WebViews and stops the server that served them.
     */
    fun removeAllWebViews() {
        webViews.forEach {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webViews.clear()
        server?.stop()
        server = null
    }

    /**
     * Stops the videos of the pages and lets go of their sources.
     */
    fun clearVideos() {
        webViews.forEach {
            it.evaluateJavascript(
                "document.querySelectorAll('video').forEach(function(v){v.pause();v.removeAttribute('src');v.load();});",
                null
            )
        }
    }
}
