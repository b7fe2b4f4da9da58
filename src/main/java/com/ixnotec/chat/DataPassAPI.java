package com.ixnotec.chat;

import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.PostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class helps to pass data to server to provide data of the customer
 *
 * <p><blockquote><pre>
 *         This includes the necessary data that is required to send data pass to server
 * </pre></blockquote>
 *
 * <p>An instance of this class is created using the static method called 'builder'
 * Each entry added to the builder is sent as a key-value pair together with the engagement id and agent id.
 *
 * <p><blockquote><pre>
 *         DataPassAPI avAPI = DataPassAPI.builder()
 *                  .add("key", "value")
 *                  .setSuccessListener(OnSuccessListener<Response> success)
 *                  .setErrorListener(OnErrorListener error)
 *                  .build();
 *         avAPI.sendDataPassToAgent();
 * </pre></blockquote>
 *
 * <p>Response from the server for the request made is asynchronous.
 * This class abstracts the same by using the building pattern.
 */
public class DataPassAPI extends PostRequest {

    private final static String DATAPASS_PATH = "/engagementAPI/v1/customer/dataPass";
    private HashMap<String, String> dataPassMap ;
    private OnSuccessListener<Response> successRef ;
    private OnErrorListener errorListener ;

    private DataPassAPI(DataPassBuilder builder) {
        // The builder's map is kept by reference, so add() calls after build() change what is
        // sent.
        this.dataPassMap = builder.dpMap ;
        this.successRef = builder.sListener ;
        this.errorListener = builder.eListener ;
    }

    /**
     * This function creates an instance of Data Pass Builder class.
     * This method is used to set data pass request.
     * @return DataPassBuilder: An DataPass Builder instance
     */
    public static DataPassProps builder() {
        return new DataPassBuilder() ;
    }


    /**
     * This request is used for sending data about the customer to the agent.
     * Nothing is sent while no agent id is known.
     */
    public void sendDataPassToAgent() throws IllegalStateException {

        // Send only when an agent id is known
        if(getNuanInst().getAgentID() != null) {
            super.send(getNuanInst().getApiURL() + DATAPASS_PATH, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    com.ixnotec.chat.Responses.Response resp = new com.ixnotec.chat.Responses.Response();
                    resp.setStatusCode(200);
                    if(successRef != null) {
                        successRef.onResponse(resp);
                    }
                }
            }, errorListener) ;
        }
    }

    @Override
    protected void appendPostBody(Map<String, String> bodyParams) {

        // Default Values that must be sent as part of body
        bodyParams.put("engagementID", getNuanInst().getEngagementID()) ;
        // The agent id is read again when the body is built; if it is null by then, this throws.
        if(getNuanInst().getAgentID() == null) {
            throw new IllegalArgumentException("Agent Id not found to send datapass") ;
        }
        bodyParams.put("agentID", getNuanInst().getAgentID()) ;
        // Map entries are added last, so a key named "engagementID" or "agentID" replaces the
        // default value.
        for(Map.Entry<String, String> entry : dataPassMap.entrySet()) {
            bodyParams.put(entry.getKey(), entry.getValue()) ;
        }
    }

    /**
     * Data Pass properties
     */
    public interface DataPassProps {

        /**
         * builder() returns this type, so at least one add() must come before the listeners or
         * build().
         */
        DataPassBuilder add(String key, String value) ;
    }

    public static class DataPassBuilder implements DataPassProps {

        private HashMap<String, String> dpMap = new HashMap<>();
        private OnSuccessListener<Response> sListener;
        private OnErrorListener eListener;

        private DataPassBuilder() {}

        @Override
        public DataPassBuilder add(String key, String value) {
            // Adding a key again keeps only the last value.
            dpMap.put(key, value);
            return this;
        }

        /**
         * This is to set the success listener
         */
        public DataPassBuilder setSuccessListener(OnSuccessListener<Response> sListener) {
            this.sListener = sListener;
            return this ;
        }

        public DataPassBuilder setErrorListener(OnErrorListener eListener) {
            this.eListener = eListener;
            return this ;
        }

        public DataPassAPI build() {
            return new DataPassAPI(this) ;
        }
    }
}
