// Stand-in for the Facebook SDK's sign-in: a profile request, answered on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The SDK fetches over the network and returns a task; this reads the token's stored profile
     * and returns nothing.
     */
    public void executeAsync() {
        Bundle profile = token.getProfile();
        final Map<String, Object> me = new LinkedHashMap<>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (profile.containsKey(field)) {
                me.put(field, profile.get(field));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new JSONObject(me), new GraphResponse());
            }
        });
    }
}
