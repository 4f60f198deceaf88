// Stand-in for androidx.car (androidx.car:car, not served): the driving restrictions the car service reports.
package androidx.car.uxrestrictions;

public class CarUxRestrictions {
    private final boolean requiresDistractionOptimization;
    private final int activeRestrictions;

    public CarUxRestrictions(boolean requiresDistractionOptimization, int activeRestrictions) {
        this.requiresDistractionOptimization = requiresDistractionOptimization;
        this.activeRestrictions = activeRestrictions;
    }

    public boolean isRequiresDistractionOptimization() {
        return requiresDistractionOptimization;
    }

    public int getActiveRestrictions() {
        return activeRestrictions;
    }
}
