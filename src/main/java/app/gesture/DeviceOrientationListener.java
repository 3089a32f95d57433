package app.gesture;

/**
 * Reports the device's orientation to its listener.
 */
final class DeviceOrientationListener {

    interface Listener {
        void setAngle(float[] rotationVector, float angle);
    }
}
