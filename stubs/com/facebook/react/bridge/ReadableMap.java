/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    /** A JS number (Double) is cast to int. */
    int getInt(String name);

    boolean getBoolean(String name);

    /** Nested maps become HashMap and arrays ArrayList. */
    HashMap<String, Object> toHashMap();
}
