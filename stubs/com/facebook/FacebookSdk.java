// Stand-in for the Facebook SDK's sign-in.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
