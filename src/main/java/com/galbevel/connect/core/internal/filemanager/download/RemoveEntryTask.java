/*
 * Runs on the main thread and removes the key only if it is still mapped, which skips keys that
 * stop or cancel already dropped.
 */
package com.galbevel.connect.core.internal.filemanager.download;

final class RemoveEntryTask implements Runnable {
    private HandlerCallback owner;
    private String key;

    RemoveEntryTask(HandlerCallback owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        if (this.owner.manager.tasks.containsKey(this.key)) {
            this.owner.manager.removeEntry(this.key);
        }
    }
}
