// Stand-in for the Crosswalk web view: the resource client's hooks, which serve nothing.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import java.io.InputStream;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * The callback is never called back in this stub, unlike Crosswalk, whose own client asks the
     * user in a dialog whether to proceed.
     */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return new XWalkWebResourceResponse(mimeType, encoding, data);
    }
}
