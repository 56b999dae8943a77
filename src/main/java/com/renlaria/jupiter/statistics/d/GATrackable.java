/*
 * Supplies an element id and extra event parameters for GA tracking.
 */
package com.renlaria.jupiter.statistics.d;

import com.renlaria.jupiter.statistics.EventParams;

public interface GATrackable {
    public String getElementId();

    public EventParams getGAExtraParams();
}
