package com.ixvetro.flashlight;

import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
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

    static ToggleButton tap(MainActivity activity) {
        ToggleButton toggle = activity.findViewById(R.id.toggleButton1);
        toggle.performClick();
        return toggle;
    }

    static String flashMode(MainActivity activity) {
        return activity.mCamera.getParameters().getFlashMode();
    }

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
    public void startWithoutPermissionRequestsTheCamera() {
        MainActivity activity = launch(false).get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1234, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(activity.mCamera);
    }

    @Test
    public void settingsTurnedOffThereSilenceTheNextTap() {
        MainActivity activity = launch(true).get();
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Settings", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(SettingsActivity.class, next).setup().get().getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);

        tap(activity);
        assertEquals(FLASH_MODE_TORCH, flashMode(activity));
        assertFalse(shadowOf(activity.sound).wasResourcePlayed(R.raw.button_sound2));
        assertFalse(screenKeptOn(activity));
    }
}
