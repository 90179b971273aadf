/*
 * Base URLs for phone and tablet variants, plus path and query fragments to be joined onto them.
 */
package com.ralmerel.chkobba125.tool;

public class URLS {
    public static final String MOBILE = "http://cardgame.example/mobile_a/";
    public static final String TABLET = "http://cardgame.example/mobile_tab/";
    public static final String LOGIN_PATH = "login/";
    public static final String FACEBOOK_LOGIN = "auth/facebook/android/?userjson=";
    /**
     * LATITUDE opens the query with '?' and LONGITUDE continues it with '&', so they go in that
     * order, e.g. MOBILE + LATITUDE + lat + LONGITUDE + lng.
     */
    public static final String LATITUDE = "?lat=";
    public static final String LONGITUDE = "&lng=";
}
