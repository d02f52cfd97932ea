/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** Wraps the current activity, so views made with it use its theme. */
public class ThemedReactContext extends ReactContext {

    public ThemedReactContext(ReactApplicationContext reactContext, Context base) {
        super(base);
    }
}
