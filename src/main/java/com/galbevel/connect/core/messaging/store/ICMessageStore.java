package com.galbevel.connect.core.messaging.store;

import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;

import java.util.Date;

/**
 * Storage contract for messages and threads. Single loads return null when nothing is found, and
 * batch loads return null rather than an empty array. Every write and delete reports its outcome
 * as a boolean. A limit caps how many items a load returns, and the since/until overloads load one
 * page from a date range.
 */
public interface ICMessageStore {
    /**
     * Save a single message into the store.
     *
     * @param message The message to save.
     * @return True if the save was successful.
     */
    boolean saveMessage(ICMessage message);

    /**
     * Save multiple messages into the store
     *
     * @param messages The messages to save.
     * @return True if the save was successful.
     */
    boolean saveMessages(ICMessage[] messages);

    /**
     * Load a single message based on the messageId.
     *
     * @param messageId The id of message to be loaded.
     * @return The loaded message. Null if not found.
     */
    ICMessage loadMessage(String messageId);

    /**
     * Load multiple messages from store
     *
     * @param threadId The id of thread which the messages belong.
     * @param since    The start of the date range.
     * @param limit    The max number of messages to return.
     * @return {@link ICMessage} array. Null if nothing was returned
     */
    ICMessage[] loadMessages(String threadId, Date since, int limit);

    /**
     * Load multiple messages from store
     *
     * @param threadId The id of thread which the messages belong.
     * @param since    The start of the date range.
     * @param until    The end of the date range.
     * @param limit    The max number of messages to return.
     * @return {@link ICMessage} array. Null if nothing was returned
     */
    ICMessage[] loadMessages(String threadId, Date since, Date until, int limit);

    /**
     * Delete a single message from store.
     *
     * @param messageId The id of message to delete.
     * @return True if the delete was successful.
     */
    boolean deleteMessage(String messageId);

    /**
     * Get the total number of messages in a thread.
     *
     * @param threadId the id of the thread.
     * @return The count.
     */
    int getMessageCount(String threadId);

    /**
     * Get the total number of unread messages
     *
     * @param threadId the id of the thread.
     * @return the count
     */
    int getUnReadMessageCount(String threadId);


    /**
     * Get the total number of unread threads
     *
     * @return the count
     */
    int getUnReadThreadCount();

    /**
     * Save a single thread to store.
     *
     * @param thread The thread to save.
     * @return True if the save was successful.
     */
    boolean saveThread(ICThread thread);

    /**
     * Save multiple threads into the store.
     *
     * @param threads The threads to save.
     * @return True if the save was successful.
     */
    boolean saveThreads(ICThread[] threads);

    /**
     * Load a single thread from the store.
     *
     * @param threadId The thread id to locate in the store.
     * @return The thread if it was found or null if not.
     */
    ICThread loadThread(String threadId);

    /**
     * Load the most recent threads from the store.
     *
     * @param since The start of the date range.
     * @param limit The max number of threads to return.
     * @return {@link ICThread} array. Null if nothing was returned
     */
    ICThread[] loadThreads(Date since, int limit);

    /**
     * Load paged result from a given date range.
     *
     * @param since The start of the date range.
     * @param until The end of the date range.
     * @param limit The max number of threads to return for this given dates.
     * @return {@link ICThread} array. Null if nothing was returned
     */
    ICThread[] loadThreads(Date since, Date until, int limit);

    /**
     * Load unread threads from the store.
     *
     * @param limit The max number of threads to load.
     * @return {@link ICThread} array. Null if nothing was returned
     */
    ICThread[] loadUnreadThreads(int limit);

    /**
     * Delete a single thread from the store.
     *
     * @param threadId The thread id to delete.
     * @return True if the delete was successful.
     */
    boolean deleteThread(String threadId);

    /**
     * @return the total number of threads in the store.
     */
    int getThreadCount();

    /**
     * Delete all store data.
     *
     * @return True if the delete was successful.
     */
    boolean deleteAll();
}
