/*
 * Holds a rectangle's integer height and width together with the coordinates of its four vertices,
 * A to D.
 */
package com.dranevio.presentation

data class RectangleWithVerticesCoords(
    val height: Int,
    val width: Int,
    val xA: Double,
    val yA: Double,
    val xB: Double,
    val yB: Double,
    val xC: Double,
    val yC: Double,
    val xD: Double,
    val yD: Double,
)
