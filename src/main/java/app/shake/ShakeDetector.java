/*
 * Reports shakes from the accelerometer to a listener. The constructor registers for accelerometer
 * events. Each event arriving at least 50 ms after the last handled one is compared with the
 * previous reading, and a fast enough change calls onShake.
 */
package app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    /**
     * Speed is the change in acceleration divided by the elapsed milliseconds, times 10000: a
     * change of 25 over 50 ms gives 25 / 50 * 10000 = 5000, just enough to count as a shake.
     */
    private static final int SPEED_THRESHOLD = 5000;
    //时间间隔
    private static final int UPDATE_INTERVAL_TIME = 50;
    //传感器管理器
    public SensorManager sensorManager;
    //传感器
    public Sensor sensor;
    //晃动监听
    public ShakeListener listener;
    //上下文.
    public Context context;
    //手机上一个位置时重力感应坐标.
    public float lastX;
    public float lastY;
    public float lastZ;
    //上次检测时间
    public long lastTime;

    public ShakeDetector(Context context){
        this.context=context;
        registerSensor();
    }

    //开始.注册相应的感应器事件.
    public void registerSensor() {
        // If the service or the accelerometer is missing, sensor stays null and nothing is
        // registered, so no shakes are reported.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(
                    Sensor.TYPE_ACCELEROMETER);
        }
        boolean isSupported = sensor != null;

        if (isSupported && sensor != null) {
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    //停止.注销感应器事件,屏幕关闭时调用;registerSensor可再次注册.
    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float x;
        float y;
        float z;
        long currentTime = System.currentTimeMillis();
        // On the first event lastTime is 0, so diffTime is the full epoch time and the speed is
        // near zero; that event only seeds the last readings.
        long diffTime = currentTime - lastTime;
        if (diffTime < UPDATE_INTERVAL_TIME) {
            return;
        }
        // Events skipped by the interval check update nothing, so the next delta spans the whole
        // gap since the last handled event.
        lastTime = currentTime;
        //当前坐标
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        //坐标变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        //赋值给上次坐标值
        lastX = x;
        lastY = y;
        lastZ = z;

        //算法计算速度---------------------------要判断的速度
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / diffTime * 10000;
        //达到速度阀值时，发生晃动
        if (speed >= SPEED_THRESHOLD) {
            //回调回方法进行处理.
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }


    //晃动回调接口
    public interface ShakeListener {
        void onShake();
    }

    /**
     * Must be set before the first shake, because onShake is called on this field without a null
     * check.
     */
    public void setOnShakeListener(ShakeListener listener) {
        this.listener = listener;
    }
}
