/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Does the host's part: one ReactApplicationContext, the native modules and view managers of every
 * package of the ReactApplication's host, and an empty root view where the JS component would render.
 */
public abstract class ReactActivity extends AppCompatActivity {

    private ReactApplicationContext reactContext;

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        reactContext = new ReactApplicationContext(getApplication());
        for (ReactPackage reactPackage : host.getPackages()) {
            reactPackage.createNativeModules(reactContext);
            reactPackage.createViewManagers(reactContext);
        }
        setContentView(new FrameLayout(this));
    }

    /** The context the host created, for JS-side callers. */
    public ReactApplicationContext getReactContext() {
        return reactContext;
    }
}
