/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {

    public ReactNativeHost(Application application) {
    }

    public abstract List<ReactPackage> getPackages();
}
