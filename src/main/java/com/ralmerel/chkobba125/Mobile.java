/*
 * Hosts a web game inside a Crosswalk XWalkView and bridges it to native features. onCreate builds
 * the start URL from the device type and the last known location, then loads it. When a page load
 * fails, the view is hidden and reloadPage retries, up to a limit, before a blocking dialog
 * appears. The dialog, its 15-second follow-up check and EventBus network events all retry the
 * load while the view stays hidden. Page script can call into the activity through two JavaScript
 * interfaces, one of which starts a Facebook login whose profile JSON is sent back to the server
 * as a URL.
 */
package com.ralmerel.chkobba125;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.RelativeLayout;

import com.ralmerel.chkobba125.constant.Constant;
import com.ralmerel.chkobba125.event.NetworkEvent;
import com.ralmerel.chkobba125.tool.ClearCache;
import com.ralmerel.chkobba125.tool.CloseAppAlert;
import com.ralmerel.chkobba125.tool.KeepScreenOn;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class Mobile extends AppCompatActivity implements LocationListener {
    /**
     * Log tag shared by the Facebook login callbacks.
     */
    private static final String TAG = "FacebookLogin";
    private AndroidLogOut androidLogOutJSI;
    private AlertDialog.Builder dialog;
    private Location location;
    private LocationManager locationManager;
    private CallbackManager mCallbackManager;
    private String mprovider;
    private RelativeLayout support;
    private XWalkView xWalkWebView;
    /**
     * Counts consecutive retries made by reloadPage; it is reset to 0 only when the limit is
     * reached.
     */
    private int reloadNumber = 0;
    private boolean isTablet = false;
    /**
     * Base game URL; onCreate may append a lat/lng query to it, and getUrl overwrites it again
     * with the bare base.
     */
    private String myWebUrl = "http://game-host.example/mobile_a/";
    /**
     * Set after the first login error so that onError signs out and retries only once.
     */
    private boolean signOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        this.locationManager = (LocationManager) getSystemService("location");
        Criteria criteria = new Criteria();
        this.mCallbackManager = CallbackManager.Factory.create();
        // An empty Criteria with enabledOnly false picks a provider even if it is disabled, so the
        // provider can still be null or give no fix.
        this.mprovider = this.locationManager.getBestProvider(criteria, false);
        if (this.mprovider != null && !this.mprovider.equals("") && (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
            this.location = this.locationManager.getLastKnownLocation(this.mprovider);
            // Asks for updates every 15000 ms or 1 m of movement, and onDestroy removes them.
            this.locationManager.requestLocationUpdates(this.mprovider, 15000L, 1.0f, this);
            if (this.location != null) {
                onLocationChanged(this.location);
            }
        }
        // Read before the layout is set, so orientation is requested early; an intent with no
        // extras would fail here.
        this.isTablet = getIntent().getExtras().getBoolean("isTablet", false);
        if (this.isTablet) {
            this.myWebUrl = "http://game-host.example/mobile_tab/";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.myWebUrl = "http://game-host.example/mobile_a/";
        }
        if (this.location != null) {
            // Example: a phone at 36.8, 10.1 gets the mobile_a base followed by
            // ?lat=36.8&lng=10.1.
            this.myWebUrl += "?lat=" + this.location.getLatitude() + "&lng=" + this.location.getLongitude();
        }
        setContentView(R.layout.activity_main);
        this.support = (RelativeLayout) findViewById(R.id.support);
        this.xWalkWebView = (XWalkView) findViewById(R.id.xwalkWebView);
        // The resource client must be in place before the first load so that its error and asset
        // interception hooks apply.
        this.xWalkWebView.setResourceClient(new XWalkResponceClient(this.xWalkWebView));
        XWalkPreferences.setValue("remote-debugging", false);
        this.xWalkWebView.reload(0);
        this.androidLogOutJSI = new AndroidLogOut();
        // Exposed to page script as window.AndroidLogOut, which provides logOut and fbLogin.
        this.xWalkWebView.addJavascriptInterface(this.androidLogOutJSI, "AndroidLogOut");
        this.xWalkWebView.addJavascriptInterface(new ChkobbaJavaScriptInterface(), "ChkobbaJavaScriptInterface");
        this.xWalkWebView.setUIClient(new XWalkUIClient(this.xWalkWebView) {
        });
        this.xWalkWebView.load(this.myWebUrl, null);
    }

    /**
     * Recomputes the bare base URL and reapplies the orientation, dropping any lat/lng query that
     * onCreate added.
     */
    private String getUrl() {
        this.isTablet = getIntent().getExtras().getBoolean("isTablet", false);
        if (this.isTablet) {
            this.myWebUrl = "http://game-host.example/mobile_tab/";
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.myWebUrl = "http://game-host.example/mobile_a/";
        }
        return this.myWebUrl;
    }

    class ChkobbaJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Detects a server 503 page from its title text; the interface only acts when that
            // title is present.
            String titleCode = "<title>503 Service Unavailable</title>";
            if (Html.fromHtml(html).toString().contains(titleCode)) {
                // JavaScript interface calls are not made on the UI thread, so the view changes
                // are posted there.
                Mobile.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Mobile.this.xWalkWebView.setVisibility(View.GONE);
                        Mobile.this.noConnexion();
                    }
                });
            }
        }
    }

    private void facebookLogin() {
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,first_name,last_name,email,gender");
        // Registers the callback on the shared LoginManager; the result only arrives through
        // onActivityResult forwarding to mCallbackManager.
        LoginManager.getInstance().registerCallback(this.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(Mobile.TAG, "facebook:onSuccess:" + loginResult);
                AccessToken token = loginResult.getAccessToken();
                GraphRequest.GraphJSONObjectCallback CallBackFct = new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) {
                            return;
                        }
                        Log.d(Mobile.TAG, object.toString());
                        // Example: a profile JSON such as {"id":"1"} is URI-encoded and appended
                        // as userjson to base + auth/facebook/android/.
                        String chkobba125URL = Mobile.this.getUrl() + "auth/facebook/android/?userjson=" + Uri.encode(object.toString());
                        Mobile.this.xWalkWebView.load(chkobba125URL, null);
                    }
                };
                GraphRequest requestProfile = GraphRequest.newMeRequest(token, CallBackFct);
                requestProfile.setParameters(parameters);
                requestProfile.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d(Mobile.TAG, "onCancel: facebook sign in canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                // The first error signs out, sets the flag and starts one more login; later errors
                // are only logged.
                if (!Mobile.this.signOut) {
                    Mobile.this.signOut();
                    Mobile.this.signOut = true;
                    Mobile.this.facebookLogin();
                }
                Log.e(Mobile.TAG, "onError: ", exception.fillInStackTrace());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void reloadPage() {
        // Example: calls 1 to 15 each reload myWebUrl; the 16th call shows the dialog instead and
        // resets the count, so the next call starts another 15 retries.
        if (this.reloadNumber < 15) {
            this.reloadNumber++;
            this.xWalkWebView.load(this.myWebUrl, null);
        } else {
            noConnexion();
            this.reloadNumber = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.xWalkWebView != null) {
            this.xWalkWebView.pauseTimers();
            this.xWalkWebView.onHide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.xWalkWebView != null) {
            this.xWalkWebView.resumeTimers();
            this.xWalkWebView.onShow();
        }
        // Applied on every resume and paired with KeepScreenOn.releaseScreen in onDestroy.
        KeepScreenOn.keepOn(this);
    }

    @Override
    protected void onDestroy() {
        KeepScreenOn.releaseScreen(this);
        // Runs even when no updates were requested in onCreate.
        this.locationManager.removeUpdates(this);
        if (this.xWalkWebView != null) {
            this.xWalkWebView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so NetworkEvents are only received while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent(NetworkEvent event) {
        // Disconnect events are ignored. On reconnect a hidden view is reloaded; otherwise
        // noConnexion is called, and it shows nothing because the view is visible.
        if (event.isConnected()) {
            if (this.xWalkWebView.getVisibility() == View.GONE) {
                reloadPage();
            } else {
                noConnexion();
            }
        }
    }

    private void noConnexion() {
        // A new builder is made on each call, and countForNextCheck depends on dialog being set.
        this.dialog = new AlertDialog.Builder(this);
        this.dialog.setTitle("Connexion requise");
        this.dialog.setMessage("Vous devez être connecté à internet pour pouvoir continuer");
        this.dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Mobile.this.countForNextCheck();
            }
        });
        // Not cancelable, so the Ok button is the only way out, and that button schedules the next
        // check.
        this.dialog.setCancelable(false);
        if (this.xWalkWebView.getVisibility() == View.GONE && this.dialog != null) {
            this.dialog.show();
        }
    }

    class XWalkResponceClient extends XWalkResourceClient {
        /**
         * Set when a load error occurs, so the onLoadFinished that follows does not show the view
         * again; it is cleared after each finished load.
         */
        private boolean isHaveError = false;

        public XWalkResponceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            super.onProgressChanged(view, progressInPercent);
        }

        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            return super.shouldInterceptLoadRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            Log.e("chkobba_error", "" + errorCode);
            // Stops the load, shows the support layout instead of the web view and starts another
            // counted retry.
            Mobile.this.xWalkWebView.stopLoading();
            Mobile.this.support.setVisibility(View.VISIBLE);
            Mobile.this.xWalkWebView.setVisibility(View.GONE);
            this.isHaveError = true;
            Mobile.this.reloadPage();
        }

        @Override
        public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> valueCallback, SslError sslError) {
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            // Reveals the web view only for a load that finished without an error.
            if (!this.isHaveError) {
                Mobile.this.support.setVisibility(View.GONE);
                Mobile.this.xWalkWebView.setVisibility(View.VISIBLE);
            }
            this.isHaveError = false;
            super.onLoadFinished(view, url);
        }

        private XWalkWebResourceResponse getResourceFromAssets(String filePath) {
            InputStream data;
            try {
                data = Mobile.this.getAssets().open(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Every asset is returned as text/css in UTF-8, whatever its real type.
            return getUtf8EncodedCssWebResourceResponse(data);
        }

        private XWalkWebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
            // Returns null from getResourceFromAssets when the asset cannot be opened, which sends
            // the request on to the network.
            return createXWalkWebResourceResponse("text/css", "UTF-8", data);
        }

        // Serves static resources from the bundled assets when present, otherwise loads them normally.
        @Override
        public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
            XWalkWebResourceResponse response = null;
            String url = request.getUrl().getPath();
            // Matching is by substring anywhere in the path, so a path like /a.json also matches
            // .js.
            if (url.contains(".png") || url.contains(".jpg") || url.contains(".gif") || url.contains(".mp3") || url.contains(".css") || url.contains(".js") || url.contains(".eot") || url.contains(".svg") || url.contains(".ttf") || url.contains(".woff") || url.contains(".pdf") || url.contains(".otf") || url.contains(".less") || url.contains(".scss")) {
                // Strips the leading slash: /img/card.png is opened as asset img/card.png.
                response = getResourceFromAssets(url.substring(1, url.length()));
            }
            return response == null ? super.shouldInterceptLoadRequest(view, request) : response;
        }
    }

    class AndroidLogOut {
        public AndroidLogOut() {
        }

        @JavascriptInterface
        public void logOut() {
            // Runs on the calling JavaScript thread; only the XWalkView calls below are posted to
            // the UI thread.
            ClearCache.clearCache(Mobile.this, 0);
            Mobile.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Mobile.this.xWalkWebView.clearCache(true);
                    Mobile.this.xWalkWebView.clearFormData();
                    // Drops the cached login page under the current base URL so that a later visit
                    // refetches it.
                    Mobile.this.xWalkWebView.clearCacheForSingleFile(Mobile.this.myWebUrl + "login/");
                }
            });
        }

        @JavascriptInterface
        public void fbLogin() {
            Mobile.this.facebookLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login activity result to the callback registered in facebookLogin; without
        // this line, no login callback fires.
        this.mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void signOut() {
        LoginManager.getInstance().logOut();
    }

    private void countForNextCheck() {
        // The Handler is bound to the UI thread's looper because the dialog's click listener runs
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retries only if the page is still hidden 15 seconds after Ok was pressed.
                if (Mobile.this.xWalkWebView.getVisibility() == View.GONE && Mobile.this.dialog != null) {
                    Mobile.this.reloadPage();
                }
            }
        }, TimeUnit.SECONDS.toMillis(15L));
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    private String EditUrl(String url) {
        if (url.contains("chkobba125")) {
            for (int i = 0; i < Constant.RESOURCES_FOLDER.length; i++) {
                if (url.contains(Constant.RESOURCES_FOLDER[i])) {
                    url = "file:///android_asset/" + url.substring(url.indexOf(Constant.RESOURCES_FOLDER[i]), url.length());
                }
            }
        }
        return url;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with CloseAppAlert.askUser.
        CloseAppAlert.askUser(this);
    }
}
