/*
 * Keeps one process-wide PolicyState and swaps it for a new one when a newer policy update
 * arrives, then tells registered listeners. init must run before getInstance returns anything;
 * getInstance returns null before init and after destroy, and the scheduler's timer task depends
 * on it. onUpdateReceived builds a candidate state. Only if the incoming data is newer than the
 * current state and the candidate accepts it does the method replace the state under the lock,
 * hand it to the scheduler's consent check, and notify listeners with both states. Fetching is
 * triggered by enqueueing PolicyUpdateJobIntentService.
 */
package com.galbevel.connect.core.internal.policy;

import android.content.Context;
import android.content.Intent;

import com.galbevel.connect.core.internal.crypto.WeakList;

import org.json.JSONObject;

public final class PolicyManager {
    private static PolicyManager instance;
    private Context context;
    private PolicyState state;
    private PolicyUpdateScheduler scheduler;
    /**
     * Guards only reads and writes of state; the scheduler and the listener list are used without
     * it.
     */
    private final Object lock = new Object();

    private WeakList<PolicyListener> listeners = new WeakList<>();

    private PolicyManager(Context context) {
        this.context = context;
        this.state = new PolicyState(context);
        this.scheduler = new PolicyUpdateScheduler();
    }

    public final void stopScheduler() {
        this.scheduler.stop();
    }

    /**
     * A later init call with a different context is ignored, so the first context stays in use.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PolicyManager(context);
        }
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.context = null;
            // The timer is cancelled before the references are dropped, so it enqueues no further
            // update-service runs.
            instance.scheduler.stop();
            instance.scheduler = null;
            instance.state = null;
            instance = null;
        }
    }

    public static synchronized PolicyManager getInstance() {
        return instance;
    }

    public final PolicyState getState() {
        PolicyState policyState;
        synchronized (this.lock) {
            policyState = this.state;
        }
        return policyState;
    }

    public final void scheduleUpdates(long minutes) {
        this.scheduler.schedule(minutes);
    }

    public final void addListener(PolicyListener listener) {
        // The contains check keeps each listener registered at most once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(PolicyListener listener) {
        this.listeners.remove(listener);
    }

    public final void startUpdateService() {
        Intent intent = new Intent(this.context, PolicyUpdateJobIntentService.class);
        PolicyUpdateJobIntentService.enqueue(this.context, intent);
    }

    public final void onUpdateReceived(JSONObject updateData) {
        PolicyState currentState = getState();
        final PolicyState nextState = new PolicyState(this.context);

        // The && short-circuits: when the data is not newer, applyUpdate never runs and nextState
        // is simply discarded.
        if (currentState.isNewerThanCurrent(updateData) && nextState.applyUpdate(updateData)) {
            synchronized (this.lock) {
                this.state = nextState;
            }
            this.scheduler.applyConsent(nextState);

            if (this.listeners.size() > 0) {
                // Listeners receive the new state first and the replaced state second.
                for (PolicyListener listener : this.listeners) {
                    if (listener != null) {
                        listener.onPolicyUpdate(nextState, currentState);
                    }
                }
            }
        }
    }
}
