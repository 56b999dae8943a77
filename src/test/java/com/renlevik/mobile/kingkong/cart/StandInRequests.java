package com.renlevik.mobile.kingkong.cart;

import com.renlevik.mobile.kingkong.StandIn;

import java.util.Map;

/** Counts the stand-in's recorded requests to a path with a given parameter value. */
final class StandInRequests {

    private StandInRequests() {
    }

    static int count(String pathSuffix, String key, String value) {
        int n = 0;
        for (Map<String, String> r : StandIn.server().requests(pathSuffix)) {
            if (value.equals(r.get(key))) {
                n++;
            }
        }
        return n;
    }
}
