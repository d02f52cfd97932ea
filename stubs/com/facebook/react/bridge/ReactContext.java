/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The JS side is stood in for by listeners per event name; emit hands them the data on the calling thread. */
public class ReactContext extends ContextWrapper {

    public interface DeviceEventListener {
        void onEvent(Object data);
    }

    private final Map<String, List<DeviceEventListener>> listeners = new ConcurrentHashMap<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
        List<DeviceEventListener> list = listeners.get(eventName);
        if (list != null) {
            for (DeviceEventListener l : list) l.onEvent(data);
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    /** Only RCTDeviceEventEmitter is served. */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public void addDeviceEventListener(String eventName, DeviceEventListener l) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(l);
    }
}
