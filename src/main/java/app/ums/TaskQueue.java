package app.ums;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 存储SDK初始化完成前的数据
 */

class TaskQueue {
    /**
     * Calls made before UmsAgent has both init and its handler, replayed in insertion order.
     */
    private List<Task> tasks = new ArrayList<Task>();
    private AtomicBoolean running = new AtomicBoolean(false);

    void addTask(Task t) {
        // Tasks arriving while runTasks drains are dropped. The list never changes under the loop,
        // and replayed calls that still cannot post are discarded.
        if (!running.get()) {
            tasks.add(t);
        }
    }

    void runTasks() {
        // Only one caller drains; a concurrent call returns at once without running anything.
        if (running.compareAndSet(false, true)) {
            for (Task t : tasks) {
                t.run();
            }
            tasks.clear();
            running.set(false);
        }
    }

    /**
     * Each task holds the arguments of one deferred UmsAgent call and replays it through the same
     * public method.
     */
    static abstract class Task {
        final Context context;

        private Task(Context c) {
            this.context = c;
        }

        abstract void run();
    }

    static class EventTask extends Task {
        final int policy;
        final String appKey;
        final String recode;
        final int policyInAgentThread;

        EventTask(Context c, String appKey, String recode, int policy, int policyInAgentThread) {
            super(c);
            this.appKey = appKey;
            this.recode = recode;
            this.policy = policy;
            this.policyInAgentThread = policyInAgentThread;
        }

        @Override
        void run() {
            UmsAgent.onEventInternal(context, appKey, recode, policy, policyInAgentThread);
        }
    }

    static class IdleTask extends Task {

        IdleTask(Context c) {
            super(c);
        }

        @Override
        void run() {
            UmsAgent.sendCachedData(context);
        }
    }

    static class ClientDataTask extends Task {

        ClientDataTask(Context c) {
            super(c);
        }

        @Override
        void run() {
            UmsAgent.postClientData(context);
        }
    }
}
