/*
 * Every URL is the endpoint joined to a path; per-session paths start with sessions/ and the
 * encoded session id, and some calls add query parameters. Callers encode the parts that carry
 * values, while fixed path words go in as they are.
 */
package com.galbevel.connect.core.internal.crypto;

import android.net.Uri;

import com.galbevel.connect.core.internal.appinfo.EnvironmentResolver;

/**
 * The REST URLs of the SDK: the service's endpoint ({@link EnvironmentResolver#getEndpoint()}, which
 * {@link EnvironmentResolver#setEndpoint(String)} can point elsewhere) and a path per call, with its values encoded.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * Adds a slash only when neither side has one: endpoint base with path threads gives
     * base/threads, and base/ with threads gives the same.
     */
    public static String build(String path) {
        String endpoint = EnvironmentResolver.getEndpoint();
        return endpoint.endsWith("/") || path.startsWith("/") ? endpoint + path : endpoint + "/" + path;
    }

    /**
     * Only the session id is encoded here, and the other parts are appended as given, so each
     * caller encodes its own values; session id a b with part threads gives
     * sessions/a%20b/threads.
     */
    private static String session(String sessionId, String... parts) {
        StringBuilder path = new StringBuilder("sessions/").append(Uri.encode(sessionId));
        for (String part : parts) {
            path.append('/').append(part);
        }
        return build(path.toString());
    }

    /**
     * Pairs alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * String.valueOf turns numbers and booleans into text and a null value into null, and
     * appendQueryParameter encodes both; limit and 20 append ?limit=20.
     */
    private static String query(String url, Object... pairs) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.appendQueryParameter(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        return builder.build().toString();
    }

    public static String userDataUrl(String sessionId) {
        return session(sessionId, "userdata");
    }

    public static String profileUrl(String sessionId, String appKey) {
        return session(sessionId, "apps", Uri.encode(appKey), "profile");
    }

    public static String profileByIdUrl(String sessionId, String profileId) {
        return session(sessionId, "profiles", Uri.encode(profileId));
    }

    public static String profileByIdAsyncUrl(String sessionId, String profileId) {
        // Adds async=true to the profile URL.
        return query(profileByIdUrl(sessionId, profileId), "async", true);
    }

    public static String profileByKeyUrl(String sessionId, String key, String value) {
        // The key becomes the parameter name: key k and value v give profiles?k=v.
        return query(session(sessionId, "profiles"), key, value);
    }

    public static String updateProfileUrl(String sessionId) {
        return session(sessionId, "profile", "update");
    }

    public static String clearProfileUrl(String sessionId) {
        return session(sessionId, "profile", "clear");
    }

    public static String replaceProfileUrl(String sessionId) {
        return session(sessionId, "profile", "replace");
    }

    public static String resetProfileUrl(String sessionId) {
        return session(sessionId, "profile", "reset");
    }

    public static String profileDataUrl(String sessionId) {
        return session(sessionId, "profile");
    }

    public static String updateFromJsonUrl(String sessionId) {
        return session(sessionId, "profile", "json");
    }

    public static String setStatusUrl(String sessionId) {
        return session(sessionId, "messages", "status");
    }

    public static String publishUrl(String sessionId) {
        return session(sessionId, "messages");
    }

    public static String createThreadUrl(String sessionId) {
        return session(sessionId, "threads");
    }

    public static String threadUrl(String sessionId, String appKey, String threadId) {
        return session(sessionId, "apps", Uri.encode(appKey), "threads", Uri.encode(threadId));
    }

    public static String fetchThreadsUrl(String sessionId, String appKey, int limit) {
        return query(session(sessionId, "apps", Uri.encode(appKey), "threads"), "limit", limit);
    }

    public static String threadsSinceUrl(String sessionId, String appKey, String since, int limit) {
        // Built on the threads URL, so limit comes first, as in threads?limit=20&since=s.
        return query(fetchThreadsUrl(sessionId, appKey, limit), "since", since);
    }

    public static String messagesUrl(String sessionId, String appKey, String threadId, String before, int limit) {
        // Pages back through a thread: before and limit are appended in that order, giving
        // messages?before=b&limit=50 for b and 50.
        return query(session(sessionId, "apps", Uri.encode(appKey), "threads", Uri.encode(threadId), "messages"),
                "before", before, "limit", limit);
    }

    public static String messagesSinceUrl(String sessionId, String appKey, String threadId, String since) {
        return query(session(sessionId, "apps", Uri.encode(appKey), "threads", Uri.encode(threadId), "messages"),
                "since", since);
    }

    public static String fetchTopicsUrl(String sessionId, String appKey, int limit) {
        return query(session(sessionId, "apps", Uri.encode(appKey), "topics"), "limit", limit);
    }

    /**
     * The path is sessions/id/topics/topic/subscription, with no app key in it.
     */
    public static String subscribeTopicUrl(String sessionId, String topic) {
        return session(sessionId, "topics", Uri.encode(topic), "subscription");
    }

    public static String unsubscribeTopicUrl(String sessionId, String appKey, String topic) {
        return session(sessionId, "apps", Uri.encode(appKey), "topics", Uri.encode(topic), "subscription");
    }
}
