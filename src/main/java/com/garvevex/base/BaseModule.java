/*
 * Base class for React Native native modules. It keeps the application context so subclasses can
 * push events to JavaScript through the device event emitter, and it lets them read optional
 * string entries from maps passed in from JavaScript.
 */
package com.garvevex.base;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public abstract class BaseModule extends ReactContextBaseJavaModule {

    protected ReactApplicationContext context;

    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return super.canOverrideExistingModule();
    }

    /**
     * Emits on the JavaScript event emitter of the stored context, and params is passed through
     * unchanged.
     */
    public void sendEvent(String eventName, Object params){
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Returns null both when the map is null and when the key is absent, so callers cannot tell
     * the two cases apart.
     */
    protected String getValue(String key, ReadableMap readableMap){
        String value = null;
        if (readableMap != null) {
            if (readableMap.hasKey(key)) {
                value = readableMap.getString(key);
            }
        }
        return value;
    }

}
