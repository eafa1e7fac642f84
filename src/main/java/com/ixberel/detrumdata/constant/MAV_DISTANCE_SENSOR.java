package com.ixberel.detrumdata.constant;

/**
 * Distance sensor types.
 */
public class MAV_DISTANCE_SENSOR {
    /**
     * Laser rangefinder
     */
    public static final int MAV_DISTANCE_SENSOR_LASER = 0;
    /**
     * Ultrasound rangefinder
     */
    public static final int MAV_DISTANCE_SENSOR_ULTRASOUND = 1;
    /**
     * Infrared rangefinder
     */
    public static final int MAV_DISTANCE_SENSOR_INFRARED = 2;
    /**
     *  ENUM_END
     */
    public static final int MAV_DISTANCE_SENSOR_ENUM_END = 3;
}
