// Stand-in for the Crosswalk web view: the engine's settings, which change nothing here.
package org.xwalk.core;

public class XWalkPreferences {

    public static void setValue(String key, boolean enabled) {
    }
}
