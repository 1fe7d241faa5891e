/*
 * Robolectric tests for ShakeDetector. One test feeds accelerometer readings through
 * ShadowSensorManager and expects the shake callback only after a large swing; the other checks
 * that the detector can drop its sensor listener and register it again. shakes is an instance
 * field, and JUnit makes a fresh instance for each test method, so every test starts counting from
 * zero.
 */
package app.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private int shakes;

    /**
     * Each event goes straight to the registered listeners, the same way the hardware would
     * deliver it.
     */
    private void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) throws Exception {
        // events closer than 50 ms to the last one are dropped
        Thread.sleep(60);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void shakeFiresOnAFastSwingOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ShakeDetector detector = new ShakeDetector(context);
        detector.setOnShakeListener(() -> shakes++);

        // A resting reading near gravity, then a small tilt, should not count as a shake.
        send(sensors, accelerometer, 0, 0, 9.8f);
        send(sensors, accelerometer, 0.5f, 0, 9.8f);
        assertEquals(0, shakes);
        // A jump of hundreds in x and y between two readings fires the listener exactly once.
        send(sensors, accelerometer, 300, -200, 9.8f);
        assertEquals(1, shakes);
    }

    @Test
    public void closedScreenCanReleaseTheSensorAndTakeItAgain() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeDetector detector = new ShakeDetector(context);
        detector.unregisterSensor();
        // hasListener checks that the detector itself is, or is no longer, the registered
        // listener.
        assertFalse(sensors.hasListener(detector));
        detector.registerSensor();
        assertTrue(sensors.hasListener(detector));
    }
}
