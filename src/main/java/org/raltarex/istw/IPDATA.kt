/*
 * Gson maps each JSON key named in SerializedName onto this class, storing "query" as ip. Every
 * field defaults to an empty string, so a key absent from the response leaves "" rather than null.
 */
package org.raltarex.istw

import com.google.gson.annotations.SerializedName

data class IPDATA(
        @SerializedName("country")
        var country: String = "",

        @SerializedName("countryCode")
        var countryCode: String = "",

        @SerializedName("city")
        var city: String = "",

        @SerializedName("region")
        var region: String = "",

        @SerializedName("regionName")
        var regionName: String = "",

        @SerializedName("lat")
        var lat: String = "",

        @SerializedName("lon")
        var lon: String = "",

        @SerializedName("query")
        var ip: String = "",

        @SerializedName("status")
        var status: String = ""
)
