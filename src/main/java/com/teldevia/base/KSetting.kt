/*
 * Top-level settings shared across the package: string keys, boolean toggles and numeric limits.
 * Entries declared with val cannot be reassigned. The few var entries are mutable globals that any
 * code in the process may change at runtime, with no synchronization.
 */
package com.teldevia.base

/**
 * Each key's value is the same text as its own name, so keys stay distinct as long as their names
 * differ.
 */
val KEY_ACTION = "KEY_ACTION"
val KEY_KEY = "KEY_KEY"
val KEY_VALUE = "KEY_VALUE"
val KEY_PROJECT = "KEY_PROJECT"
val KEY_SERIALIZABLE = "KEY_SERIALIZABLE"

val KEY_ACCOUNT = "KEY_ACCOUNT"
val KEY_PASSWORD = "KEY_PASSWORD"
val KEY_START_DATE = "KEY_START_DATE"
val KEY_END_DATE = "KEY_END_DATE"

val KEY_LOGIN_FLAG = "KEY_LOGIN_FLAG"

val DEX_ = false

val NOT_M3U8_ONLY = false
val M3U8_ONLY = false

val FORCE_SHOW_BUY = false
val IGNORE_PWD_DIALOG = false
val REPLACE_GCM_TO_DEVICE_FOR_TEST = false
val WRITE_PWD_ON_DIALOG = false
val SEND_OPEN_TIME_IN_OVER_VERIFY = false
val TEST_SAME_MAC = false
val SHOW_NO_BUY_DIALOG = false

val SHOW_REF_DIALOG = true
val SHOW_WATCH_LONG_TIME_DIALOG = false
var SHOW_MAC_DIALOG = false

/**
 * The URL ends with an empty gcm= query parameter, so it is only complete once a value is appended
 * after it.
 */
val QR_String = "https://vod-service.example/portal/API/Android_API.aspx?action=qrlogin&gcm="

val FORCE_ADULT = false
val FORCE_OTT = false
val CLEAR_OTT_LOGIN = false

val RECEIVER_LOG = "RECEIVER_LOG"

val SHOW_PREVIEW_TIME = false

var FORCE_LOG = false

val IGNORE_TOO_LARGE_PLAY_SEC = 5000

val SHOW_MSG_ON_SCREEN = false

// half an hour, in seconds
val PREVIEW_SEC_IF_ERROR = 30 * 60

val PREVIEW_SEC_SHORT = false
val PREVIEW_SEC_SHORT_TIME = 3

val SCREEN_SHOT = true


var PLAY_SEQ = "-1"
val STORE_FILE = "user"

val SEND_RECORD_MINUTE = 5
val WATCH_OVER_TIME_MINUTE = 300

var CHECK_OTT_ACCOUNT_DURING = 14
val VERIFY_OTT_ACCOUNT = true
val RELEASE_NON_BAIDOM_USER = true
val KEEP_ = false
