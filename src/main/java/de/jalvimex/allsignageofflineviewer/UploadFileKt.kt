/*
 * Defines the upload log tag, compiled into the facade class UploadFileKt.
 */
@file:JvmName("UploadFileKt")

package de.jalvimex.allsignageofflineviewer

internal const val TAG = "UploadFile"
