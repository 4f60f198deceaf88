/*
 * Base for the service factories: get returns the instance cached in ServiceRegistry.instances
 * under the given name and calls create only when none is stored yet.
 */
package com.prilania.opensdk.services;

import android.content.Context;

abstract class ServiceFactory implements ServiceProvider {
    public abstract Object create(Context ctx);

    @Override
    public final Object get(Context context, String name) {
        // Locking the shared map means two threads asking for the same name get one instance;
        // create runs while the lock is held.
        synchronized (ServiceRegistry.instances) {
            Object instance = ServiceRegistry.instances.get(name);
            if (instance == null) {
                try {
                    instance = create(context);
                    ServiceRegistry.instances.put(name, instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }
}
