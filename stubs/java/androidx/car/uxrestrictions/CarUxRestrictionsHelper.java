// Stand-in for androidx.car (androidx.car:car, not served): there is no car service here, so once started it reports the parked state (no restrictions).
package androidx.car.uxrestrictions;

import android.content.Context;

public class CarUxRestrictionsHelper {
    private final OnUxRestrictionsChangedListener listener;
    private boolean started;

    public CarUxRestrictionsHelper(Context context, OnUxRestrictionsChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            started = true;
            listener.onUxRestrictionsChanged(new CarUxRestrictions(false, 0));
        }
    }

    public void stop() {
        started = false;
    }
}
