package com.zenletix.videointerview.constants;

/**
 * Feature switches for white-labelled builds. They are boxed Boolean rather than boolean, so they
 * are not compile-time constants, and branches on them stay in the compiled code.
 */
public class WhiteLabelledConstants {

    /*
    Feature toggles for white-labelled builds
     */

    // Prep app
    public static final Boolean ZENLETIX_PREP_APP = true;

    // Order History
    public static final Boolean DRAWER_ORDER_HISTORY_ENABLE = true;

    //moengage
    public static final Boolean MOENGAGE_ENABLE = true;

    // analytics
    public static final Boolean ANALYTICS_ENABLE = true;

    // Job app
    public static final Boolean ZENLETIX_JOB_APP = false;

    //Premium text
    public static final Boolean PREMIUM_TEXT_ENABLED = false;

    // white-labelled client app
    public static final Boolean TALENT_SPRINT_APP = false;

    //About Interview enable/disable
    public static final Boolean ABOUT_INTERVIEW_ENABLE = false;

    //course content pop up enable/disable
    public static final Boolean COURSE_CONTENT_POP_UP_ENABLE = true;

    //expert enable/disable
    public static final Boolean EXPERT_ENABLE = true;

    //Enable Job Referral
    public static final Boolean JOB_REFERRAL_ENABLED = true;

    //Enable Career Connect
    public static final Boolean CAREER_CONNECT = false;
}
