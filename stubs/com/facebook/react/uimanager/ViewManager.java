/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReadableArray;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    public abstract T createViewInstance(ThemedReactContext reactContext);

    /** Command names sent from JS to their ids; null when the view takes no commands. */
    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}
