/*
 * Registers this app's native parts with React Native: one view manager and four native modules,
 * built fresh from the given context on each call. The module list is also handed to
 * RNModuleManager, and getModules returns that same list afterwards.
 */
package com.garvevex.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garvevex.manager.RNModuleManager;
import com.garvevex.widget.QRCodeViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNReactPackage implements ReactPackage {

    private List<NativeModule> modules = new ArrayList<>();
    private List<ViewManager> views = new ArrayList<>();

    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        views.clear();
        views.add(new QRCodeViewManager());
        return views;
    }

    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // Clearing first stops repeated calls from stacking duplicate modules. The same list
        // object is returned each time, so anyone holding an earlier result sees it refilled.
        modules.clear();
        modules.add(new RNBridgeModule(reactApplicationContext));
        modules.add(new LocalPrintModule(reactApplicationContext));
        modules.add(new DataModule(reactApplicationContext));
        modules.add(new MMKVModule(reactApplicationContext));
        RNModuleManager.getInstance().initAdd(modules);
        return modules;
    }

    /**
     * This list is empty until createNativeModules has run.
     */
    public List<NativeModule> getModules() {
        return modules;
    }
}
