/*
 * Holds a named area's east, west, south and north bounds.
 */
package com.melsabex.twgtv4_special

data class AreaData(
    val name:String,
    val east:Double,
    val west:Double,
    val south:Double,
    val north:Double
)
