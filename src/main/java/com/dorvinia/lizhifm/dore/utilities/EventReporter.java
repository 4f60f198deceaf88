/*
 * Static telemetry helper: setters store the common fields, and report stamps them onto each
 * event's parameters before posting it through the RDS agent. Nothing is sent until init has
 * stored a context; reports and flushes before that are dropped.
 */
package com.dorvinia.lizhifm.dore.utilities;

import android.content.Context;

import com.dorvinia.lizhifm.rds.RDSAgent;
import com.dorvinia.lizhifm.rds.RdsAgentFactory;
import com.dorvinia.lizhifm.rds.RdsParam;

import java.util.UUID;

/**
 * RTC telemetry: each event gets the sdk version, app id, client role and session id of the
 * current join, and goes to the RDS agent.
 */
public class EventReporter {
    private static Context context;
    private static String sdkVersion = "";
    private static String appId = "";
    private static String clientRole = "";
    private static String sessionId = "";

    public static void init(Context context, int mode, Object options) {
        EventReporter.context = context;
    }

    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setClientRole(String role) {
        clientRole = role;
    }

    /**
     * Each call draws a new random session id, and every event reported after it carries that id.
     */
    public static void newSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public static void report(String event, RdsParam params) {
        if (context == null) {
            return;
        }
        // The four common keys are written into the caller's params object, replacing any keys of
        // the same names; a field never set goes out as an empty string.
        params.put("sdkVersion", sdkVersion);
        params.put("appId", appId);
        params.put("clientRole", clientRole);
        params.put("sessionId", sessionId);
        RdsAgentFactory.getRdsAgent().postEvent(event, params);
    }

    public static void flush() {
        if (context != null) {
            RDSAgent.triggerUpload();
        }
    }
}
