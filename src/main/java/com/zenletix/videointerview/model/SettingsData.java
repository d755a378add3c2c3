/*
 * Holds the user's app settings as plain fields: toggles for notifications, the practice test, the
 * app walkthrough and a linked connect option, plus an integer network preference. Each value is
 * written and read directly through its own accessor, and no value depends on another.
 */
package com.zenletix.videointerview.model;

public class SettingsData {

    /**
     * All toggles are false and networkPref is 0 until their setters run.
     */
    private boolean notificationsEnabled;
    private boolean practiceTestEnabled;
    private boolean appWalkthroughEnabled;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public boolean isPracticeTestEnabled() {
        return practiceTestEnabled;
    }

    public void setPracticeTestEnabled(boolean practiceTestEnabled) {
        this.practiceTestEnabled = practiceTestEnabled;
    }

    public boolean isAppWalkthroughEnabled() {
        return appWalkthroughEnabled;
    }

    public void setAppWalkthroughEnabled(boolean appWalkthroughEnabled) {
        this.appWalkthroughEnabled = appWalkthroughEnabled;
    }


    private int networkPref;
    private boolean linkedConnectEnabled;

    public int getNetworkPref() {
        return networkPref;
    }

    public void setNetworkPref(int network) {
        this.networkPref = network;
    }

    public boolean isLinkedConnectEnabled() {
        return linkedConnectEnabled;
    }

    public void setLinkedConnectEnabled(boolean linkedConnectEnabled) {
        this.linkedConnectEnabled = linkedConnectEnabled;
    }
}
