/*
 * Runs in the background to lock the device when it is shaken. onStartCommand builds a
 * ShakeDetector, registers it on the default accelerometer, and routes its callback to
 * lockMobScreen through a check that skips locking during a call when that setting is on. A screen
 * on/off receiver unregisters the detector while the screen is off and registers it again when the
 * screen turns on. onDestroy removes both registrations.
 */
package com.peldera.shakelock;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

public class ShakePhoneService extends Service {

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;

    MyPrefs myPrefs;

    Vibrator vibrator = null;

    ScreenOnOffReceiver screenOnOffReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The getters read the preferences file on each shake rather than caching values, so
        // settings changed elsewhere take effect without restarting the service.
        myPrefs = new MyPrefs(getApplicationContext());

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mComponentName = new ComponentName(getApplicationContext(), MyDeviceAdmin.class);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // A repeated start replaces the earlier detector and receiver, so those are undone first.
        if (mShakeDetector != null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        mShakeDetector = new ShakeDetector(getApplicationContext());

        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // Locks when the call setting is off or when no call is ringing or active; for
                // example, with the setting on and the state CALL_STATE_OFFHOOK, the shake is
                // ignored.
                if(!myPrefs.isLockDisableDuringCall() || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE){
                    handleShakeEvent(count);
                }
            }
        });

        // Register the shake detector for accelerometer events
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        if (screenOnOffReceiver != null) {
            unregisterReceiver(screenOnOffReceiver);
        }
        screenOnOffReceiver = new ScreenOnOffReceiver();
        registerReceiver(screenOnOffReceiver, intentFilter);

        // START_STICKY asks the system to recreate the service after it is killed, and a restart
        // may pass a null intent, which this method never reads.
        return START_STICKY;
    }

    private void handleShakeEvent(int count) {

        // Any count of one or more leads to a lock.
        if(count >= 1) {
            lockMobScreen();
        }
    }

    private void lockMobScreen() {

        // now we check if the admin is activated, if yes, then we lock the screen
        boolean admin = mDevicePolicyManager.isAdminActive(mComponentName);
        // lockNow requires the app to be an active device admin, so rights are checked again on
        // each shake, since the user may revoke them after the service started.
        if(admin)  {
            mDevicePolicyManager.lockNow();
            if(myPrefs.isVibratorActive()){
                // A 100 ms vibration confirms the lock, and only when the user has vibration
                // enabled.
                vibrator.vibrate(100);
            }
        }
    }

    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(mShakeDetector);
        unregisterReceiver(screenOnOffReceiver);
        super.onDestroy();
    }

    public class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenUnLocked();
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenLocked();
            }
        }
    }

    public void screenLocked() {
        // While the screen is off, the detector gets no accelerometer events, so shakes cannot
        // trigger a lock again.
        mSensorManager.unregisterListener(mShakeDetector);
    }

    public void screenUnLocked() {
        // Resumes detection with the same detector and the same rate as onStartCommand.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
    }
}
