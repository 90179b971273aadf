// Stand-in for the Crosswalk web view: a response the client serves itself.
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
    private final String mimeType;
    private final InputStream data;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getData() {
        return data;
    }
}
