/*
 * Receives Android location callbacks for one provider and tags each location with that provider's
 * name before passing it on. The provider enable, disable and status callbacks are only logged.
 */
package com.melsabex.twgtv4_special

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import org.raltarex.istw.onLocListener

/**
 * The provider name is fixed at construction, so registering one instance for several providers
 * would give all their updates the same name.
 */
class LocatListener(val providerName : String):LocationListener {
    override fun onLocationChanged(location: Location?) {
        // Forwards to the shared listener, if one is registered
        onLocListener?.onLocationChanged(providerName,location)
    }

    override fun onProviderDisabled(provider: String?) {
        Log.w("LocatListener","onProviderDisabled ${provider}")
    }

    override fun onProviderEnabled(provider: String?) {
        Log.w("LocatListener","onProviderEnabled ${provider}")
    }

    /**
     * The status is logged as a raw int, and the extras are ignored.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.w("LocatListener","onStatusChanged ${provider} ${status}")
    }

}
