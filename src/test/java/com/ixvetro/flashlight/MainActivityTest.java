/*
 * Drives MainActivity under Robolectric through launches, taps on the toggle, battery broadcasts
 * and pause or resume steps. It then checks the camera's flash mode, the toggle's drawable, the
 * played sound and the keep-screen-on flag. The static helpers hold no state and each test builds
 * its own activity. A battery state that must count from the first tap is sent before launch,
 * because the broadcast is sticky and reaches a receiver registered later.
 */
package com.ixvetro.flashlight;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Starts MainActivity as the launcher would, from the manifest's launcher entry.
    static ActivityController<MainActivity> launch(boolean cameraAllowed) {
        Application app = RuntimeEnvironment.getApplication();
        if (cameraAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Idling the main looper delivers the broadcast to registered receivers before the caller's
     * next step. In BatteryManager's status codes, 2 is charging, 3 discharging and 4 not
     * charging.
     */
    static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the toggle so a test can check its checked state or drawable after the click.
     */
    static ToggleButton tap(MainActivity activity) {
        ToggleButton toggle = activity.findViewById(R.id.toggleButton1);
        toggle.performClick();
        return toggle;
    }

    static String flashMode(MainActivity activity) {
        return activity.mCamera.getParameters().getFlashMode();
    }

    /**
     * Each drawable load returns a new object, so two loads of the same resource are matched by
     * their shared constant state rather than by identity.
     */
    static boolean shows(ToggleButton toggle, int drawable) {
        return toggle.getBackground().getConstantState()
                == toggle.getResources().getDrawable(drawable).getConstantState();
    }

    /**
     * Masks out the single FLAG_KEEP_SCREEN_ON bit from the window's flags.
     */
    static boolean screenKeptOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startOpensTheCameraAndShowsToggleAndBanner() {
        MainActivity activity = launch(true).get();

        assertNotNull(activity.mCamera);
        assertTrue(activity.findViewById(R.id.toggleButton1).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void settingsTurnedOffThereSilenceTheNextTap() {
        MainActivity activity = launch(true).get();
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the settings button by its visible text, and get(0) takes the first view that
        // matches.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Settings", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is built from the started intent, so it opens as the real button
        // would open it.
        ListView list = Robolectric.buildActivity(SettingsActivity.class, next).setup().get().getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Clicking both rows flips their stored values, and the tap below then lights the torch
        // with no sound and no keep-screen-on.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);

        tap(activity);
        assertEquals(FLASH_MODE_TORCH, flashMode(activity));
        assertFalse(shadowOf(activity.sound).wasResourcePlayed(R.raw.button_sound2));
        assertFalse(screenKeptOn(activity));
    }

    @Test
    public void tapLightsTheTorch() {
        MainActivity activity = launch(true).get();
        ToggleButton toggle = tap(activity);

        assertEquals(FLASH_MODE_TORCH, flashMode(activity));
        assertTrue(shows(toggle, R.drawable.buttonicon22));
        assertTrue(shadowOf(activity.sound).wasResourcePlayed(R.raw.button_sound2));
        assertTrue(screenKeptOn(activity));
    }

    @Test
    public void nextTapPutsItOut() {
        MainActivity activity = launch(true).get();
        tap(activity);
        ToggleButton toggle = tap(activity);

        assertEquals(FLASH_MODE_OFF, flashMode(activity));
        assertTrue(shows(toggle, R.drawable.buttonicon11));
        assertFalse(screenKeptOn(activity));
    }

    @Test
    public void lowBatteryRefusesTheTapUntilItRecoversOrCharges() {
        // At level 5 with status 4 (not charging) the tap is refused. A toast appears and the
        // toggle stays unchecked on the off drawable.
        battery(5, 4);
        MainActivity activity = launch(true).get();
        ToggleButton toggle = tap(activity);

        assertEquals(activity.getString(R.string.battery_text), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertTrue(shows(toggle, R.drawable.buttonicon11));

        // Level 6 is enough while not charging, so this tap lights the torch.
        battery(6, 4);
        tap(activity);
        assertEquals(FLASH_MODE_TORCH, flashMode(activity));
        // Level 5 while charging (status 2) still lets this tap turn the torch off.
        battery(5, 2);
        tap(activity);
        assertEquals(FLASH_MODE_OFF, flashMode(activity));
        // Level 5 while discharging (status 3) is refused again.
        battery(5, 3);
        assertFalse(tap(activity).isChecked());
    }

    @Test
    public void startWithoutPermissionRequestsTheCameraThatAGrantOpens() {
        MainActivity activity = launch(false).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.MY_PERMISSIONS_REQUEST_CAMERA, request.requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        assertArrayEquals(camera, request.requestedPermissions);

        // An empty results array counts as no grant, so no camera is opened and the tap is
        // ignored.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[0]);
        assertNull(activity.mCamera);
        assertFalse(tap(activity).isChecked());

        // A grant opens the camera within the same activity instance, with no restart needed.
        activity.onRequestPermissionsResult(request.requestCode, camera, new int[] {PERMISSION_GRANTED});
        tap(activity);
        assertEquals(FLASH_MODE_TORCH, flashMode(activity));
    }

    @Test
    public void leavingReleasesTheCameraAndComingBackReopensIt() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();
        tap(activity);
        Camera before = activity.mCamera;
        // Pausing releases the camera held before; resuming puts a fresh, unreleased camera in
        // mCamera.
        controller.pause();
        assertTrue(shadowOf(before).isReleased());
        controller.resume();
        assertFalse(shadowOf(activity.mCamera).isReleased());

        // Before any tap, keep-screen-on is still unread; leaving releases the camera all the same.
        ActivityController<MainActivity> untapped = launch(true);
        Camera held = untapped.get().mCamera;
        untapped.pause();
        assertTrue(shadowOf(held).isReleased());
    }
}
