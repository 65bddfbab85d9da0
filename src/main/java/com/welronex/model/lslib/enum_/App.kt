/*
 * Holds the screen orientation choices, landscape or portrait, as a nested enum.
 */
package com.welronex.model.lslib.enum_

class App {
    enum class ScreenOrientation {
        LANDSCAPE, PORTRAIT
    }
}
