// Stand-in for the Crosswalk web view: marks the methods a page may call.
package org.xwalk.core;

public @interface JavascriptInterface {
}
