package com.norlazo.clientLibrary;

public class ShakeDetector implements android.hardware.SensorEventListener {
}
