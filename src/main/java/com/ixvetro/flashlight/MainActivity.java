/*
 * Runs a flashlight screen in which a toggle button switches the camera flash between torch mode
 * and off. Each press also plays an optional click sound and sets an optional keep-screen-on flag,
 * both read from default shared preferences. A battery broadcast receiver keeps a low-battery flag
 * that the click handler checks before lighting. The camera is opened in onCreate when permission
 * is already granted, or in the permission callback otherwise. It is released in onPause and
 * onDestroy, and reopened in onResume with the saved parameters.
 */
package com.ixvetro.flashlight;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    /**
     * Null until camera permission is granted and between onPause and onResume; the click handler
     * checks for null before touching it.
     */
    Camera mCamera;
    /**
     * Kept after the camera is released so onResume can reopen it with the last flash mode. While
     * it is null, onResume does not open the camera.
     */
    Camera.Parameters mCameraParameters;

    SoundPool sound;
    /**
     * Handle returned by load; it is played only when the flash is turned on.
     */
    int soundId;
    /**
     * Refreshed by loadState on each click that reaches the camera, so a change in settings takes
     * effect on the next press.
     */
    boolean mIsSound;
    boolean mIsDisplay;

    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 1234;

    final static String BAT_LEVEL = "level";
    final static String BAT_STA = "status";
    boolean mIsLowBattery = false;

    private AdView mAdView;

    // 残量5%以下かつ状態3か4(充電していない)のときは点灯させない
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Example: level 4 while discharging sets the flag; level 4 while charging, or level 6
            // in any status, clears it.
            int level = intent.getIntExtra(BAT_LEVEL,0);
            int sta = intent.getIntExtra(BAT_STA, 0);

            // Level 0 with status 0, the defaults when extras are missing, is not treated as low
            // battery, because only a discharging or not-charging status sets the flag.
            if(level <= 5 && (sta == BatteryManager.BATTERY_STATUS_DISCHARGING
                    || sta == BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
                mIsLowBattery = true;
            } else {
                mIsLowBattery = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the flag is set before the first press.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID_1").addTestDevice("YOUR_TEST_DEVICE_ID_2").build();
        mAdView.loadAd(adRequest);

        // カメラの使用許可がなければ取得する
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The parameters are fetched once and then changed in place on each toggle.
            mCamera = Camera.open();

            mCameraParameters = mCamera.getParameters();
        } else{
            // Until the result arrives, the camera stays null and clicks take the null branch of
            // the handler.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
        //効果音
        sound = new SoundPool(5, AudioManager.STREAM_NOTIFICATION,0);
        soundId = sound.load(this, R.raw.button_sound2,1);

        //ボタンの状態
        final ToggleButton tb2 = findViewById(R.id.toggleButton1);

        //ボタンをタッチした時の動作
        tb2.setOnClickListener(new View.OnClickListener(){
            public  void onClick(View view){

                // The checked state has already flipped, so it is flipped back to match the image
                // and flash, which are left as they were.
                if(mIsLowBattery == true && tb2.isChecked()) {
                    tb2.setChecked(false);
                    Toast.makeText(getApplication(), getString(R.string.battery_text), Toast.LENGTH_SHORT).show();
                } else if (mCamera == null) {
                    // Reverts the flip so the button does not show on while no camera is open.
                    tb2.setChecked(!tb2.isChecked());
                } else {
                    //ボタン拡大アニメーション
                    view.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.press));
                    //プリファレンス取得
                    loadState();
                    // Preferences are loaded just before this, so the sound and screen flags match
                    // the current settings.
                    if (tb2.isChecked()) {
                        //オン画像
                        tb2.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonicon22));

                        //サウンド
                        if (mIsSound == true) {
                            // Full volume on both channels, priority 0, no loop, normal rate.
                            sound.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                        }

                        //画面点灯を維持する
                        if (mIsDisplay == true) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }

                        //フラッシュオン
                        mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(mCameraParameters);
                        // Torch mode takes effect through setParameters, followed by startPreview,
                        // the same steps onResume uses.
                        mCamera.startPreview();
                    } else {
                        //オフ画像
                        tb2.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonicon11));

                        //画面点灯を解除
                        Window window = getWindow();
                        // Cleared whatever mIsDisplay holds, so a flag added while the setting was
                        // on is still removed after it is turned off.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        //フラッシュオフ
                        mCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(mCameraParameters);
                        mCamera.startPreview();
                    }

                    Log.i("Flash", String.valueOf(mIsDisplay));
                }
            }
        });
    }

    // カメラ使用許可の要求結果
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // An empty result array, as when the request is cancelled, leaves the camera
                // closed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCamera = Camera.open();

                    mCameraParameters = mCamera.getParameters();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens a camera released in onPause, with the flash mode it had.
        if (mCamera == null && mCameraParameters != null) {
            mCamera = Camera.open();
            mCamera.setParameters(mCameraParameters);
            mCamera.startPreview();
        }
        // Matches the unregister in onPause, so the flag keeps updating while the screen is
        // visible.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting the field to null lets onResume know to reopen. The toggle's checked state is
        // not reset here.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        unregisterReceiver(mBatInfoReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        // Frees the pool created in onCreate; it is not recreated, so this happens only once, at
        // the end of the activity.
        sound.release();
    }

    //設定画面
    public void launchSettingActivity(View view){

        // The public (View) signature is the form a layout android:onClick attribute calls.
        Intent i = new Intent(this,SettingsActivity.class);
        startActivity(i);
    }

    //プリファレンスを取得
    private void loadState() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings default to true when unset, so sound and keep-screen-on stay enabled until
        // turned off in settings.
        mIsSound = sharedPref.getBoolean("key_sound", true);
        mIsDisplay = sharedPref.getBoolean("key_display", true);
    }
}
