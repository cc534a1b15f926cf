/*
 * Drives the app through Robolectric as Android would. A boot broadcast yields the started-service
 * intent, and that intent builds and starts ShakePhoneService. Accelerometer events are then sent
 * through the shadow sensor manager to the registered listeners. Each test checks the lock state
 * through KeyguardManager and the buzz length through the shadow Vibrator. setUp adds the
 * accelerometer and makes the admin active before every test; without the admin, boot starts no
 * service.
 */
package com.peldera.shakelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The app's jobs as Android runs them: boot broadcast, the started service, accelerometer events. */
@RunWith(RobolectricTestRunner.class)
public class ShakeLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, MyDeviceAdmin.class);
    private final DevicePolicyManager devicePolicyManager = app.getSystemService(DevicePolicyManager.class);
    private final KeyguardManager keyguardManager = app.getSystemService(KeyguardManager.class);
    private final SensorManager sensorManager = app.getSystemService(SensorManager.class);
    private final Vibrator vibrator = app.getSystemService(Vibrator.class);
    private final TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
    private final MyPrefs myPrefs = new MyPrefs(app);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() {
        // Makes this accelerometer available through the shadow sensor manager; shake sends its
        // events with this same sensor.
        shadowOf(sensorManager).addSensor(accelerometer);
        // Every test starts with the admin active; tests that need it off remove it themselves.
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the queued receivers now, so the assertions that follow see
        // their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent boot() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Null when the broadcast started no service, which bootStartsServiceOnlyWithAdmin expects
        // once the admin is removed.
        return shadowOf(app).getNextStartedService();
    }

    private ServiceController<ShakePhoneService> startService() {
        // Builds the service from the boot broadcast's intent, so this depends on the admin being
        // active. It then calls create, followed by a start command with flags 0 and start id 1.
        return Robolectric.buildService(ShakePhoneService.class, boot()).create().startCommand(0, 1);
    }

    private void shake(long millis) {
        // About 3 g, past the default sensitivity's threshold.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {30, 0, 0}).setTimestamp(millis * 1000000L).build());
    }

    @Test
    public void bootStartsServiceOnlyWithAdmin() {
        assertEquals(new ComponentName(app, ShakePhoneService.class), boot().getComponent());

        devicePolicyManager.removeActiveAdmin(admin);
        assertNull(boot());
    }

    @Test
    public void shakeLocksAndVibrates() {
        startService();
        shake(1000);
        assertTrue(keyguardManager.isKeyguardLocked());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void shakeLocksWithoutBuzzWhenVibrationOff() {
        myPrefs.setVibratorActive(false);
        startService();
        shake(1000);
        assertTrue(keyguardManager.isKeyguardLocked());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void shakeAfterAdminRevokedNeitherLocksNorCrashes() {
        startService();
        devicePolicyManager.removeActiveAdmin(admin);
        shake(1000);
        assertFalse(keyguardManager.isKeyguardLocked());
        // A 0 ms reading means no buzz was recorded, so revoking the admin stops both the lock and
        // the vibration.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void lockDisabledDuringCallIgnoresShakesUntilIdle() {
        myPrefs.setLockDisableDuringCall(true);
        startService();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shake(1000);
        assertFalse(keyguardManager.isKeyguardLocked());

        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // This shake is 2000 ms after the first, past the detector's 500 ms slop time, so it
        // counts even if the first one reached the detector.
        shake(3000);
        assertTrue(keyguardManager.isKeyguardLocked());
    }

    @Test
    public void shakeDuringCallLocksByDefault() {
        startService();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shake(1000);
        assertTrue(keyguardManager.isKeyguardLocked());
    }

    @Test
    public void screenOffStopsListeningAndScreenOnResumes() {
        startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        shake(1000);
        assertFalse(keyguardManager.isKeyguardLocked());

        broadcast(Intent.ACTION_SCREEN_ON);
        // Again 1000 ms after the first shake, beyond the slop time, so only the screen state
        // decides whether it locks.
        shake(2000);
        assertTrue(keyguardManager.isKeyguardLocked());
    }

    @Test
    public void destroyUnregistersListenerAndScreenReceiver() {
        // Started twice, as by the boot broadcast and again later.
        startService().startCommand(0, 2).destroy();
        // A detector or screen receiver left behind would lock on this shake.
        broadcast(Intent.ACTION_SCREEN_ON);
        shake(1000);
        assertFalse(keyguardManager.isKeyguardLocked());
    }
}
