/*
 * Turns one analytics event into a JSON record and then either posts it or hands it on to be kept.
 * The class holds no state. It takes the connectivity check from DeviceInfo and reads the success
 * flag of the HttpResult to choose between the two paths.
 */
package app.ums.sender;

import android.content.Context;
import android.os.Handler;

import app.ums.device.DeviceInfo;
import app.ums.http.HttpResult;
import com.wbtech.ums.common.Persistent;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSender {

    /**
     * Builds the event record and posts it when either policy says "send at once" (1) and the
     * network is up; otherwise, or when the post fails, keeps it for the next cached-data upload.
     */
    public static void send(Handler handler, Context context, String event, String deviceInfo, String data,
                            int policy, int policyInAgentThread) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_identifier", event);
            json.put("attachment", data);
            json.put("deviceinfo", deviceInfo);
            json.put("channel", com.wbtech.ums.common.b.a_3);
            // time is the wall clock when the record is built, in milliseconds, so a record that
            // is handed on rather than posted still carries the moment it was made.
            json.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        String content = json.toString();
        // Example: policy 0 with policyInAgentThread 1 and a connected network tries to post at
        // once; 0 with 0 goes straight to the call below, whatever the network.
        if ((policy == 1 || policyInAgentThread == 1) && DeviceInfo.isNetworkAvailable(context)) {
            HttpResult result = com.wbtech.ums.common.b.a(Persistent.a(context) + "/v1/postevent", content);
            if (result.isSuccess()) {
                return;
            }
        }
        // This is reached when the post is skipped or its result is not a success, and the same
        // content string is passed either way.
        com.wbtech.ums.common.a.e(handler, "eventInfo", content, context);
    }
}
