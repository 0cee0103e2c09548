package com.facebook.appevents;

/**
 * Stand-in (see com.facebook.AccessToken): names of events and parameters.
 */
public class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "completed_registration";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "registration_method";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_PARAM_LEVEL = "level";
}
