// Stand-in for androidx.car (androidx.car:car, not served): told when the driving restrictions change.
package androidx.car.uxrestrictions;

public interface OnUxRestrictionsChangedListener {
    void onUxRestrictionsChanged(CarUxRestrictions restrictions);
}
