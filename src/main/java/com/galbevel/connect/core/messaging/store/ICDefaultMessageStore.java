/*
 * Implements the message store interface by forwarding each call to one of two stores reached
 * through the SDK message cache. Thread calls go to getThreadStore(), except loadUnreadThreads and
 * getUnReadThreadCount. Those two, and all message calls, go to getMessageStore(), and deleteAll
 * uses both. The cache is looked up once in a constructor and shared by every method, so
 * construction must finish before any call. Arrays are turned into lists on the way in and lists
 * back into arrays on the way out, with null standing for empty both ways.
 */
package com.galbevel.connect.core.messaging.store;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.internal.messaging.cache.MessageCache;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * ICDefaultMessageStore - default {@link ICMessageStore} implementation backed by the SDK message cache.
 */
public class ICDefaultMessageStore implements ICMessageStore {
    /**
     * Read only by the constructors to look up the cache; no other method uses it.
     */
    private Context appContext = null;
    /**
     * Set once by each constructor. Every method calls getHelper() on it each time instead of
     * keeping the sub-stores.
     */
    private MessageCache store = null;

    /**
     * @param context The Application's context
     * @deprecated use {@link #ICDefaultMessageStore(Context, String)} instead
     */
    @Deprecated
    public ICDefaultMessageStore(@NonNull Context context) {
        appContext = context;
        // Looks up the cache by context alone, with no app id.
        store = MessageCache.getInstance(appContext);
    }

    public ICDefaultMessageStore(@NonNull Context context, @NonNull String appId) throws ICException {
        appContext = context;
        // Looks up the cache for this app id. An ICException thrown here propagates out of the
        // constructor, so no store object is produced.
        store = MessageCache.getInstanceFor(appContext, appId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMessage(ICMessage message) {
        // Returns the message store's answer unchanged.
        return store.getHelper().getMessageStore().isStored(message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMessages(ICMessage[] messages) {
        List<ICMessage> messageList = null;
        // A null or zero-length array is passed on as a null list, not an empty one. Otherwise
        // Arrays.asList wraps the array as a fixed-size list backed by it, without copying
        // elements.
        if (messages != null && messages.length > 0) {
            messageList = Arrays.asList(messages);
        }

        return store.getHelper().getMessageStore().allStored(messageList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage loadMessage(String messageId) {
        return store.getHelper().getMessageStore().findByTransactionId(messageId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage[] loadMessages(String threadId, Date since, int limit) {
        // The filters pass through unchanged. toMessageArray then turns a null or empty result
        // into null, as the interface documents.
        return toMessageArray(store.getHelper().getMessageStore().getMessages(threadId, since, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage[] loadMessages(String threadId, Date since, Date until, int limit) {
        return toMessageArray(store.getHelper().getMessageStore().queryMessages(threadId, since, until, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteMessage(String messageId) {
        return store.getHelper().getMessageStore().hasRows(messageId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageCount(String threadId) {
        return store.getHelper().getMessageStore().countMatching(threadId);
    }

    @Override
    public int getUnReadMessageCount(String threadId) {
        return store.getHelper().getMessageStore().countReadInThread(threadId);
    }

    @Override
    public int getUnReadThreadCount() {
        return store.getHelper().getMessageStore().countRead();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveThread(ICThread thread) {
        return store.getHelper().getThreadStore().deleteThread(thread);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveThreads(ICThread[] threads) {
        // Same null-for-empty conversion as saveMessages, applied to threads.
        List<ICThread> threadList = null;
        if (threads != null && threads.length > 0) {
            threadList = Arrays.asList(threads);
        }

        return store.getHelper().getThreadStore().deleteThreads(threadList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread loadThread(String threadId) {
        return store.getHelper().getThreadStore().findThread(threadId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadThreads(Date since, int limit) {
        return toThreadArray(store.getHelper().getThreadStore().findThreads(since, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadThreads(Date since, Date until, int limit) {
        return toThreadArray(store.getHelper().getThreadStore().findThreadsBetween(since, until, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadUnreadThreads(int limit) {
        // Unread threads come from the message store's getThreads, not from the thread store that
        // the other thread loads use.
        return toThreadArray(store.getHelper().getMessageStore().getThreads(limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteThread(String threadId) {
        return store.getHelper().getThreadStore().threadExists(threadId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getThreadCount() {
        return store.getHelper().getThreadStore().countThreads();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteAll() {
        // & does not short-circuit, so messages are cleared even when no thread was there to clear;
        // the result is true only when both deletes removed rows.
        return store.getHelper().getThreadStore().hasThreads() & store.getHelper().getMessageStore().hasMessages();
    }

    /**
     * Example: a list of three messages becomes an array of length 3 in list order, while an empty
     * or null list gives null. Callers must therefore check for null rather than for length zero.
     */
    private static ICMessage[] toMessageArray(List<ICMessage> messageList) {
        return (messageList != null && messageList.size() > 0) ? messageList.toArray(new ICMessage[messageList.size()]) : null;
    }

    /**
     * Thread counterpart of toMessageArray, with the same null result for a null or empty list.
     */
    private static ICThread[] toThreadArray(List<ICThread> messageList) {
        return (messageList != null && messageList.size() > 0) ? messageList.toArray(new ICThread[messageList.size()]) : null;
    }
}
