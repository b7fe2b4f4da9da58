/*
 * Adapts EventsSyncWorker to the Callback interface, so that each completion signal starts a sync
 * on the worker it was built with.
 */
package com.galbevel.connect.core.internal.workers;

import com.galbevel.connect.core.internal.f.Callback;

final class EventsSyncCallback implements Callback {

    private EventsSyncWorker worker;

    EventsSyncCallback(EventsSyncWorker worker) { this.worker = worker; }

    @Override public final void onComplete() { EventsSyncWorker.performSync(worker); }
}
