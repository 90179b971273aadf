/*
 * Robolectric tests of Mobile, the game screen. Each test builds MainActivity first, then builds
 * Mobile from the intent MainActivity started, tablet extra included. Each test begins with
 * location permissions granted, and afterwards Mobile is torn down unless the test already
 * destroyed it. The stubbed Crosswalk view runs its loads on the main looper, so tests drain the
 * looper before checking. Sign-in results go back through receiveResult, connectivity is switched
 * on the shadow ConnectivityManager, and the page's bridges are taken from the view by name.
 */
package com.ralmerel.chkobba125;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceResponse;

@RunWith(RobolectricTestRunner.class)
public class MobileTest {
    /**
     * Tests compare the view's URL against this, so it must match what Mobile loads on a phone
     * without a location.
     */
    private static final String PHONE_URL = "http://game-host.example/mobile_a/";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private ActivityController<Mobile> controller;
    private Mobile mobile;
    private XWalkView game;

    @Before
    public void grantAtInstall() {
        // targetSdkVersion 22: the manifest's permissions are granted when the app is installed.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void closeMobile() {
        // Skips an activity that a test has already destroyed, so its lifecycle is not run a
        // second time.
        if (controller != null && !mobile.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void startFromLauncher() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        // Replays the intent MainActivity started, tablet extra included, instead of building
        // Mobile from a hand-made one.
        controller = Robolectric.buildActivity(Mobile.class, shadowOf(launcher).getNextStartedActivityForResult().intent);
        mobile = controller.setup().get();
        game = mobile.findViewById(R.id.xwalkWebView);
        idle();
    }

    /**
     * Runs only the tasks already due; delayed ones, such as the timed retry, need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int supportVisibility() {
        return mobile.findViewById(R.id.support).getVisibility();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void phoneShowsTheGameInPortrait() {
        startFromLauncher();
        // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; the 0 in the tablet test is
        // SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(1, mobile.getRequestedOrientation());
        assertEquals(PHONE_URL, game.getUrl());
        assertEquals(VISIBLE, game.getVisibility());
        assertEquals(GONE, supportVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTheTabletGameInLandscape() {
        startFromLauncher();
        assertEquals(0, mobile.getRequestedOrientation());
        assertEquals("http://game-host.example/mobile_tab/", game.getUrl());
    }

    @Test
    public void lastKnownLocationGoesInTheUrl() {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location location = new Location(locationManager.getBestProvider(new Criteria(), false));
        location.setLatitude(36.8);
        location.setLongitude(10.18);
        // The fix is simulated before Mobile starts, so it is already the last known location when
        // the URL is built.
        shadowOf(locationManager).simulateLocation(location);
        startFromLauncher();
        assertEquals(PHONE_URL + "?lat=36.8&lng=10.18", game.getUrl());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutLocationPermissionTheGameStillLoads() {
        shadowOf(app).denyPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
        startFromLauncher();
        assertEquals(PHONE_URL, game.getUrl());
    }

    @Test
    public void backAsksBeforeQuitting() {
        startFromLauncher();
        mobile.onBackPressed();
        AlertDialog prompt = latestDialog();
        // The negative button must close the prompt and keep Mobile running; the positive one, on
        // a fresh prompt, finishes it.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertFalse(mobile.isFinishing());

        mobile.onBackPressed();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mobile.isFinishing());
    }

    private Mobile.AndroidLogOut page() {
        return (Mobile.AndroidLogOut) game.getJavascriptInterface("AndroidLogOut");
    }

    @Test
    public void logOutClearsTheCache() throws Exception {
        startFromLauncher();
        // The nested folder checks that logging out clears subfolders too, not only top-level
        // files.
        File folder = new File(mobile.getCacheDir(), "pages");
        assertTrue(folder.mkdirs() && new File(folder, "login.html").createNewFile());
        page().logOut();
        assertEquals(0, mobile.getCacheDir().listFiles().length);
    }

    private Intent signInFromThePage() {
        // Starts the stubbed sign-in for a result; its intent is what receiveResult must answer to
        // reach the registered callback.
        page().fbLogin();
        return shadowOf(mobile).getNextStartedActivityForResult().intent;
    }

    @Test
    public void signInLoadsTheGameWithTheProfile() {
        startFromLauncher();
        // Age is in the profile but not in the expected JSON, so it must be left out on the way to
        // the URL.
        Intent profile = new Intent().putExtra("id", "42").putExtra("email", "ali@example.com").putExtra("age", "30");
        shadowOf(mobile).receiveResult(signInFromThePage(), Activity.RESULT_OK, profile);
        // The profile request answers on the main looper, so the URL changes only after this.
        idle();
        assertEquals(PHONE_URL + "auth/facebook/android/?userjson="
                + Uri.encode("{\"id\":\"42\",\"email\":\"ali@example.com\"}"), game.getUrl());
    }

    @Test
    public void cancelledSignInLoadsNothingAndAFailedOneIsTriedOnceMore() {
        startFromLauncher();
        ShadowActivity shadow = shadowOf(mobile);
        shadow.receiveResult(signInFromThePage(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(PHONE_URL, game.getUrl());

        // This success sets a token, and the failure right after it must clear that token, as the
        // null check shows.
        shadow.receiveResult(signInFromThePage(), Activity.RESULT_OK, new Intent().putExtra("id", "42"));
        shadow.receiveResult(signInFromThePage(), Activity.RESULT_FIRST_USER, null);
        assertNull(AccessToken.getCurrentAccessToken());
        // The first failure started a second sign-in; failing that one too starts none, so a
        // failed sign-in is tried only once more.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_FIRST_USER, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void screenIsKeptOnUntilDestroyed() {
        startFromLauncher();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The flag is masked out because other window flags may be set too; destroy must clear
        // this one.
        assertEquals(keepOn, mobile.getWindow().getAttributes().flags & keepOn);
        controller.pause().stop().destroy();
        assertEquals(0, mobile.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void withoutConnectionTheGameAsksForItAndTriesAgain() {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startFromLauncher();
        assertEquals(VISIBLE, supportVisibility());
        assertEquals(GONE, game.getVisibility());
        // Sixteen entries under chkobba_error after the failed load, so any change in how Mobile
        // logs that failure changes this count.
        assertEquals(1 + 15, ShadowLog.getLogsForTag("chkobba_error").size());
        AlertDialog asked = latestDialog();
        assertEquals("Connexion requise", shadowOf(asked).getTitle());

        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(asked.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The retry waits fifteen seconds: at fourteen the game is still hidden, and one second
        // more reloads it, now online, and shows it.
        looper.idleFor(Duration.ofSeconds(14));
        assertEquals(GONE, game.getVisibility());
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(VISIBLE, game.getVisibility());
    }

    @Test
    public void connectionBackReloadsTheHiddenGame() {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startFromLauncher();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Still sixteen entries: the broadcast sent while offline added no error entry.
        assertEquals(1 + 15, ShadowLog.getLogsForTag("chkobba_error").size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Once online, the same broadcast reloads the hidden game at once, without waiting for the
        // timed retry.
        assertEquals(VISIBLE, game.getVisibility());
        assertEquals(GONE, supportVisibility());
    }

    @Test
    public void staticFilesAreServedFromTheAssets() throws Exception {
        startFromLauncher();
        XWalkResourceClient client = game.getResourceClient();
        String css = "stylesheets/placeholder.css";
        // The requests are lambdas because XWalkWebResourceRequest has a single method.
        XWalkWebResourceResponse served = client.shouldInterceptLoadRequest(game, () -> Uri.parse("http://h/" + css));
        assertEquals("text/css", served.getMimeType());
        // Reads the asset from the source tree by a relative path, so the test must run from the
        // module folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets", css)), served.getData().readAllBytes());
        // A missing asset and the game page itself both get null, which leaves the load to the
        // view.
        assertNull(client.shouldInterceptLoadRequest(game, () -> Uri.parse("http://h/stylesheets/missing.css")));
        assertNull(client.shouldInterceptLoadRequest(game, () -> Uri.parse(PHONE_URL)));
    }

    @Test
    public void serviceUnavailablePageHidesTheGame() throws Exception {
        startFromLauncher();
        Mobile.ChkobbaJavaScriptInterface page =
                (Mobile.ChkobbaJavaScriptInterface) game.getJavascriptInterface("ChkobbaJavaScriptInterface");
        page.processHTML("<html><head><title>Chkobba</title></head></html>");
        assertEquals(VISIBLE, game.getVisibility());
        assertNull(latestDialog());

        // Called off the main thread, so Mobile must post the hiding to the main looper, which
        // idle then runs; the 503 title here is escaped text inside a pre.
        Thread bridge = new Thread(() -> page.processHTML("<pre>&lt;title&gt;503 Service Unavailable&lt;/title&gt;</pre>"));
        bridge.start();
        bridge.join();
        idle();
        assertEquals(GONE, game.getVisibility());
        assertTrue(latestDialog().isShowing());
    }
}
