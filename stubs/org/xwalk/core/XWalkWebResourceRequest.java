// Stand-in for the Crosswalk web view: a request the engine is about to load.
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {

    Uri getUrl();
}
