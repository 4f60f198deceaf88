/*
 * Builds the data-collection service: creates a DataCollector and calls init with the given
 * context before returning it.
 */
package com.prilania.opensdk.services;

import android.content.Context;

import com.prilania.opensdk.datacollect.DataCollector;

final class DataCollectorFactory extends ServiceFactory {
    @Override
    public Object create(Context ctx) {
        DataCollector dataCollector = new DataCollector();
        dataCollector.init(ctx);
        return dataCollector;
    }
}
