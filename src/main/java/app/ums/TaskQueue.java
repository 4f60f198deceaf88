/*
 * Holds work requested before the agent is ready and replays it later in the order it was added.
 * Each task stores the arguments of one UmsAgent call and, on run, calls that method again. Since
 * replay happens only from initIfReady once the agent is ready, the repeated call posts its work
 * to the agent handler instead of queuing it again.
 */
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
     * Guarded by its own monitor. runTasks copies and clears it under the lock and runs the copy
     * outside it, so a task may call addTask without deadlock.
     */
    private List<Task> tasks = new ArrayList<Task>();
    /**
     * true while one thread is draining; a second caller's compareAndSet fails, and it returns at
     * once, leaving the work to the thread already draining.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    void addTask(Task t) {
        // A task added while runTasks drains is taken by its next pass; one added after the last
        // pass is drained by the caller's initIfReady.
        synchronized (tasks) {
            tasks.add(t);
        }
    }

    void runTasks() {
        // Only one caller drains at a time; it repeats until no task is left.
        while (running.compareAndSet(false, true)) {
            List<Task> pending;
            synchronized (tasks) {
                pending = new ArrayList<Task>(tasks);
                tasks.clear();
            }
            for (Task t : pending) {
                t.run();
            }
            running.set(false);
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return;
                }
            }
        }
    }

    static abstract class Task {
        /**
         * The context passed to the original call, held until the queue is drained.
         */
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
        /**
         * Read when the event was first requested, so the replay uses that value and does not read
         * it again.
         */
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
