package com.garvezo.pushnotifications.callbacks;

/**
 * Callback per la ricezione del deviceId assegnato dal provider push
 */
public interface DeviceIdReceivedCallback {
    /**
     * @param deviceId Id del device presso il provider
     */
    void notify(String deviceId);
}
