/*
 * Holds rows read from the statistics table; readBlock fills ids and items in step, so index i of
 * each list refers to the same stored row.
 */
package com.renlaria.jupiter.statistics.cache;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CacheBlock {

    public List<Integer> ids = new LinkedList<Integer>();
    public List<JSONObject> items = new LinkedList<JSONObject>();

    public boolean hasIds() {
        return ids.size() > 0;
    }

    @Override
    public String toString() {
        return "GADBBlock{" +
                "idList=" + ids +
                ", itemArray=" + items +
                '}';
    }
}
