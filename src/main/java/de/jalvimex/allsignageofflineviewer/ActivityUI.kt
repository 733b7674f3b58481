package de.jalvimex.allsignageofflineviewer

import android.graphics.Typeface

/**
 * Callbacks a screen exposes so non-UI code can drive the progress bar, text, touch blocking and
 * errors; setProgressText defaults to the default typeface in white.
 */
interface ActivityUI {
    /**
     * Show the View
     */
    fun loadView()

    /**
     * Show the Extraction Screen
     */
    fun extractionView()

    /**
     * Start the View Activity
     */
    fun startViewActivity()

    /**
     * Show a Progressbar in the UI
     */
    fun showProgressBar()

    /**
     * Hide a Progressbar in the UI
     */
    fun hideProgressBar()

    /**
     * Set the Progressbar in the UI
     */
    fun setProgressBar(progress: Int)

    /**
     * Show a text under the Progressbar in the UI
     */
    fun showProgressText()

    /**
     * Hide the text under the Progressbar in the UI
     */
    fun hideProgressText()

    /**
     * Set the text under the Progressbar in the UI
     */
    fun setProgressText(text: String, typeface: Typeface = Typeface.DEFAULT, colorRes: Int = R.color.white)

    /**
     * Block Touch in the UI
     */
    fun blockAll(block: Boolean)

    /**
     * Show an error message.
     */
    fun showError(message: String)

    /**
     * Restart the Current Activity.
     */
    fun restartCurrentActivity()
}
