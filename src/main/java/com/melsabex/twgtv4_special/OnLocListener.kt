/*
 * Declares callbacks for provider-tagged location updates, where the location may be null, and for
 * disabling.
 */
package com.melsabex.twgtv4_special

import android.location.Location

interface OnLocListener {
    fun onLocationChanged(providerName: String,location: Location?)
    fun disabled()
}
