package ru.pelberia.wififilesender;

/**
 * <p>Enumerator helps to manage access point state.</p>
 */
enum WifiApState {
    /**
     * Disabling state value.
     */
    WIFI_AP_STATE_DISABLING,
    /**
     * Disabled state value.
     */
    WIFI_AP_STATE_DISABLED,
    /**
     * Enabling state value.
     */
    WIFI_AP_STATE_ENABLING,
    /**
     * Enabled state value.
     */
    WIFI_AP_STATE_ENABLED,
    /**
     * Failed  state value.
     */
    WIFI_AP_STATE_FAILED
}
