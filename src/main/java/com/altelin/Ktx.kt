package com.altelin

import android.app.Application

object Ktx {
    /** Set by MainApplication.onCreate. */
    lateinit var app: Application
}
