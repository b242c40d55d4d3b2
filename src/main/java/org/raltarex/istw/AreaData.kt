/*
 * Holds a named area with its east, west, south and north bounds.
 */
package org.raltarex.istw

data class AreaData(
        val name: String
        ,val east: Double
        ,val west: Double
        ,val south: Double
        ,val north: Double
)
