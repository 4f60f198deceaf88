// Stand-in for the car vendor's vehicle-info manager (com.chj.car.info).
package com.chj.car.info;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChjCarVehicleInfoManager {
    private final Map<Integer, String> info = new ConcurrentHashMap<>();

    /** Key 2 is the VIN. */
    public String getVehicleInfo(int key) {
        return info.get(key);
    }

    public void setVehicleInfo(int key, String value) {
        info.put(key, value);
    }
}
