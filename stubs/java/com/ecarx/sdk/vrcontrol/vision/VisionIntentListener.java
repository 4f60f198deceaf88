// Stand-in for the Geely (ecarx) voice SDK listener com.ecarx.sdk.vrcontrol.vision.VisionIntentListener.
package com.ecarx.sdk.vrcontrol.vision;

import com.ecarx.sdk.vrcontrol.common.IResponse;

public interface VisionIntentListener {
    void handleVisionResult(String intent, IResponse response);
}
