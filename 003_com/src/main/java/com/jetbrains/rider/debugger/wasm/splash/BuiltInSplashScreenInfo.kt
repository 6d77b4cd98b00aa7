package com.jetbrains.rider.debugger.wasm.splash

/** Where the IDE's built-in web server serves the splash page shown while a WebAssembly app starts. */
object BuiltInSplashScreenInfo {
    const val endpoint: String = "/rider-wasm-splash.html"
}
