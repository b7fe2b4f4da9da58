/*
 * Bridges a policy request's reply to PolicyUpdateWorker and a CountDownLatch: a reply, or null
 * for an error, goes to handlePolicyResponse, then the latch is counted down.
 */
package com.galbevel.connect.core.internal.policy;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

final class PolicyResponseListener implements com.galbevel.connect.core.internal.e.a.setServerDomain {
    private PolicyUpdateWorker worker;
    private CountDownLatch latch;

    PolicyResponseListener(PolicyUpdateWorker worker, CountDownLatch latch) {
        this.worker = worker;
        this.latch = latch;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast expects a JSONObject; any other response throws ClassCastException before the
        // latch is counted down.
        PolicyUpdateWorker.handlePolicyResponse((JSONObject) response);
        latch.countDown();
    }

    @Override
    public final void onResponseError(com.galbevel.connect.core.internal.e.a.valueOf error) {
        PolicyUpdateWorker.handlePolicyResponse(null);
        latch.countDown();
    }
}
