package com.peldera.shakelock;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer events into shakes. The stored sensitivity sets how hard a shake must be:
 * the higher the value, the lighter the shake that counts.
 */
public class ShakeDetector implements SensorEventListener {

    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private final float mShakeThresholdGravity;
    private OnShakeListener mListener;
    private long mShakeTimestamp = -SHAKE_SLOP_TIME_MS;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public ShakeDetector(Context context) {
        // 3.3 g at sensitivity 1 down to 1.5 g at 10, always above the 1 g of a phone at rest.
        mShakeThresholdGravity = 3.5F - 0.2F * new MyPrefs(context).getSensitivityValue();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > mShakeThresholdGravity) {
            long now = event.timestamp / 1000000L;
            // Samples of the same shake, within the slop time of the last one counted, are ignored.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            // A pause longer than the reset time starts a new series.
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
