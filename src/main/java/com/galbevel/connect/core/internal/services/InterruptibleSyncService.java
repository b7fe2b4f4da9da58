/*
 * Base for Firebase JobDispatcher services that run queued jobs one at a time on a single worker
 * thread and can be stopped partway. onStartJob queues the parameters and, when idle, switches to
 * running and starts a worker. The worker polls the queue, calls the subclass's runJob and then
 * jobFinished for each job, and returns to idle when the queue is empty. onStopJob sets the
 * stopping state and interrupts the worker, which then exits without finishing its current job and
 * clears the queue. The state, queue and workerThread are shared under lock, and onStateChanged is
 * called after every state change.
 */
package com.galbevel.connect.core.internal.services;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.galbevel.connect.core.internal.ConnectionState;

import java.util.LinkedList;

public abstract class InterruptibleSyncService extends JobService {
    public static final class SyncState {
        public static final int STATE_IDLE = 4;
        public static final int STATE_RUNNING = 2;
        public static final int STATE_STOPPING = 3;

        /**
         * Includes the unnamed value 1 along with the three named states.
         */
        private static final int[] sValues = new int[]{
                1, STATE_RUNNING, STATE_STOPPING, STATE_IDLE
        };

        // Returns a copy of all state values.
        public static int[] values() {
            return sValues.clone();
        }
    }


    /**
     * Moves from idle to running in onStartJob, to stopping in onStopJob, and back to idle when
     * the worker exits.
     */
    int state = SyncState.STATE_IDLE;
    LinkedList<JobParameters> pendingJobs = new LinkedList<>();
    Thread workerThread;

    final Object lock = new Object();

    private String threadName;

    public InterruptibleSyncService(String threadName) {
        this.threadName = threadName;
    }

    protected final int getState() {
        synchronized (lock) {
            return state;
        }
    }

    protected void onStateChanged(int state) {

    }

    private JobParameters pollJob() {
        synchronized (lock) {
            return pendingJobs.poll();
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // While stopping, new jobs are refused by returning false.
        if (getState() != SyncState.STATE_STOPPING) {
            if (ConnectionState.hasState(ConnectionState.STATE_ONE)) {
                return false;
            }

            // Queued before the idle check, so either a new worker or the running one will poll
            // it.
            synchronized (lock) {
                pendingJobs.offer(params);
            }

            synchronized (lock) {
                // Only the idle state starts a worker; if one is already running, its loop or the
                // restart check after the loop picks up the queued job.
                if (getState() == SyncState.STATE_IDLE) {
                    final int updState = SyncState.STATE_RUNNING;
                    synchronized (lock) {
                        state = updState;
                    }

                    onStateChanged(updState);

                    workerThread = new Thread() {
                        @Override
                        public void run() {
                            JobParameters nextJob;
                            while ((nextJob = pollJob()) != null) {
                                runJob(nextJob);

                                // A stop is noticed only after runJob returns; that job then gets
                                // no jobFinished call.
                                if (InterruptibleSyncService.this.getState() == SyncState.STATE_STOPPING) {
                                    break;
                                }

                                jobFinished(nextJob, false);
                            }

                            synchronized (lock) {
                                // A job offered after the last poll found the queue empty runs on a new worker
                                if (state != SyncState.STATE_STOPPING && !pendingJobs.isEmpty()) {
                                    // Passes this same Runnable to the new thread, so the
                                    // replacement worker runs the same loop.
                                    workerThread = new Thread(this, threadName);
                                    workerThread.start();
                                    return;
                                }
                                workerThread = null;

                                synchronized (lock) {
                                    // Drops jobs left in the queue after a stop without running or
                                    // finishing them.
                                    pendingJobs.clear();
                                }

                                final int updState = SyncState.STATE_IDLE;
                                synchronized (lock) {
                                    state = updState;
                                }
                                onStateChanged(updState);
                            }
                        }
                    };

                    workerThread.setName(threadName);
                    workerThread.start();
                }
            }

            return true;
        }
        return false;
    }

    protected abstract void runJob(JobParameters jobParameters);

    @Override
    public boolean onStopJob(JobParameters params) {
        // When idle there is no worker to stop.
        if (getState() != SyncState.STATE_IDLE) {
            final int updState = SyncState.STATE_STOPPING;
            synchronized (lock) {
                state = updState;
            }
            onStateChanged(updState);
            Thread thread;
            synchronized (lock) {
                thread = workerThread;
            }
            if (thread != null) {
                thread.interrupt();
            }
        }

        // True asks the dispatcher to reschedule the stopped job.
        return true;
    }
}
