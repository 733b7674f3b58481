package de.jalvimex.allsignageofflineviewer

// Constants
private const val PERMISSION_REQUEST_CODE = 123
