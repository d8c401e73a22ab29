/*
 * Thumbnail sizes whose type values, 1 to 3, fileThumList passes on.
 */
package com.xc.august.ipc.util

enum class ThumMode(val type: Int) {
    smallMode(1),
    middleMode(2),
    bigMode(3)
}
