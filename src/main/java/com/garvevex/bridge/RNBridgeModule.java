/*
 * A native module that JS reaches under the name RNBridgeModule; everything it does comes from
 * BaseModule.
 */
package com.garvevex.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.garvevex.base.BaseModule;

public class RNBridgeModule extends BaseModule {

    public RNBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNBridgeModule";
    }
}
