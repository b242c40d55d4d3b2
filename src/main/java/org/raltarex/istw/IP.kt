/*
 * Queries an IP lookup service and reports whether the country is Taiwan. areaInfo builds an Http
 * request for IPDATA and executes it; response hands the listener the data with a country match,
 * or null with the caller's isTW default when nothing came back.
 */
package org.raltarex.istw

import android.content.Context
import android.widget.Toast

import com.teldevia.base.FORCE_LOG
import com.teldevia.base.Http
import com.teldevia.base.R

/**
 * 使用外部接口，取得目前所在地
 */
fun areaInfo(context: Context, listener: AreaInfoListener, isTW:Boolean, timeoutSec: Long) {
    object : Http<IPDATA>(context.getString(R.string.get_ip_url), IPDATA::class.java) {
        override fun response(ipdata: IPDATA?) {
            if(FORCE_LOG) Toast.makeText(context ,
                        "is TW="+
                                if (ipdata == null) " NULL"
                                else ipdata.country.toLowerCase()
                        ,Toast.LENGTH_SHORT
                ).show()
            var result: String? = null
            if (ipdata != null) {
                result = ipdata.country.toLowerCase()

                // Lower-casing first makes the match case-insensitive, so "Taiwan" and "TAIWAN"
                // both give true.
                listener.onGet(ipdata,result == "taiwan")
            } else listener.onGet(null,isTW)
        }
    }.execute()
}
