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
    private Context appContext = null;
    private MessageCache store = null;

    /**
     * @param context The Application's context
     * @deprecated use {@link #ICDefaultMessageStore(Context, String)} instead
     */
    @Deprecated
    public ICDefaultMessageStore(@NonNull Context context) {
        appContext = context;
        // Obtains the cache from the context alone, without an app id.
        store = MessageCache.getInstance(appContext);
    }

    /**
     * Scopes the cache to appId and may throw ICException, unlike the deprecated constructor.
     */
    public ICDefaultMessageStore(@NonNull Context context, @NonNull String appId) throws ICException {
        appContext = context;
        store = MessageCache.getInstanceFor(appContext, appId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMessage(ICMessage message) {
        return store.getDatabase().getMessageDao().saveMessage(message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMessages(ICMessage[] messages) {
        // An empty array is passed on as null, the same as a null array, so the DAO receives one
        // value for "nothing to save".
        List<ICMessage> messageList = null;
        if (messages != null && messages.length > 0) {
            // Arrays.asList returns a fixed-size list backed by the array rather than a copy.
            messageList = Arrays.asList(messages);
        }

        return store.getDatabase().getMessageDao().saveMessages(messageList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage loadMessage(String messageId) {
        return store.getDatabase().getMessageDao().loadMessage(messageId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage[] loadMessages(String threadId, Date since, int limit) {
        return toMessageArray(store.getDatabase().getMessageDao().loadMessages(threadId, since, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICMessage[] loadMessages(String threadId, Date since, Date until, int limit) {
        return toMessageArray(store.getDatabase().getMessageDao().loadMessages(threadId, since, until, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteMessage(String messageId) {
        return store.getDatabase().getMessageDao().deleteMessage(messageId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageCount(String threadId) {
        return store.getDatabase().getMessageDao().getMessageCount(threadId);
    }

    @Override
    public int getUnReadMessageCount(String threadId) {
        return store.getDatabase().getMessageDao().getUnReadMessageCount(threadId);
    }

    @Override
    public int getUnReadThreadCount() {
        return store.getDatabase().getMessageDao().getUnReadThreadCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveThread(ICThread thread) {
        return store.getDatabase().getThreadDao().saveThread(thread);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveThreads(ICThread[] threads) {
        List<ICThread> threadList = null;
        if (threads != null && threads.length > 0) {
            threadList = Arrays.asList(threads);
        }

        return store.getDatabase().getThreadDao().saveThreads(threadList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread loadThread(String threadId) {
        return store.getDatabase().getThreadDao().loadThread(threadId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadThreads(Date since, int limit) {
        return toThreadArray(store.getDatabase().getThreadDao().loadThreads(since, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadThreads(Date since, Date until, int limit) {
        return toThreadArray(store.getDatabase().getThreadDao().loadThreads(since, until, limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICThread[] loadUnreadThreads(int limit) {
        // Unread threads are queried through the message DAO, not the thread DAO.
        return toThreadArray(store.getDatabase().getMessageDao().loadUnreadThreads(limit));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteThread(String threadId) {
        return store.getDatabase().getThreadDao().deleteThread(threadId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getThreadCount() {
        return store.getDatabase().getThreadDao().getThreadCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteAll() {
        // && short-circuits, so messages are cleared only when clearThreads returned true. A false
        // from clearThreads leaves messages untouched and makes the result false.
        return store.getDatabase().getThreadDao().clearThreads() && store.getDatabase().getMessageDao().clearMessages();
    }

    /**
     * Null and empty lists both become null, matching the interface's "Null if nothing was
     * returned". Callers must check for null, not for a length of zero.
     */
    private static ICMessage[] toMessageArray(List<ICMessage> messageList) {
        return (messageList != null && messageList.size() > 0) ? messageList.toArray(new ICMessage[messageList.size()]) : null;
    }

    /**
     * Same rule as toMessageArray: an empty result is returned as null.
     */
    private static ICThread[] toThreadArray(List<ICThread> messageList) {
        return (messageList != null && messageList.size() > 0) ? messageList.toArray(new ICThread[messageList.size()]) : null;
    }
}
