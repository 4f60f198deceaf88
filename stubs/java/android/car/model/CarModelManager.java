// Stand-in for the car vendor's work-mode manager (android.car.model.CarModelManager, not in AOSP).
package android.car.model;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CarModelManager {
    private final List<CarModelEventListener> listeners = new CopyOnWriteArrayList<>();
    private int model;

    public interface CarModelEventListener {
        boolean onModelEvent(int oldModel, int newModel);

        boolean onModelEventError(int oldModel, int newModel);
    }

    public int getEcuModel(String ecu) throws RemoteException {
        return model;
    }

    public void registerCallBack(CarModelEventListener listener) throws RemoteException {
        listeners.add(listener);
    }

    public void unregisterCallBack(CarModelEventListener listener) throws RemoteException {
        listeners.remove(listener);
    }

    /**
     * The car changes its work mode; every registered listener hears it.
     */
    public void setModel(int newModel) {
        int oldModel = model;
        model = newModel;
        for (CarModelEventListener listener : listeners) {
            listener.onModelEvent(oldModel, newModel);
        }
    }
}
