// Stand-in for the Facebook SDK's sign-in: the signed-in user and the profile handed back.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken current;
    private final Bundle profile;

    public AccessToken(Bundle profile) {
        this.profile = profile;
    }

    Bundle getProfile() {
        return profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
