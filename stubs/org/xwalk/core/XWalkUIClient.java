// Stand-in for the Crosswalk web view: the UI client, with no behaviour of its own.
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }
}
