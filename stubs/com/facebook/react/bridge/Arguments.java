/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

/** Maps and arrays live in Java collections. Numbers are kept as Double, as JS numbers arrive. */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    static Object convert(Object v) {
        if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
        if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
        return v;
    }

    static final class JavaOnlyMap implements WritableMap {
        private final HashMap<String, Object> map = new HashMap<>();

        public boolean hasKey(String name) { return map.containsKey(name); }
        public String getString(String name) { return (String) map.get(name); }
        public int getInt(String name) { return ((Number) map.get(name)).intValue(); }
        public boolean getBoolean(String name) { return (Boolean) map.get(name); }

        public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> out = new HashMap<>();
            map.forEach((k, v) -> out.put(k, convert(v)));
            return out;
        }

        public void putString(String key, String value) { map.put(key, value); }
        public void putInt(String key, int value) { map.put(key, (double) value); }
        public void putBoolean(String key, boolean value) { map.put(key, value); }
        public void putMap(String key, ReadableMap value) { map.put(key, value); }
        public void putArray(String key, ReadableArray value) { map.put(key, value); }
    }

    static final class JavaOnlyArray implements WritableArray {
        private final ArrayList<Object> list = new ArrayList<>();

        public ArrayList<Object> toArrayList() {
            ArrayList<Object> out = new ArrayList<>();
            for (Object v : list) out.add(convert(v));
            return out;
        }

        public void pushMap(ReadableMap value) { list.add(value); }
    }
}
