/*
 * Returns a fixed package name string instead of reading the installed app's.
 */
package com.dranevio.data.util

class PackageManager {
    val packageName: String
        get() = "com.dranevio.replacesky"
}
