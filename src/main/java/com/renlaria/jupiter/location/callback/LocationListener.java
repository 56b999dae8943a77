/*
 * Receives each location result, split into success and failure by the provider.
 */
package com.renlaria.jupiter.location.callback;

import com.renlaria.jupiter.location.model.JupiterLocation;

public interface LocationListener {
    void onLocationSuccess(JupiterLocation location);

    void onLocationFailure(JupiterLocation location);
}
