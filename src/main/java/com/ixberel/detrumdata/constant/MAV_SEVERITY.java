package com.ixberel.detrumdata.constant;

/**
 * Enumeration of self-defined messaging information levels (states)
 */
public class MAV_SEVERITY {
    /**
     * System is unusable. This is a "panic" condition.
     */
    public static final int MAV_SEVERITY_EMERGENCY = 0;
    /**
     * Action should be taken immediately. Indicates error in non-critical systems.
     */
    public static final int MAV_SEVERITY_ALERT = 1;
    /**
     * Action must be taken immediately. Indicates failure in a primary system.
     */
    public static final int MAV_SEVERITY_CRITICAL = 2;
    /**
     * Indicates an error in secondary/redundant systems.
     */
    public static final int MAV_SEVERITY_ERROR = 3;
    /**
     * Indicates about a possible future error if this is not resolved within a given timeframe. Example would be a low battery warning.
     */
    public static final int MAV_SEVERITY_WARNING = 4;
    /**
     * An unusual event has occured, though not an error condition. This should be investigated for the root cause.
     */
    public static final int MAV_SEVERITY_NOTICE = 5;
    /**
     * Normal operational messages. Useful for logging. No action is required for these messages.
     */
    public static final int MAV_SEVERITY_INFO = 6;
    /**
     * Useful non-operational messages that can assist in debugging. These should not occur during normal operation.
     */
    public static final int MAV_SEVERITY_DEBUG = 7;
    /**
     * ENUM_END
     */
    public static final int MAV_SEVERITY_ENUM_END = 8;
}
