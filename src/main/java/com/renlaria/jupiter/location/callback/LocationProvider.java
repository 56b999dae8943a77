/*
 * Location source: configure with listener and settings before start and stop; getLocation returns
 * the latest cached result.
 */
package com.renlaria.jupiter.location.callback;

import com.renlaria.jupiter.location.LocationConfig;
import com.renlaria.jupiter.location.model.JupiterLocation;

public interface LocationProvider {
    public void configure(LocationListener locationListener, LocationConfig config);

    public void start();

    public void stop();

    public JupiterLocation getLocation();
}
