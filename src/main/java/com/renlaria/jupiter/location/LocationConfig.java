/*
 * Holds the locating mode and update interval as a settings object whose setters return this for
 * chaining.
 */
package com.renlaria.jupiter.location;

public class LocationConfig {
    private LocationMode mode;
    private long interval;


    public LocationMode getMode() {
        return mode;
    }

    public LocationConfig setMode(LocationMode mode) {
        this.mode = mode;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationConfig setInterval(long interval) {
        // Clamps to a 1000 floor, so setInterval(200) stores 1000; never calling it leaves 0.
        this.interval = Math.max(1000L, interval);
        return this;
    }

    /**
     * 定位模式
     *
     * <p>
     * Battery_Saving 节电模式 <p>
     * Hight_Accuracy 高精度模式
     * </p>
     */
    public static enum LocationMode {
        Battery_Saving, Hight_Accuracy
    }
}
