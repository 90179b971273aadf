/*
 * Shared string constants: a tablet flag key, temporary folder and file names, and asset
 * locations.
 */
package com.ralmerel.chkobba125.constant;

public class Constant {

    public static final String IS_TABLET = "isTablet";
    public static final String TEMP_FOLDER_NAME = "Chkobba125";
    public static final String TEMP_FILE_NAME = "temp.html";
    /**
     * Android URL prefix that addresses files packaged in the app's assets directory.
     */
    public static final String ASSETS_PATH = "file:///android_asset/";
    public static final String[] RESOURCES_FOLDER = {"bootstrap" , "font" , "font-awesome" , "images1" , "javascripts" ,
                                                    "sounds" , "stylesheets" , "sly"};
}
