// Stand-in for the GAC head unit's steering-wheel key listener android.vehicle.BackKeyListener.
package android.vehicle;

public interface BackKeyListener {
    void onKeyDown(int keycode);

    void onKeyUp(int keycode);
}
