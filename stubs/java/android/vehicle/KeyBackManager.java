// Stand-in for the GAC head unit's steering-wheel key service android.vehicle.KeyBackManager ("keyback").
package android.vehicle;

public class KeyBackManager {
    private BackKeyListener listener;

    public void registerKeyInfo(BackKeyListener listener, Object keys, String packageName) {
        this.listener = listener;
    }

    /** The car side: a steering-wheel key is pressed and released. */
    public void pressKey(int keycode) {
        if (listener != null) {
            listener.onKeyDown(keycode);
            listener.onKeyUp(keycode);
        }
    }
}
