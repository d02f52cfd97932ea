/*
 * Stand-in for React Native's Android runtime (com.facebook.react), which loads native libraries
 * and a JavaScript engine that cannot run on this JVM. Only the members the app calls are here.
 */
package com.facebook.react.views.imagehelper;

import android.content.Context;
import java.util.Locale;

public class ResourceDrawableIdHelper {

    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    /** The id of the drawable of that name (lower-cased, "-" as "_"), 0 when there is none. */
    public int getResourceDrawableId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        String resName = name.toLowerCase(Locale.ROOT).replace("-", "_");
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }
}
