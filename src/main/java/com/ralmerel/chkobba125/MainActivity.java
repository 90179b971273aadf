package com.ralmerel.chkobba125;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralmerel.chkobba125.constant.Constant;

/** The launcher: tells a tablet from a phone by the screen's size and starts Mobile. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Intent intent = new Intent(this, Mobile.class);
        intent.putExtra(Constant.IS_TABLET, screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        startActivity(intent);
        finish();
    }
}
