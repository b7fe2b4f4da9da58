/*
 * Sends the app's profile, message-status, thread, topic and message requests to the server and
 * turns each reply into a call on the caller's callback. Most public methods first check that the
 * device is registered. They then build a URL from the stored session id, usually with the app
 * key, and a JSON payload from MessageJsonBuilder, failing locally when that payload has no names.
 * After that they hand the request to the RequestManager singleton with a listener. Listeners
 * classify the reply with isErrorBody and build the error with toException, which also sets the
 * sync flag and notifies the shared static token-listener list on token errors. Fixed key and
 * message strings come from decryptString, which reads ranges of one static char table.
 */
package com.galbevel.connect.core.internal.rest;

import android.os.Bundle;
import android.text.TextUtils;

import com.bundle.json.JsonBundleConverter;
import com.galbevel.connect.core.callbacks.ICRegistrationCallback;
import com.d.c.CharTeaDecipher;
import com.galbevel.connect.core.IMIconnect;
import com.galbevel.connect.core.callbacks.ICCreateThreadCallback;
import com.galbevel.connect.core.callbacks.ICFetchMessagesCallback;
import com.galbevel.connect.core.callbacks.ICFetchThreadsCallback;
import com.galbevel.connect.core.callbacks.ICFetchTopicsCallback;
import com.galbevel.connect.core.callbacks.ICSecurityTokenExceptionListener;
import com.galbevel.connect.core.callbacks.ICSubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUnsubscribeTopicCallback;
import com.galbevel.connect.core.callbacks.ICUpdateProfileDataCallback;
import com.galbevel.connect.core.callbacks.ICUpdateThreadCallback;
import com.galbevel.connect.core.enums.ICErrorCode;
import com.galbevel.connect.core.exception.ICException;
import com.galbevel.connect.core.exception.ICRestException;
import com.galbevel.connect.core.internal.callbacks.PublishMessageCallback;
import com.galbevel.connect.core.internal.callbacks.SetMessageStatusCallback;
import com.galbevel.connect.core.internal.crypto.CipherHelper;
import com.galbevel.connect.core.internal.crypto.ConnectPreferenceKeys;
import com.galbevel.connect.core.internal.crypto.DateUtils;
import com.galbevel.connect.core.internal.crypto.UrlBuilder;
import com.galbevel.connect.core.internal.status.MessageStatusAction;
import com.galbevel.connect.core.internal.cache.FileLogger;
import com.galbevel.connect.core.internal.cache.log.LogCategory;
import com.galbevel.connect.core.internal.profile.ProfileUpdater;
import com.galbevel.connect.core.messaging.ICMessage;
import com.galbevel.connect.core.messaging.ICThread;
import com.galbevel.connect.core.messaging.ICTopic;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so the only state shared between calls is the listener list, decodeSeed
 * and decodeKey.
 */
public final class MessagingApi
{
    /**
     * Read by toException on token errors and changed only through
     * add/removeSecurityTokenListener. It is a plain ArrayList with no locking. A null entry can
     * be added, which is why the notify loop skips nulls.
     */
    static List<ICSecurityTokenExceptionListener> securityTokenListeners = new ArrayList<>();

    /**
     * Returns a new object only when the cipher policy is on and useEncryption is true; otherwise
     * the argument comes back unchanged. Every caller passes CipherHelper.isPolicyEnabled() as the
     * flag, so both checks read the same policy. Any exception from decrypting or parsing is
     * printed and the original response is returned, so a caller cannot tell a failed decrypt from
     * an unencrypted reply.
     */
    static JSONObject decodeResponse( JSONObject responseJson, boolean useEncryption )
    {
        try
        {
            if ( CipherHelper.isPolicyEnabled() )
            {
                if ( useEncryption )
                {
                    // One string field of the reply holds the encrypted content. Its decrypted
                    // text is parsed and replaces the whole response object, so fields outside
                    // that string are dropped.
                    String content = CipherHelper.decrypt( responseJson.optString( decryptString( 273, '\u9312', 9 ).intern() ) );
                    return new JSONObject( content );
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return responseJson;
    }

    /**
     * A body counts as an error only when it is non-null, lacks the first key, and has neither
     * integer field equal to 0. A missing or non-numeric field reads as -1. For example, {} is an
     * error (no key, -1 and -1). A body with either field equal to 0 is not an error, and neither
     * is one with the first key present. A null payload is never an error, so callers go on to
     * their success branch with it.
     */
    static boolean isErrorBody( JSONObject payload )
    {
        return payload != null
                && !payload.has( decryptString( 258, '\0', 5 ).intern() )
                && payload.optInt( decryptString( 263, '\0', 4 ).intern(), -1 ) != 0
                && payload.optInt( decryptString( 267, '\0', 6 ).intern(), -1 ) != 0;
    }

    /**
     * Reads the same field toException maps to an ICErrorCode, giving -1 when it is absent or not
     * a number.
     */
    static int getErrorCode( JSONObject payload )
    {
        return payload.optInt( decryptString( 263, '\0', 4 ).intern(), -1 );
    }

    /**
     * Builds the exception for an error body. The three token codes give a plain ICException with
     * a fixed message and have side effects: they set the sync flag and notify every registered
     * token listener. Every other code gives an ICRestException carrying the raw integer. Because
     * the side effects run on each call, callers such as getProfile invoke this only for them and
     * discard the result.
     */
    static ICException toException( JSONObject payload )
    {
        int codeValue = payload.optInt( decryptString( 263, '\0', 4 ).intern(), -1 );
        ICErrorCode code = ICErrorCode.fromInt( codeValue );

        if ( code == ICErrorCode.TokenExpired
                || code == ICErrorCode.TokenInvalid
                || code == ICErrorCode.TokenRequired )
        {
            code = ICErrorCode.fromInt( codeValue );
            ICException exception;

            switch ( code )
            {
                // Each token code has its own fixed message, and the exception's code is the one
                // read from the body.
                case TokenInvalid:
                    exception = new ICException( code, decryptString( 306, '\udc3c', 40 ).intern() );
                    break;
                case TokenRequired:
                    exception = new ICException( code, decryptString( 346, '\0', 26 ).intern() );
                    break;
                case TokenExpired:
                    exception = new ICException( code, decryptString( 372, '\u85c6', 21 ).intern() );
                    break;
                default:
                    exception = null;
                    break;
            }

            // The flag is set before any listener runs, so listeners already see sync enabled.
            ConnectPreferenceKeys.setSyncEnabled( true );

            // Listeners run synchronously on the thread that delivers the response, in the order
            // they were added, and all receive the same exception instance. A listener that adds
            // or removes listeners inside onException would make the for-each iterator throw
            // ConcurrentModificationException.
            if ( securityTokenListeners.size() > 0 )
            {
                for ( ICSecurityTokenExceptionListener tokenExceptionListener : securityTokenListeners )
                {
                    if ( tokenExceptionListener == null )
                    {
                        continue;
                    }
                    tokenExceptionListener.onException( exception );
                }
            }

            return exception;
        }

        // The null fallback makes a missing message field detectable. The second lookup uses the
        // same key that setMessageStatus writes the status value under, and a fixed default
        // message applies when both fields are absent.
        String errorMessage = payload.optString( decryptString( 282, '\0', 11 ).intern(), null );
        if ( errorMessage == null )
        {
            errorMessage = payload.optString( decryptString( 64, '\u912c', 6 ).intern(),
                    decryptString( 293, '\ufa43', 13 ).intern() );
        }

        // codeValue is passed as read, so an unknown code or the -1 for a missing field still
        // reaches the caller.
        return new ICRestException( codeValue, errorMessage );
    }

    /**
     * Sends the given user data payload.
     */
    public static void postUserData( JSONObject payload, final ProfileUpdater.Callback2 callback )
    {
        // No registration check is made here. The payload is sent as given, and
        // ResultCallbackResponseListener is left to translate the reply for callback.
        String url = UrlBuilder.userDataUrl( ConnectPreferenceKeys.getSessionId() );
        RequestManager.getInstance().put( url, payload, new ResultCallbackResponseListener( callback ) );
    }

    /**
     * Asynchronously retrieves user profile by the profile id.
     *
     * @param profileId profile ID to fetch data for
     * @param listener  response listener that will be notified when response comes
     */
    public static void getProfileById( String profileId, ResponseListener<JSONObject> listener )
    {
        // No registration check or error classification: the listener receives the raw reply or
        // network error from RequestManager.
        String url = UrlBuilder.profileByIdUrl( ConnectPreferenceKeys.getSessionId(), profileId );
        RequestManager.getInstance().get( url, listener );
    }

    /**
     * Asynchronously retrieves user profile by the key-value pair.
     *
     * @param key      key to fetch data by
     * @param value    value to fetch data by
     * @param listener response listener that will be notified when response comes
     */
    public static void getProfileByKey( String key, String value, ResponseListener<JSONObject> listener )
    {
        // Key and value go into the URL through UrlBuilder; like getProfileById, the raw reply is
        // passed straight to listener.
        String url = UrlBuilder.profileByKeyUrl( ConnectPreferenceKeys.getSessionId(), key, value );
        RequestManager.getInstance().get( url, listener );
    }

    /**
     * Sets a value in the user profile.
     *
     * @param data     data to set in the profile
     * @param callback notified on complete
     */
    public static void updateProfileData( String data, final ICUpdateProfileDataCallback callback )
    {
        // On this early return callback is used without a null check, so it must be non-null
        // whenever the device may be unregistered. The same holds for the empty-payload return
        // below and for every profile method that follows this pattern.
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.updateProfileUrl( ConnectPreferenceKeys.getSessionId() );
        // The builder combines the caller's data with the stored device id. An empty JSONObject
        // has no names, so names() returning null means the builder produced nothing to send, and
        // the request is refused locally with InvalidParameterValue.
        JSONObject payload = MessageJsonBuilder.buildKeyValueJson( data, ConnectPreferenceKeys.getDeviceId() );

        if ( payload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }
        // The original data string goes to UpdateProfileResponseListener rather than the built
        // payload, so that listener works from the caller's input.
        RequestManager.getInstance().put( url, payload, new UpdateProfileResponseListener( data, callback ) );
    }

    /**
     * @param callback notified on complete
     */
    public static void clearProfileData( final ICUpdateProfileDataCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.clearProfileUrl( ConnectPreferenceKeys.getSessionId() );
        // The payload carries only the stored device id, so the empty-payload branch below is
        // taken only when the builder returns no fields for it.
        JSONObject payload = MessageJsonBuilder.buildValueJson( ConnectPreferenceKeys.getDeviceId() );

        if ( payload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }
        // Every outcome hands the callback a fresh empty Bundle; only the error argument tells
        // success from failure. Here the callback may be null, unlike on the early returns above.
        RequestManager.getInstance().put( url, payload, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                ICException error = null;
                Bundle profileBundle = new Bundle();

                if ( isErrorBody( response ) )
                {
                    error = toException( response );
                }

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                Bundle profileBundle = new Bundle();

                if ( callback != null )
                {
                    // The network failure is wrapped in ICRestException, so callers receive one
                    // exception base type for both body and transport errors.
                    callback.onUpdateComplete( profileBundle, new ICRestException( error ) );
                }
            }
        } );
    }

    /**
     * Replaces an existing value in the user profile.
     *
     * @param data     data to set in the profile
     * @param callback notified on complete
     */
    public static void replaceProfileData( String data, final ICUpdateProfileDataCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.replaceProfileUrl( ConnectPreferenceKeys.getSessionId() );
        // Same flow as updateProfileData but with the key-attribute builder and the replace URL,
        // and the reply is handled inline with an always-empty Bundle.
        JSONObject payload = MessageJsonBuilder.buildKeyAttributeJson( data, ConnectPreferenceKeys.getDeviceId() );

        if ( payload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }
        RequestManager.getInstance().put( url, payload, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                ICException error = null;
                Bundle profileBundle = new Bundle();

                if ( isErrorBody( response ) )
                {
                    error = toException( response );
                }

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                Bundle profileBundle = new Bundle();

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, new ICRestException( error ) );
                }
            }
        } );
    }

    /**
     * @param callback notified on complete
     */
    public static void resetProfileData( final ICUpdateProfileDataCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        // Same as clearProfileData except for the URL; unregister relies on this method and on its
        // empty result Bundle.
        String url = UrlBuilder.resetProfileUrl( ConnectPreferenceKeys.getSessionId() );
        JSONObject payload = MessageJsonBuilder.buildValueJson( ConnectPreferenceKeys.getDeviceId() );

        if ( payload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }
        RequestManager.getInstance().put( url, payload, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                ICException error = null;
                Bundle profileBundle = new Bundle();

                if ( isErrorBody( response ) )
                {
                    error = toException( response );
                }

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                Bundle profileBundle = new Bundle();

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, new ICRestException( error ) );
                }
            }
        } );
    }

    /**
     * Requests the data of the user profile.
     *
     * @param callback notified on complete
     */
    public static void getProfileData( final ICUpdateProfileDataCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        // Although this only requests data, it is sent as a PUT carrying the device id payload
        // built on the next line.
        String url = UrlBuilder.profileDataUrl( ConnectPreferenceKeys.getSessionId() );
        JSONObject payload = MessageJsonBuilder.buildValueJson( ConnectPreferenceKeys.getDeviceId() );

        if ( payload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        // Besides reporting to the callback, this handler stores values from a successful reply in
        // preferences and on RequestManager, so a later request depends on this one having
        // completed without error.
        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            // Mixed into every character by decodeString below; changing it changes every key this
            // handler reads.
            private static final long DECODE_SEED = 321081726991974245L;

            @Override
            public void onResponse( JSONObject response )
            {
                ICException error = null;
                Bundle profileBundle = new Bundle();

                if ( isErrorBody( response ) )
                {
                    error = toException( response );
                }

                // The whole reply is converted even when an error was found, but the converted
                // Bundle is only read on the success path.
                Bundle responseBundle = JsonBundleConverter.toBundle( response );

                // Preferences are written only when isErrorBody found no error. A null response
                // counts as no error and would fail at the optString calls below.
                if ( error == null )
                {
                    // Only one field is copied into the Bundle the caller receives; getString's ""
                    // default means a missing field still yields an entry.
                    profileBundle.putString( decodeString( "" ).intern(),
                            responseBundle.getString( decodeString( "" ).intern(), "" ) );
                    // The same string becomes both the stored locale and the RequestManager API
                    // key; see setLocaleAndApiKey.
                    setLocaleAndApiKey( response.optString( decodeString( "" ).intern() ) );
                    storeUserId( response.optString( decodeString( "" ).intern() ) );
                    ConnectPreferenceKeys.setTimeZone( response.optString( decodeString( "" ).intern() ) );
                }

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                Bundle profileBundle = new Bundle();

                if ( callback != null )
                {
                    callback.onUpdateComplete( profileBundle, new ICRestException( error ) );
                }
            }

            // Decodes an obfuscated string constant; the first char is the key.
            private String decodeString( String cyphertext )
            {
                char[] chars = cyphertext.toCharArray();
                // The first character is consumed as the key, so the result is one character
                // shorter than the input, and the input needs at least one character.
                char key = chars[0];
                char[] plaintext = new char[chars.length - 1];
                for ( int i = 1; i < chars.length; i++ )
                {
                    // i * key is computed as an int and then widened when XORed with the long
                    // seed. The cast keeps the low 16 bits, so for position 2 the output is
                    // chars[2] XOR (2*key) XOR the seed's low 16 bits.
                    plaintext[i - 1] = (char) ( chars[i] ^ i * key ^ DECODE_SEED );
                }
                return new String( plaintext );
            }
        };

        RequestManager.getInstance().put( url, payload, handler );
    }

    /**
     * Writes one value to two places, the stored locale and RequestManager's API key, so both
     * always hold the same string after this call.
     */
    static void setLocaleAndApiKey( String key )
    {
        ConnectPreferenceKeys.setLocale( key );
        RequestManager.getInstance().setApiKey( key );
    }

    static void storeUserId( String value )
    {
        ConnectPreferenceKeys.setUserId( value );
    }

    /**
     * Builds a message status payload for the given message ids and sends it.
     */
    public static void setMessageStatus( MessageStatusAction status, String[] messageIds, JSONObject extras,
            SetMessageStatusCallback callback )
    {
        JSONObject payload = new JSONObject();
        try
        {
            String deviceId = ConnectPreferenceKeys.getDeviceId();
            // Two or more ids go out as an array under one key; exactly one id goes out as a plain
            // string under another. For example, {"a","b"} produces an array of two and {"a"}
            // produces the string "a".
            if ( messageIds.length > 1 )
            {
                JSONArray ids = new JSONArray();
                for ( int i = 0; i < messageIds.length; i++ )
                {
                    ids.put( messageIds[i] );
                }
                payload.put( decryptString( 57, '\0', 4 ).intern(), ids );
            }
            else
            {
                payload.put( decryptString( 61, '\u5333', 3 ).intern(), messageIds[0] );
            }
            payload.put( decryptString( 64, '\u912c', 6 ).intern(), status.getValue() );
            payload.put( decryptString( 70, '\u62bd', 8 ).intern(), deviceId );
            // The extras key is written only for non-null extras, so the server sees no such key
            // rather than a null.
            if ( extras != null )
            {
                payload.put( decryptString( 78, '\uc542', 11 ).intern(), extras );
            }
        }
        catch ( JSONException e )
        {
            e.printStackTrace();
        }
        sendMessageStatus( payload, callback );
    }

    /**
     * Every outcome reports the caller's unencrypted payload, never the encrypted copy, so callers
     * can match a result to what they sent.
     */
    public static void sendMessageStatus( final JSONObject payload, final SetMessageStatusCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            ICException error = new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() );
            if ( callback != null )
            {
                callback.onSetMessageStatusComplete( payload, error );
            }
            return;
        }
        // The plain payload is logged before encryption, so the log shows the readable status
        // request.
        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(),
                    decryptString( 100, '\ub140', 20 ).intern() + payload.toString() );
        }
        String url = UrlBuilder.setStatusUrl( ConnectPreferenceKeys.getSessionId() );
        JSONObject encryptedPayload = MessageJsonBuilder.encryptPayload( payload );

        // An empty result from encryptPayload is refused locally with its own
        // InvalidParameterValue message, and no request is made.
        if ( encryptedPayload.names() == null )
        {
            ICException error = new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 120, '\u9c78', 54 ).intern() );
            if ( callback != null )
            {
                callback.onSetMessageStatusComplete( payload, error );
            }
            return;
        }

        RequestManager.getInstance().put( url, encryptedPayload, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( callback != null )
                {
                    // The error is built only when a callback exists, so with a null callback
                    // toException's side effects (sync flag, token listeners) do not run for this
                    // request.
                    ICException error = isErrorBody( response ) ? toException( response ) : null;
                    setMessageStatusCallback( callback, payload, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                if ( callback != null )
                {
                    setMessageStatusCallback( callback, payload, new ICRestException( error ) );
                }
            }
        } );
    }

    /**
     * Sets user profile fields using JSON payload.
     *
     * @param payload  json with the fields to set in the user profile
     * @param callback notified on complete
     */
    public static void updateProfileFromJson( JSONObject payload, final ICUpdateProfileDataCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.updateFromJsonUrl( ConnectPreferenceKeys.getSessionId() );
        JSONObject encryptedPayload = MessageJsonBuilder.encryptPayload( payload );

        if ( encryptedPayload.names() == null )
        {
            Bundle profileBundle = new Bundle();
            callback.onUpdateComplete( profileBundle, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        RequestManager.getInstance().put( url, encryptedPayload, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( callback != null )
                {
                    ICException error = null;
                    if ( isErrorBody( response ) )
                    {
                        error = toException( response );
                    }

                    // The whole reply becomes the Bundle, including on an error body, so the
                    // callback gets the server's error fields alongside the exception.
                    Bundle profileBundle = JsonBundleConverter.toBundle( response );
                    callback.onUpdateComplete( profileBundle, error );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                if ( callback != null )
                {
                    // On a network error the Bundle is null, not empty as in the other profile
                    // methods, so callbacks shared with those methods must handle both.
                    callback.onUpdateComplete( null, new ICRestException( error ) );
                }
            }
        } );
    }


    /**
     * Creates a new thread for the user.
     *
     * @param thread   thread info to create
     * @param callback reported on complete
     */
    public static void createThread( final ICThread thread, final ICCreateThreadCallback callback )
    {
        // callback must be non-null here and on the empty-payload return below, since neither path
        // checks it.
        if ( !IMIconnect.isRegistered() )
        {
            callback.onCreateThreadComplete( null,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        final String url = UrlBuilder.createThreadUrl( ConnectPreferenceKeys.getSessionId() );
        final JSONObject payload = MessageJsonBuilder.toThreadJson( thread );

        if ( payload.names() == null )
        {
            callback.onCreateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        // The request payload goes to the listener too, so the callback can be built from what was
        // sent as well as from the reply.
        ResponseListener<JSONObject> handler = new CreateThreadResponseListener( callback, payload );
        RequestManager.getInstance().put( url, payload, handler );
    }

    /**
     * Updates a thread.
     *
     * @param thread   thread to update
     * @param callback reported on update complete
     */
    public static void updateThread( final ICThread thread, final ICUpdateThreadCallback callback )
    {
        // Sends thread data with a POST to a URL built from the session id, app key and thread id.
        // thread must be non-null, and callback must be non-null on the early returns.
        if ( !IMIconnect.isRegistered() )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String sessionId = ConnectPreferenceKeys.getSessionId();
        String appId = ConnectPreferenceKeys.getAppKey();
        String threadId = thread.getId();

        // TextUtils.isEmpty rejects both null and "", so no request is made for a thread without
        // an id.
        if ( TextUtils.isEmpty( threadId ) )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 221, '\u6240', 25 ).intern() ) );
            return;
        }

        String url = UrlBuilder.threadUrl( sessionId, appId, threadId );
        JSONObject payload = MessageJsonBuilder.buildThreadJson( thread );

        if ( payload.names() == null )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        // The reply body is not parsed. On success the callback gets back the thread object passed
        // in, on an error body it gets null, and on a network error a fresh empty ICThread, so
        // callbacks cannot rely on null meaning failure.
        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( isErrorBody( response ) )
                {
                    ICException error = toException( response );
                    setThreadCallback( null, callback, error );
                }
                else
                {
                    setThreadCallback( thread, callback, null );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                setThreadCallback( new ICThread(), callback, new ICRestException( error ) );
            }
        };

        RequestManager.getInstance().post( url, payload, handler );
    }

    /**
     * Same checks, URL and reply handling as updateThread, but the payload is a fixed
     * active-status JSON that carries none of the thread's fields; only the thread's id is used,
     * in the URL.
     */
    public static void sendThreadUpdate( final ICThread thread, final ICUpdateThreadCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String sessionId = ConnectPreferenceKeys.getSessionId();
        String appId = ConnectPreferenceKeys.getAppKey();
        String threadId = thread.getId();

        if ( TextUtils.isEmpty( threadId ) )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 221, '\u6240', 25 ).intern() ) );
            return;
        }

        String url = UrlBuilder.threadUrl( sessionId, appId, threadId );
        JSONObject payload = MessageJsonBuilder.buildActiveStatusJson();

        if ( payload.names() == null )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( isErrorBody( response ) )
                {
                    ICException error = toException( response );
                    setThreadCallback( null, callback, error );
                }
                else
                {
                    setThreadCallback( thread, callback, null );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                setThreadCallback( new ICThread(), callback, new ICRestException( error ) );
            }
        };

        RequestManager.getInstance().post( url, payload, handler );
    }

    /**
     * Identical to sendThreadUpdate except that the fixed payload is the closed-status JSON.
     */
    public static void patchThread( final ICThread thread, final ICUpdateThreadCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String sessionId = ConnectPreferenceKeys.getSessionId();
        String appId = ConnectPreferenceKeys.getAppKey();
        String threadId = thread.getId();

        if ( TextUtils.isEmpty( threadId ) )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 221, '\u6240', 25 ).intern() ) );
            return;
        }

        String url = UrlBuilder.threadUrl( sessionId, appId, threadId );
        JSONObject payload = MessageJsonBuilder.buildClosedStatusJson();

        if ( payload.names() == null )
        {
            callback.onUpdateThreadComplete( null,
                    new ICException( ICErrorCode.InvalidParameterValue, decryptString( 34, '\uaadb', 23 ).intern() ) );
            return;
        }

        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( isErrorBody( response ) )
                {
                    ICException error = toException( response );
                    setThreadCallback( null, callback, error );
                }
                else
                {
                    setThreadCallback( thread, callback, null );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                setThreadCallback( new ICThread(), callback, new ICRestException( error ) );
            }
        };

        RequestManager.getInstance().post( url, payload, handler );
    }

    /**
     * Retrieves existing threads.
     *
     * @param limit    max number of threads to retrieve
     * @param callback reported on complete
     */
    public static void fetchThreads( final int limit, final ICFetchThreadsCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onFetchThreadsComplete( null, false,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.fetchThreadsUrl( ConnectPreferenceKeys.getSessionId(), ConnectPreferenceKeys.getAppKey(), limit );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(), url );
        }

        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            private static final int CHAR_OFFSET = 63;
            private final char[] charTable = {};

            @Override
            public void onResponse( JSONObject response )
            {
                // With no callback the reply is ignored entirely, so decodeResponse and
                // toException's side effects are skipped.
                if ( callback == null )
                {
                    return;
                }
                JSONObject responseJson = decodeResponse( response, CipherHelper.isPolicyEnabled() );

                if ( isErrorBody( responseJson ) )
                {
                    ICException error = toException( responseJson );
                    if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                    {
                        FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern() + limit, error );
                    }
                    setFetchThreadsCallback( null, false, callback, error );
                }
                else
                {
                    // from and count default to 0 when absent, which makes hasMoreData false.
                    int from = responseJson.optInt( decodeString( "" ).intern(), 0 );
                    int count = responseJson.optInt( decodeString( "" ).intern(), 0 );
                    JSONArray rows = responseJson.optJSONArray( decodeString( "" ).intern() );
                    ICThread[] threads = null;

                    // A missing rows array leaves threads null, while an empty one gives a
                    // zero-length array. Entries that are not JSON objects are skipped, so the
                    // array can be shorter than the server's row list.
                    if ( rows != null )
                    {
                        int len = rows.length();
                        List<ICThread> threadsList = new ArrayList<>();
                        for ( int i = 0; i < len; i++ )
                        {
                            JSONObject row = rows.optJSONObject( i );
                            if ( row != null )
                            {
                                threadsList.add( ICThread.fromJSON( row ) );
                            }
                        }

                        threads = threadsList.toArray( new ICThread[threadsList.size()] );
                    }

                    // More pages exist when the total count exceeds the end of this page. For
                    // example, from 0, limit 20 and count 45 gives 45 > 20, true; from 40, limit
                    // 20 and count 45 gives 45 > 60, false. limit + from can overflow int for very
                    // large values.
                    boolean hasMoreData = count > limit + from;

                    if ( FileLogger.isLoggable( LogCategory.INFO ) )
                    {
                        FileLogger.log( LogCategory.INFO, decodeString( "" ).intern(), decodeString( "" ).intern()
                                + limit + decodeString( "" ).intern() + hasMoreData + decodeString( "" ).intern()
                                + ( threads != null ? threads : decodeString( "" ).intern() ) );
                    }

                    setFetchThreadsCallback( threads, hasMoreData, callback, null );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                ICRestException exception = new ICRestException( error );
                if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                {
                    FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern() + limit, exception );
                }
                // Transport failures report null threads and hasMoreData false, like body errors,
                // so callers tell the cases apart only by the exception type.
                setFetchThreadsCallback( null, false, callback, exception );
            }

            // Decodes an obfuscated string constant through a lookup table, reading the bytes in reverse.
            private String decodeString( String cyphertext )
            {
                byte[] bytes;
                try
                {
                    bytes = cyphertext.getBytes( "" );
                }
                catch ( UnsupportedEncodingException e )
                {
                    // The checked encoding exception becomes an unchecked one, so a failed lookup
                    // surfaces as an IllegalStateException from whichever listener method was
                    // decoding.
                    throw new IllegalStateException( e );
                }
                int length = bytes.length;
                char[] plaintext = new char[length];
                for ( int i = 0; i < length; i++ )
                {
                    // Output position i takes the byte at position length-1-i, so the text is
                    // produced in reverse. The signed byte plus 127 indexes charTable, and
                    // CHAR_OFFSET is subtracted from the entry found.
                    plaintext[i] = (char) ( charTable[bytes[length - 1 - i] + 127] - CHAR_OFFSET );
                }
                return new String( plaintext );
            }
        };

        RequestManager.getInstance().get( url, handler );
    }

    /**
     * Retrieves existing threads since the given timestamp.
     *
     * @param when     timestamp to paginate threads by
     * @param limit    max number of threads to retrieve
     * @param callback reported on complete
     */
    public static void fetchThreadsSince( Date when, final int limit, final ICFetchThreadsCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onFetchThreadsComplete( null, false,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String url = UrlBuilder.threadsSinceUrl( ConnectPreferenceKeys.getSessionId(), ConnectPreferenceKeys.getAppKey(),
                DateUtils.formatDate( when ), limit );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(), url );
        }

        ResponseListener<JSONObject> handler = new ResponseListener<JSONObject>()
        {
            private static final long DECODE_SEED = -8652415123941636110L;

            @Override
            public void onResponse( JSONObject response )
            {
                if ( callback == null )
                {
                    return;
                }
                JSONObject responseJson = decodeResponse( response, CipherHelper.isPolicyEnabled() );

                if ( isErrorBody( responseJson ) )
                {
                    ICException error = toException( responseJson );
                    if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                    {
                        FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern() + limit, error );
                    }
                    setFetchThreadsCallback( null, false, callback, error );
                }
                else
                {
                    int from = responseJson.optInt( decodeString( "" ).intern(), 0 );
                    int count = responseJson.optInt( decodeString( "" ).intern(), 0 );
                    JSONArray rows = responseJson.optJSONArray( decodeString( "" ).intern() );
                    ICThread[] threads = null;

                    if ( rows != null )
                    {
                        int len = rows.length();
                        List<ICThread> threadsList = new ArrayList<>();
                        for ( int i = 0; i < len; i++ )
                        {
                            JSONObject row = rows.optJSONObject( i );
                            if ( row != null )
                            {
                                threadsList.add( ICThread.fromJSON( row ) );
                            }
                        }

                        threads = threadsList.toArray( new ICThread[threadsList.size()] );
                    }

                    // Unlike fetchThreads, limit is not added here: more data is reported whenever
                    // count exceeds from. For example, from 20 and count 35 gives true even if
                    // this page already held the last 15 threads.
                    boolean hasMoreData = count > from;

                    if ( FileLogger.isLoggable( LogCategory.INFO ) )
                    {
                        FileLogger.log( LogCategory.INFO, decodeString( "" ).intern(), decodeString( "" ).intern()
                                + limit + decodeString( "" ).intern() + hasMoreData + decodeString( "" ).intern()
                                + ( threads != null ? threads : decodeString( "" ).intern() ) );
                    }

                    setFetchThreadsCallback( threads, hasMoreData, callback, null );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                ICRestException exception = new ICRestException( error );
                if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                {
                    FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern() + limit, exception );
                }
                setFetchThreadsCallback( null, false, callback, exception );
            }

            // Decodes an obfuscated string constant; the first char is the key.
            private String decodeString( String cyphertext )
            {
                // Same scheme as the getProfileData handler's decoder, but with its own seed, so
                // the two cannot share encoded input.
                char[] chars = cyphertext.toCharArray();
                char key = chars[0];
                char[] plaintext = new char[chars.length - 1];
                for ( int i = 1; i < chars.length; i++ )
                {
                    plaintext[i - 1] = (char) ( chars[i] ^ i * key ^ DECODE_SEED );
                }
                return new String( plaintext );
            }
        };

        RequestManager.getInstance().get( url, handler );
    }

    /**
     * Handles "fetch topics" API response.
     */
    private static class FetchTopicsHandler implements ResponseListener<JSONObject>
    {
        /**
         * The four chars form the key passed to CharTeaDecipher.decryptBlock for every two-char
         * block in decodeString.
         */
        private static final char CIPHER_KEY_1 = '\u1ba6';
        private static final char CIPHER_KEY_2 = '\ufe94';
        private static final char CIPHER_KEY_3 = '\u4346';
        private static final char CIPHER_KEY_4 = '\ue7ec';

        private ICFetchTopicsCallback callback;
        private int limit;

        FetchTopicsHandler( int limit, ICFetchTopicsCallback callback )
        {
            this.limit = limit;
            this.callback = callback;
        }

        @Override
        public void onResponse( JSONObject response )
        {
            if ( callback == null )
            {
                return;
            }
            // The null check above already ran, so this branch calls the callback directly while
            // onResponseError goes through the null-safe helper; both behave the same here.
            if ( isErrorBody( response ) )
            {
                ICException error = toException( response );
                if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                {
                    FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern()
                            + limit, error );
                }
                callback.onFetchTopicsComplete( null, false, error );
            }
            else
            {
                int from = response.optInt( decodeString( "" ).intern(), 0 );
                int count = response.optInt( decodeString( "" ).intern(), 0 );

                JSONArray rows = response.optJSONArray( decodeString( "" ).intern() );
                ICTopic[] topics = null;

                if ( rows != null )
                {
                    int len = rows.length();
                    List<ICTopic> topicsList = new ArrayList<>();
                    for ( int i = 0; i < len; i++ )
                    {
                        JSONObject row = rows.optJSONObject( i );
                        if ( row != null )
                        {
                            topicsList.add( ICTopic.fromJSON( row ) );
                        }
                    }

                    topics = topicsList.toArray( new ICTopic[topicsList.size()] );
                }

                // Same paging rule as fetchThreads: for example, from 10, limit 10 and count 25
                // gives 25 > 20, more data.
                boolean hasMoreData = count > limit + from;

                if ( FileLogger.isLoggable( LogCategory.INFO ) )
                {
                    String topicsString = topics != null ? topics.toString() : decodeString( "" ).intern();
                    FileLogger.log( LogCategory.INFO, decodeString( "" ).intern(), decodeString( "" ).intern()
                            + limit + decodeString( "" ).intern() + topicsString );
                }

                callback.onFetchTopicsComplete( topics, hasMoreData, null );
            }
        }

        @Override
        public void onResponseError( NetworkResponseException error )
        {
            ICRestException exception = new ICRestException( error );
            if ( FileLogger.isLoggable( LogCategory.ERROR ) )
            {
                FileLogger.logThrowable( LogCategory.ERROR, decodeString( "" ).intern(), decodeString( "" ).intern() + limit, exception );
            }
            setFetchTopicsCallback( null, false, callback, exception );
        }

        // Decodes an obfuscated string constant two chars at a time; the first decoded char is the length.
        private static String decodeString( String cyphertext )
        {
            char[] chars = cyphertext.toCharArray();
            char[] plaintext = new char[chars.length];
            char[] pair = new char[2];
            // Reads two chars per block, so the input length must be even or chars[i + 1] goes out
            // of bounds. Each pair is deciphered in place through the shared pair array.
            for ( int i = 0; i < chars.length; i += 2 )
            {
                pair[0] = chars[i];
                pair[1] = chars[i + 1];
                CharTeaDecipher.decryptBlock( pair, CIPHER_KEY_1, CIPHER_KEY_2, CIPHER_KEY_3, CIPHER_KEY_4 );
                plaintext[i] = pair[0];
                plaintext[i + 1] = pair[1];
            }
            // The first deciphered char is the result length and the text starts at index 1. For
            // example, a first char of 5 yields plaintext[1] to plaintext[5], and any remaining
            // chars are padding that is ignored.
            return new String( plaintext, 1, plaintext[0] );
        }
    }

    /**
     * No registration check, unlike the thread fetches; the request goes out even for an
     * unregistered device.
     */
    public static void fetchTopics( final int limit, final ICFetchTopicsCallback callback )
    {
        String url = UrlBuilder.fetchTopicsUrl( ConnectPreferenceKeys.getSessionId(), ConnectPreferenceKeys.getAppKey(),
                limit );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(), url );
        }

        RequestManager.getInstance().get( url, new FetchTopicsHandler( limit, callback ) );
    }

    /**
     * Subscribes to the topic.
     *
     * @param path     path of the topic to subscribe
     * @param callback notified on topic subscription complete
     */
    public static void subscribeTopic( final String path, final ICSubscribeTopicCallback callback )
    {
        String apiKey = ConnectPreferenceKeys.getAppKey();
        String url = UrlBuilder.subscribeTopicUrl( ConnectPreferenceKeys.getSessionId(), path );
        JSONArray payload = new JSONArray();
        payload.put( apiKey );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(),
                    decryptString( 246, '\u1d1e', 5 ).intern() + url + decryptString( 251, '\ueb57', 7 ).intern()
                    + payload );
        }

        RequestManager.getInstance().postArray( url, payload, new TopicSubscribeHandler( path, callback ) );
    }

    /**
     * Unsubscribes from the topic.
     *
     * @param path      path of the topic to unsubscribe from
     * @param callback  notified on topic unsubscription complete
     */
    public static void unsubscribeTopic( final String path, final ICUnsubscribeTopicCallback callback )
    {
        // Unlike subscribeTopic, the app key goes into the URL, because a DELETE here sends no
        // body.
        String apiKey = ConnectPreferenceKeys.getAppKey();
        String url = UrlBuilder.unsubscribeTopicUrl( ConnectPreferenceKeys.getSessionId(), apiKey, path );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(),
                    decryptString( 246, '\u1d1e', 5 ).intern() + url );
        }

        RequestManager.getInstance().delete( url, new UnsubscribeTopicResponseListener( path, callback ) );
    }

    /**
     * Unregisters the device: its profile is reset on the server.
     */
    public static void unregister( final ICRegistrationCallback callback )
    {
        resetProfileData( new ICUpdateProfileDataCallback()
        {
            @Override
            public void onUpdateComplete( Bundle bundle, ICException e )
            {
                if ( callback != null )
                {
                    callback.onRegistrationComplete( bundle, e );
                }
            }
        } );
    }

    /**
     * Stores one value twice, through setTimeZone2 and as the RequestManager token, and re-enables
     * sync; the token-error path in toException also sets that flag.
     */
    public static void storeSession( String value )
    {
        ConnectPreferenceKeys.setTimeZone2( value );
        ConnectPreferenceKeys.setSyncEnabled( true );
        RequestManager.getInstance().setToken( value );
    }

    /**
     * contains uses equals, so an equal listener is not added twice; a single null can also be
     * added, and the notify loop skips it.
     */
    public static void addSecurityTokenListener( ICSecurityTokenExceptionListener listener )
    {
        if ( !securityTokenListeners.contains( listener ) )
        {
            securityTokenListeners.add( listener );
        }
    }

    /**
     * Removes the first equal entry; removing a listener that was never added does nothing.
     */
    public static void removeSecurityTokenListener( ICSecurityTokenExceptionListener listener )
    {
        securityTokenListeners.remove( listener );
    }

    /**
     * No registration check. callback must be non-null when the built payload is empty, since that
     * path calls it directly; otherwise the PUT's reply goes to PublishMessageResponseListener.
     */
    public static void publishMessage( ICMessage payload, PublishMessageCallback callback )
    {
        JSONObject payloadObj = MessageJsonBuilder.buildMessageJson( payload );
        if ( payloadObj.names() == null )
        {
            callback.onPublishMessageComplete( null, new ICException( ICErrorCode.InvalidParameterValue,
                    decryptString( 174, '\0', 47 ).intern() ) );
        }
        else
        {
            String url = UrlBuilder.publishUrl( ConnectPreferenceKeys.getSessionId() );
            RequestManager.getInstance().put( url, payloadObj, new PublishMessageResponseListener( callback ) );
        }
    }

    /**
     * Both the thread id and the since date go to FetchMessagesHandler, which turns the reply into
     * the callback's message array.
     */
    public static void fetchMessagesSince( String threadId, Date since, ICFetchMessagesCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onFetchMessagesComplete( null, false,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String apiKey = ConnectPreferenceKeys.getAppKey();
        String url = UrlBuilder.messagesSinceUrl( ConnectPreferenceKeys.getSessionId(), apiKey,
                threadId, DateUtils.formatDate( since ) );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(), url );
        }

        RequestManager.getInstance().get( url, new FetchMessagesHandler( callback, threadId, since ) );
    }

    public static void fetchMessages( final String threadId, final Date before, final int limit,
            final ICFetchMessagesCallback callback )
    {
        if ( !IMIconnect.isRegistered() )
        {
            callback.onFetchMessagesComplete( null, false,
                    new ICException( ICErrorCode.NotRegistered, decryptString( 0, '\0', 34 ).intern() ) );
            return;
        }
        String apiKey = ConnectPreferenceKeys.getAppKey();
        String url = UrlBuilder.messagesUrl( ConnectPreferenceKeys.getSessionId(), apiKey,
                threadId, DateUtils.formatDate( before ), limit );

        if ( FileLogger.canLog( LogCategory.INFO, true ) )
        {
            FileLogger.log( LogCategory.INFO, decryptString( 89, '\0', 11 ).intern(), url );
        }

        RequestManager.getInstance().get( url, new ResponseListener<JSONObject>()
        {
            // Subtracted after the per-call offset is added, so each char moves by offset minus
            // 125 in all.
            private static final int CHAR_SHIFT = 125;

            @Override
            public void onResponse( JSONObject response )
            {
                if ( callback == null )
                {
                    return;
                }
                JSONObject responseJson = decodeResponse( response, CipherHelper.isPolicyEnabled() );

                if ( isErrorBody( responseJson ) )
                {
                    ICException error = toException( responseJson );
                    if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                    {
                        FileLogger.logThrowable( LogCategory.ERROR, decodeString( 7, 11, 226, "", false ).intern(),
                                decodeString( 23, 27, 213, "", false ).intern() + threadId
                                + decodeString( 14, 14, 208, "", false ).intern() + before
                                + decodeString( 2, 9, 203, "", true ).intern() + limit, error );
                    }
                    setFetchMessagesCallback( null, false, callback, error );
                    // Returns here so the paging code below runs only for a reply without an
                    // error.
                    return;
                }

                int from = responseJson.optInt( decodeString( 3, 5, 235, "", true ).intern(), 0 );
                int count = responseJson.optInt( decodeString( 2, 5, 234, "", true ).intern(), 0 );
                JSONArray rows = responseJson.optJSONArray( decodeString( 2, 8, 232, "", false ).intern() );
                ICMessage[] messages = null;

                if ( rows != null )
                {
                    int len = rows.length();
                    List<ICMessage> messagesList = new ArrayList<>();
                    for ( int i = 0; i < len; i++ )
                    {
                        JSONObject row = rows.optJSONObject( i );
                        if ( row != null )
                        {
                            messagesList.add( ICMessage.fromJSON( row ) );
                        }
                    }

                    messages = messagesList.toArray( new ICMessage[messagesList.size()] );
                }

                // Same paging rule as fetchThreads: for example, from 0, limit 50 and count 50
                // gives 50 > 50, false, so no further page.
                boolean hasMoreData = count > limit + from;

                if ( FileLogger.isLoggable( LogCategory.INFO ) )
                {
                    FileLogger.log( LogCategory.INFO, decodeString( 7, 11, 226, "", false ).intern(),
                            decodeString( 23, 27, 213, "", false ).intern() + threadId
                            + decodeString( 14, 14, 208, "", false ).intern() + before
                            + decodeString( 2, 9, 203, "", true ).intern() + limit
                            + decodeString( 4, 12, 210, "", true ).intern()
                            + ( messages != null ? messages : decodeString( 1, 2, 217, "", false ).intern() ) );
                }

                setFetchMessagesCallback( messages, hasMoreData, callback, null );
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                // The error log here omits limit, unlike the body-error log above.
                ICRestException exception = new ICRestException( error );
                if ( FileLogger.isLoggable( LogCategory.ERROR ) )
                {
                    FileLogger.logThrowable( LogCategory.ERROR, decodeString( 7, 11, 226, "", false ).intern(),
                            decodeString( 23, 27, 213, "", false ).intern() + threadId
                            + decodeString( 14, 14, 208, "", false ).intern() + before, exception );
                }
                setFetchMessagesCallback( null, false, callback, exception );
            }

            // Decodes an obfuscated string constant by shifting, rotating and optionally reversing its chars.
            private String decodeString( int rotation, int length, int offset, String cyphertext, boolean reverse )
            {
                // cyphertext must hold at least length chars and rotation must lie between 0 and
                // length, or the copies below go out of bounds.
                char[] chars = cyphertext.toCharArray();
                char[] plaintext = new char[length];
                for ( int i = 0; i < length; i++ )
                {
                    // char + int is an int, and the cast back keeps 16 bits, so any negative
                    // result of the two steps wraps around.
                    plaintext[i] = (char) ( chars[i] + offset );
                    plaintext[i] -= CHAR_SHIFT;
                }

                // Rotates left by rotation places. For example, with length 5 and rotation 2,
                // "abcde" becomes "cdeab": copy[0..1] moves to the end and copy[2..4] to the
                // front.
                if ( rotation > 0 )
                {
                    char[] copy = new char[length];
                    System.arraycopy( plaintext, 0, copy, 0, length );
                    System.arraycopy( copy, 0, plaintext, length - rotation, rotation );
                    System.arraycopy( copy, rotation, plaintext, 0, length - rotation );
                }

                // Reversal runs after rotation, so the example "cdeab" becomes "baedc".
                if ( reverse )
                {
                    char[] reversed = new char[length];
                    for ( int i = 0; i < length; i++ )
                    {
                        reversed[i] = plaintext[length - i - 1];
                    }
                    return new String( reversed );
                }

                return new String( plaintext );
            }
        } );
    }

    /**
     * The reply is not decoded, and an error body still reaches the listener through onResponse;
     * toException runs only so that token errors set the sync flag and notify the token listeners.
     */
    public static void getProfile( final ResponseListener<JSONObject> listener )
    {
        String url = UrlBuilder.profileUrl( ConnectPreferenceKeys.getSessionId(), ConnectPreferenceKeys.getAppKey() );
        RequestManager.getInstance().get( url, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( isErrorBody( response ) )
                {
                    toException( response );
                }

                if ( listener != null )
                {
                    listener.onResponse( response );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                if ( listener != null )
                {
                    listener.onResponseError( error );
                }
            }
        } );
    }

    /**
     * Same pass-through handling as getProfile, but the URL comes from the session id and a given
     * profile id and no app key.
     */
    public static void fetchProfile( String profileId, final ResponseListener<JSONObject> listener )
    {
        String url = UrlBuilder.profileByIdAsyncUrl( ConnectPreferenceKeys.getSessionId(), profileId );
        RequestManager.getInstance().get( url, new ResponseListener<JSONObject>()
        {
            @Override
            public void onResponse( JSONObject response )
            {
                if ( isErrorBody( response ) )
                {
                    toException( response );
                }

                if ( listener != null )
                {
                    listener.onResponse( response );
                }
            }

            @Override
            public void onResponseError( NetworkResponseException error )
            {
                if ( listener != null )
                {
                    listener.onResponseError( error );
                }
            }
        } );
    }

    /**
     * XORed, after multiplication by the position, into every char decryptString produces. It is
     * not final, so changing it changes every fixed string in this class.
     */
    private static long decodeSeed = 7872318129180105407L;

    /**
     * Reads length chars of decodeKey starting at i. Each char is XORed with offset * decodeSeed
     * (a long, with the low 16 bits kept by the cast) and with c; a c of '\0' leaves the other two
     * terms unchanged. Callers intern the result, so repeated keys share one String instance.
     */
    static String decryptString(int i, char c, int length)
    {
        final char[] decrypted = new char[length];
        for(int offset = 0; offset < length; offset++)
        {
            decrypted[offset] = (char) (decodeKey[i + offset] ^ (offset * decodeSeed) ^ c);
        }

        return new String(decrypted);
    }

    /**
     * Read only by decryptString. The callers' ranges run back to back: (0,34) ends where (34,23)
     * begins, and so on up to (372,21) ending at 393. Changing one range's length therefore means
     * moving every range after it.
     */
    private static char[] decodeKey = new char[]
    {
    };

    /**
     * This and the other set…Callback helpers below forward to the callback only when it is
     * non-null, so response listeners can report without a null check of their own.
     */
    static void setMessageStatusCallback( SetMessageStatusCallback callback, JSONObject payload, ICException error )
    {
        if ( callback != null )
        {
            callback.onSetMessageStatusComplete( payload, error );
        }
    }

    /**
     * Forwards the Bundle unchanged, so a null or empty Bundle from the caller reaches the
     * callback as is.
     */
    static void setUpdateProfileCallback( ICUpdateProfileDataCallback callback, Bundle profileBundle, ICException error )
    {
        if ( callback != null )
        {
            callback.onUpdateComplete( profileBundle, error );
        }
    }

    static void setPublishMessageCallback( PublishMessageCallback callback, JSONObject payload, ICException error )
    {
        if ( callback != null )
        {
            callback.onPublishMessageComplete( payload, error );
        }
    }

    static void setSubscribeCallback( String path, ICSubscribeTopicCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onSubscribeTopicComplete( path, error );
        }
    }

    /**
     * Used by FetchTopicsHandler for transport failures; hasMoreData should be false whenever
     * topics is null.
     */
    static void setFetchTopicsCallback( ICTopic[] topics, boolean hasMoreData, ICFetchTopicsCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onFetchTopicsComplete( topics, hasMoreData, error );
        }
    }

    static void setUnsubscribeCallback( String path, ICUnsubscribeTopicCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onUnsubscribeTopicComplete( path, error );
        }
    }

    /**
     * The thread argument is passed through as given, which lets callers report null, the original
     * thread or an empty one.
     */
    static void setThreadCallback( ICThread thread, ICUpdateThreadCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onUpdateThreadComplete( thread, error );
        }
    }

    static void setFetchMessagesCallback( ICMessage[] messages, boolean hasMoreData, ICFetchMessagesCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onFetchMessagesComplete( messages, hasMoreData, error );
        }
    }

    static void setCreateThreadCallback( ICThread thread, ICCreateThreadCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onCreateThreadComplete( thread, error );
        }
    }

    /**
     * Fetch-thread results from both fetchThreads and fetchThreadsSince come through here, each
     * with its own hasMoreData rule.
     */
    static void setFetchThreadsCallback( ICThread[] threads, boolean hasMoreData, ICFetchThreadsCallback callback, ICException error )
    {
        if ( callback != null )
        {
            callback.onFetchThreadsComplete( threads, hasMoreData, error );
        }
    }
}
