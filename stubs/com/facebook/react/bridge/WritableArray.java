/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushMap(ReadableMap value);
}
