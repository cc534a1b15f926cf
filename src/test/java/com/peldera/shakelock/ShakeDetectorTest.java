/*
 * Tests ShakeDetector without a sensor manager: each event is built by hand and passed to
 * onSensorChanged. Every count a listener reports goes into one list, so each assertion checks the
 * whole sequence across all detectors made in that test.
 */
package com.peldera.shakelock;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private final List<Integer> counts = new ArrayList<>();

    private ShakeDetector detector(int sensitivity) {
        // The sensitivity is saved first because the constructor reads it only once, to fix a
        // threshold of 3.5 g minus 0.2 g per step.
        new MyPrefs(RuntimeEnvironment.getApplication()).setSensitivityValue(sensitivity);
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication());
        detector.setOnShakeListener(counts::add);
        return detector;
    }

    private static void feed(ShakeDetector detector, float g, long millis) {
        // Only the z axis is set, so the computed force equals g. Milliseconds become nanoseconds,
        // which the detector divides back.
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0, 0, g * SensorManager.GRAVITY_EARTH})
                .setTimestamp(millis * 1000000L).build());
    }

    @Test
    public void sensitivitySetsHowHardAShakeMustBe() {
        // At sensitivity 4 the threshold is 2.7 g, so 2.0 g misses and 2.8 g counts. At 8 it is
        // 1.9 g, so 2.0 g counts.
        feed(detector(4), 2.0F, 0);
        assertEquals(Arrays.asList(), counts);
        feed(detector(4), 2.8F, 0);
        feed(detector(8), 2.0F, 0);
        assertEquals(Arrays.asList(1, 1), counts);

        for (int sensitivity = 1; sensitivity <= 10; sensitivity++) {
            feed(detector(sensitivity), 1.0F, 0);
        }
        assertEquals(Arrays.asList(1, 1), counts);
    }

    @Test
    public void shakesCountInSeriesBySensorTime() {
        ShakeDetector detector = detector(4);
        // 10000 counts 1. 10400 is within 500 ms of it and is dropped. 10600 counts 2. 13700 is
        // 3100 ms after 10600, past the 3000 ms reset, so it counts 1 again.
        feed(detector, 3.0F, 10000);
        feed(detector, 3.0F, 10400);
        feed(detector, 3.0F, 10600);
        feed(detector, 3.0F, 13700);
        assertEquals(Arrays.asList(1, 2, 1), counts);
    }
}
