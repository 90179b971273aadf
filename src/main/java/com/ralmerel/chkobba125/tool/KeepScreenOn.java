/*
 * Static helpers that add or clear the window flag that keeps the given activity's screen from
 * turning off.
 */
package com.ralmerel.chkobba125.tool;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class KeepScreenOn {

    public static void keepOn(AppCompatActivity activity){
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reverses keepOn; clearing a flag that is not set leaves the window unchanged.
     */
    public static void releaseScreen(AppCompatActivity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
