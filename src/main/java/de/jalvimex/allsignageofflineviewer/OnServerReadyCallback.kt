/*
 * Callback with one method, used to signal that a server is ready.
 */
package de.jalvimex.allsignageofflineviewer

interface OnServerReadyCallback {
    fun onServerReady()
}
