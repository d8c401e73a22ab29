/*
 * Holds an image width and height; either may be null.
 */
package com.pellador.flutter_image_utilities

data class Size(val width: Int?, val height: Int?)
