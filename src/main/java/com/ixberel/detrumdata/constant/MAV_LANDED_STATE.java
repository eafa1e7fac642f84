package com.ixberel.detrumdata.constant;

/**
 * Enumeration of landed detector states
 */
public class MAV_LANDED_STATE {
    /**
     * MAV landed state is unknown
     */
    public static final int MAV_LANDED_STATE_UNDEFINED = 0;
    /**
     * MAV is landed (on ground)
     */
    public static final int MAV_LANDED_STATE_ON_GROUND = 1;
    /**
     * MAV is in air
     */
    public static final int MAV_LANDED_STATE_IN_AIR = 2;
    /**
     * MAV currently taking off
     */
    public static final int MAV_LANDED_STATE_TAKEOFF = 3;
    /**
     * MAV currently landing
     */
    public static final int MAV_LANDED_STATE_LANDING = 4;
    /**
     *  ENUM_END
     */
    public static final int MAV_LANDED_STATE_ENUM_END = 5;
}
