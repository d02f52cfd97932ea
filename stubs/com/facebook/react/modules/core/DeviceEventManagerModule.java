/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    /** Served by ReactContext.getJSModule: emit reaches the listeners added for that event name. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
