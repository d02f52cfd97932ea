/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/** Wraps the current activity, so views made with it use its theme; JS events go to the app context. */
public class ThemedReactContext extends ReactContext {

    private final ReactApplicationContext reactContext;

    public ThemedReactContext(ReactApplicationContext reactContext, Context base) {
        super(base);
        this.reactContext = reactContext;
    }

    @Override
    public <T> T getJSModule(Class<T> jsInterface) {
        return reactContext.getJSModule(jsInterface);
    }

    @Override
    public void addDeviceEventListener(String eventName, DeviceEventListener l) {
        reactContext.addDeviceEventListener(eventName, l);
    }
}
