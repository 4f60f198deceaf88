// Stand-in for the Geely (ecarx) voice SDK com.ecarx.sdk.vrcontrol.vision.VrVisionCtrlAPI.
package com.ecarx.sdk.vrcontrol.vision;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VrVisionCtrlAPI {
    private static VrVisionCtrlAPI instance;

    /** The listener of the declared phrases: the car's voice assistant calls it. */
    public VisionIntentListener listener;
    public List<String> phrases;

    public static synchronized VrVisionCtrlAPI get(Context context) {
        if (instance == null) {
            instance = new VrVisionCtrlAPI();
        }
        return instance;
    }

    public void init(Context context, Function1<? super Boolean, Unit> callback) {
        callback.invoke(true);
    }

    public void declareVisionCtrlCapability(VisionIntentListener listener, List<String> phrases) {
        this.listener = listener;
        this.phrases = phrases;
    }

    public void cancelVisionCtrlCapabilityDeclaration(VisionIntentListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
