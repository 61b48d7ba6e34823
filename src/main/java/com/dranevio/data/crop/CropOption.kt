/*
 * Crop choices, each with a numeric id and an X and Y ratio value; the custom entry starts at 1:1.
 */
package com.dranevio.data.crop

enum class CropOption(val number: Int, val valueX: Float, val valueY: Float) {
    OPTION_CUSTOM(0, 1F, 1F),
    OPTION_ONE(1, 1F, 1F),
    OPTION_TWO(2, 9F, 16F),
    OPTION_THREE(3, 1851F, 315F),
    OPTION_FOUR(4, 3F, 1F),
    OPTION_FIVE(5, 16F, 9F),
    OPTION_SIX(6, 1128F, 191F),//1128*191
    OPTION_SEVEN(7, 300F, 157F),
    OPTION_EIGHT(8, 4F, 1F)
}
