// Stand-in for the Crosswalk web view, a renderer that is not rebuilt: it draws and fetches
// nothing. A load runs on the main looper: started, the client may serve it, an error when it
// served nothing and there is no connection, finished.
package org.xwalk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private String url;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceClient(XWalkResourceClient client) {
        this.resourceClient = client;
    }

    public XWalkResourceClient getResourceClient() {
        return resourceClient;
    }

    /**
     * The client is dropped, unlike in the real view, which calls it.
     */
    public void setUIClient(XWalkUIClient client) {
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The content is ignored here; the real view renders it when given, with the url only as its
     * base.
     */
    public void load(final String url, String content) {
        this.url = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                resourceClient.onLoadStarted(XWalkView.this, url);
                final Uri uri = Uri.parse(url);
                XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(XWalkView.this,
                        new XWalkWebResourceRequest() {
                            @Override
                            public Uri getUrl() {
                                return uri;
                            }
                        });
                if (response == null && !isConnected()) {
                    resourceClient.onReceivedLoadError(XWalkView.this, WebViewClient.ERROR_HOST_LOOKUP,
                            "net::ERR_INTERNET_DISCONNECTED", url);
                }
                resourceClient.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    /**
     * The mode is ignored; the real view uses it to choose a normal or cache-bypassing reload.
     */
    public void reload(int mode) {
        if (url != null) {
            load(url, null);
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void stopLoading() {
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void onDestroy() {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void clearFormData() {
    }

    public void clearCacheForSingleFile(String url) {
    }
}
