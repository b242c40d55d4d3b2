/*
 * Adapts Android's LocationListener so each location fix arrives tagged with the provider name
 * given at construction, forwarded to the shared onLocListener; provider enable, disable and
 * status callbacks are only logged as warnings.
 */
package org.raltarex.istw

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log

class LocatListener(val providerName: String): LocationListener
{
    // While onLocListener is null the fix is silently dropped, and a null location is passed on
    // unchanged.
    override fun onLocationChanged(location: Location?) {
        // Forwards to the shared listener declared in Locat.kt
        onLocListener?.onLocationChanged(providerName, location)
    }

    override fun onProviderDisabled(provider: String?) {
        Log.w(TAG, "onProviderDisabled $provider")
    }

    override fun onProviderEnabled(provider: String?) {
        Log.w(TAG, "onProviderEnabled $provider")
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.w(TAG, "onStatusChanged $provider $status")
    }

    companion object {
        private const val TAG = "LocatListener"
    }
}
