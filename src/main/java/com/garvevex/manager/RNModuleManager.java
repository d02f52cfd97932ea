package com.garvevex.manager;

import com.facebook.react.bridge.NativeModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the native modules the host created last, so that code outside the bridge can reach them.
 */
public class RNModuleManager {

    private static final RNModuleManager INSTANCE = new RNModuleManager();

    private List<NativeModule> modules = new ArrayList<>();

    public static RNModuleManager getInstance() {
        return INSTANCE;
    }

    public void initAdd(List<NativeModule> list) {
        modules = new ArrayList<>(list);
    }

    /** The first module that is an instance of the class, or null. */
    public <T> T getModule(Class<T> clazz) {
        for (NativeModule module : modules) {
            if (clazz.isInstance(module)) {
                return clazz.cast(module);
            }
        }
        return null;
    }
}
