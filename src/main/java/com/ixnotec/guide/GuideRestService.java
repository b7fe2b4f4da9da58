/*
 * Loads an automaton definition (name, ID, type, initial state, constants, nodes and transitions)
 * and streams it into stores with Android's JsonReader. getGuideConfigs by ID fetches the JSON
 * from the tag server with Volley and parses it in a GuideParserTask off the main thread. That
 * task fills a new GuideInfo and the guide's global stores, then reports to the listeners. The
 * overload taking a rich widget engine instead parses given text on the calling thread into that
 * engine's info and stores.
 */
package com.ixnotec.guide;

import com.ixnotec.richengine.GuideInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixnotec.Listener.OnErrorListener;
import com.ixnotec.Listener.OnSuccessListener;
import com.ixnotec.chat.Responses.Response;
import com.ixnotec.chat.interfaces.GetRequest;
import com.ixnotec.richengine.event.CustomActionEvent;
import com.ixnotec.richengine.event.EngageChatEvent;
import com.ixnotec.richengine.RenderingEngine;
import com.ixnotec.richengine.store.ConstantStore;
import com.ixnotec.guide.store.StoreFactory;
import com.ixnotec.richengine.store.transitionstore.Guard;
import com.ixnotec.richengine.store.transitionstore.To;
import com.ixnotec.richengine.store.transitionstore.Transition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

class GuideRestService extends GetRequest {

    private final static String TAG = GuideRestService.class.getSimpleName();

    static final String GUIDEPATH ="/tagserver/v1/getNativeAutomaton";
    /**
     * Info of the last automaton loaded by ID. It is replaced by a new GuideInfo each time a
     * listener-based task is built, and engine loads leave it untouched.
     */
    private GuideInfo info;
    /**
     * True only while a background parse runs; a fetch requested in that time is refused.
     */
    private boolean inProgress = false;

    /**
     * No query parameters are added here, because getGuideConfigs appends automatonID itself.
     */
    @Override
    protected void appendQueryParam(Uri.Builder builder) {
    }

    public void getGuideConfigs(String configID, final OnSuccessListener<Response> onSuccessListener, final OnErrorListener onErrorListener){
        Log.d(TAG, "Coming into getGuideConfigs");

        final String tagUrl = getNuanInst().getTagServerURL().toString();
        // A fetch requested while a parse runs is dropped without calling either listener.
        if(!inProgress && tagUrl != null) {
            Log.d(TAG, "tagURL = "+tagUrl);

            Uri.Builder builder = Uri.parse(tagUrl+GUIDEPATH).buildUpon();
            builder.appendQueryParameter("automatonID", configID);

            Log.d(TAG, "url: " + builder.toString());
            StringRequest stringRequest = new StringRequest(Request.Method.GET, builder.toString(),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "Coming into onResponse");
                            // A null or empty body ends the request quietly: no parse runs and no
                            // listener is called.
                            if (response != null && !response.isEmpty())
                                new GuideParserTask(onSuccessListener, onErrorListener).execute(new ByteArrayInputStream(response.getBytes(Charset.defaultCharset())));
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Coming into errorListener");
                    com.ixnotec.chat.Responses.Response resp = new com.ixnotec.chat.Responses.Response();
                    // Any network failure is reported as status 500, whatever the server actually
                    // returned.
                    resp.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    if(onErrorListener != null)
                        onErrorListener.onErrorResponse(resp);
                }
            } );
            getNuanInst().getRequestQueue().add(stringRequest);
        }
    }

    /**
     * Fills the engine from an automaton given as JSON text, at once.
     */
    void getGuideConfigs(RenderingEngine engine, String payload) {
        // parse is called directly instead of execute, so onPostExecute never runs. Read errors
        // only set parseFailed and are logged.
        new GuideParserTask(engine).parse(new ByteArrayInputStream(payload.getBytes(Charset.forName("UTF-8"))));
    }

    public GuideInfo getInfo() {

        return info;
    }


    /**
     * Parses one automaton into target and into the stores chosen by store(). The JSON is read in
     * a single pass, so each section is stored as soon as it is reached.
     */
    class GuideParserTask extends AsyncTask<InputStream, Void, Boolean> {

        WeakReference<OnSuccessListener<com.ixnotec.chat.Responses.Response>> successRef;
        WeakReference<OnErrorListener> weakError;

        /**
         * The rich widget engine the automaton fills (its info, node, transition and constant
         * stores), or null for the guide's own stores.
         */
        private RenderingEngine engine;
        /**
         * The GuideInfo that receives name, ID, type and initial state: the service's info, or the
         * engine's own.
         */
        private GuideInfo target;
        /**
         * Set by any read error; doInBackground returns its negation.
         */
        private boolean parseFailed = false;

        GuideParserTask(OnSuccessListener<com.ixnotec.chat.Responses.Response> mListener, OnErrorListener eListener) {
            successRef = new WeakReference<>(mListener);
            weakError = new WeakReference<>(eListener);
            // This replaces the service's info at once, so getInfo returns the new, still empty
            // object while parsing runs.
            info = new GuideInfo();
            target = info;
        }

        GuideParserTask(RenderingEngine engine) {
            this.engine = engine;
            target = engine.getInfo();
            // The engine is given a constant store from the rich engine's factory before any
            // constant is parsed into it.
            engine.setConstantStore((ConstantStore) com.ixnotec.richengine.store.StoreFactory
                    .getStoreInstanceFromFactory(com.ixnotec.richengine.store.StoreFactory.Type.CS));
        }

        /**
         * Routes one parsed entry. With no engine, every type goes to the guide's global factory
         * stores. With an engine, nodes go to its node store and transitions go to the store of
         * its NuanceTransitionHandler, so the engine's transition handler must be of that type.
         * Everything else, which here means constants, goes to its constant store.
         */
        private void store(StoreFactory.Type type, String key, Object value) {
            if (engine == null) {
                StoreFactory.getStoreFromFactory(type).addToStore(key, value);
            } else if (type == StoreFactory.Type.NS) {
                engine.getNodeStore().addToStore(key, value, engine);
            } else if (type == StoreFactory.Type.TS) {
                ((NuanceTransitionHandler) engine.getTransitionHandler()).getTransitionStore().addToStore(key, value, engine);
            } else {
                engine.getConstantStore().addToStore(key, value, engine);
            }
        }

        @Override
        protected Boolean doInBackground(InputStream... inputStreams) {
            Log.d(TAG, "Coming into GuideParserTask.doInBackground");
            // Set and cleared on the background thread; getGuideConfigs reads it to refuse a
            // second fetch.
            inProgress = true;
            // Top-level keys may come in any order and unknown ones are skipped. Read errors are
            // logged and false is returned, so onPostExecute takes the error branch.
            for(InputStream is:inputStreams) {
                parse(is);
            }
            inProgress = false;
            return !parseFailed;
        }

        /**
         * Walks the top-level object. A read error anywhere stops the walk, and entries already
         * stored stay in place.
         */
        void parse(InputStream is) {
            try {
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("automaton.name"))
                        target.setName(reader.nextString());
                    else if (name.equals("automaton.id"))
                        target.setId(reader.nextString());
                    else if (name.equals("automaton.type"))
                        target.setType(reader.nextString());
                    else if (name.equals("constants"))
                        parseConstants(reader);
                    else if (name.equals("nodes"))
                        parseNodes(reader);
                    else if (name.equals("initialState"))
                        target.setInitialState(reader.nextString());
                    else if (name.equals("transitions"))
                        parseTransitions(reader);
                    else
                        reader.skipValue();
                }
                reader.endObject();
            } catch (IOException ioe) {
                parseFailed = true;
                Log.e("Nuance Guide", ioe.getMessage());
            } catch (IllegalStateException | IllegalArgumentException ise) {
                // JsonReader throws IllegalStateException when a token is of the wrong kind, for
                // example an array where an object is expected.
                parseFailed = true;
                Log.e("Nuance Guide", ise.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "Coming into GuideParserTask.onPostExecute");
            super.onPostExecute(result);
            com.ixnotec.chat.Responses.Response resp = new com.ixnotec.chat.Responses.Response();
            // Success goes only to the success listener and failure only to the error listener. A
            // listener already collected through its weak reference is skipped without notice.
            if(result) {
                OnSuccessListener<com.ixnotec.chat.Responses.Response> sListener = successRef.get();
                Log.d(TAG, "Coming into GuideParserTask.onPostExecute.OnSuccessListener");
                if (sListener != null) {
                    resp.setStatusCode(HttpURLConnection.HTTP_OK);
                    sListener.onResponse(resp);
                }
            }
            else{
                resp.setStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                com.ixnotec.Listener.OnErrorListener eListner = weakError.get();
                if(eListner != null){
                    eListner.onErrorResponse(resp);
                }
            }
        }

        private void parseConstants(JsonReader reader) throws IOException{
            Log.d(TAG, "Coming into GuideParserTask.parseConstants");
            reader.beginArray();
            // These are declared outside the loop, so a constant that leaves out a key keeps the
            // previous constant's value for it.
            String cName="",cType="";
            Object cValue = null;
            while (reader.hasNext()){
                reader.beginObject();
                while (reader.hasNext()){
                    String name = reader.nextName();
                    if(name.equals("name"))   cName = reader.nextString();
                    else if(name.equals("type")) cType = reader.nextString();
                    else if(name.equals("value")) {
                        // The type already read decides how the value is read, so "type" must come
                        // before "value". With no type read earlier, the value is read as a
                        // string. For example, {"name":"x","type":"integer","value":3} stores
                        // Integer 3 under x.
                        if(cType.equals("boolean"))
                            cValue = reader.nextBoolean();
                        else if(cType.equals("integer"))
                            cValue = reader.nextInt();
                        else if(cType.equals("double"))
                            cValue = reader.nextDouble();
                        else  cValue =reader.nextString();
                    }
                    else reader.skipValue();
                }
                // Stored once per constant object, after all of its keys are read.
                store(StoreFactory.Type.CS, cName, cValue);
                reader.endObject();
            }
            reader.endArray();
        }

        private void parseNodes(JsonReader reader) throws IOException{
            Log.d(TAG, "Coming into GuideParserTask.parseNodes");
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()){
                    String name = reader.nextName();
                    if(name.equals("node.name"))
                        store(StoreFactory.Type.NS, reader.nextString(), reader);
                    else reader.skipValue();
                }
                reader.endObject();
            }
            reader.endArray();
        }

        private void parseTransitions(JsonReader reader) throws IOException {
            Log.d(TAG, "Coming into GuideParserTask.parseTransitions");
            reader.beginArray();
            while (reader.hasNext()){
                reader.beginObject();
                // A new Transition is made for each object in the array, so transitions never
                // share fields.
                Transition transition = new Transition();
                while (reader.hasNext()){
                    String name = reader.nextName();
                    if(name.equals("from"))  transition.setFrom(reader.nextString());
                    else if(name.equals("trigger")) {
                        // The transition is stored under its trigger as soon as the trigger is
                        // read. from and to keys that come later in the same object are set on
                        // that same Transition after this call.
                        store(StoreFactory.Type.TS, reader.nextString(), transition);
                    }
                    else if(name.equals("to")){
                        // to is either a plain target node name or an object holding guards and/or
                        // a custom action.
                        To to = new To();
                        if(reader.peek() == JsonToken.BEGIN_OBJECT){
                            reader.beginObject();
                            while (reader.hasNext()){
                                String toName = reader.nextName();
                                if(toName.equals("guard")){
                                    // A guard value may be an array of guard objects or a single
                                    // one; both end up as a list, in their original order.
                                    to.setGuard(new ArrayList<Guard>());
                                    if(reader.peek() == JsonToken.BEGIN_ARRAY){
                                        reader.beginArray();
                                        while (reader.hasNext()){
                                            to.getGuard().add(parseGuard(reader));
                                        }
                                        reader.endArray();
                                    }else to.getGuard().add(parseGuard(reader));
                                }else if(toName.equals("custom")) to.setCustom(parseCustom(reader));
                                else reader.skipValue();
                            }
                            reader.endObject();
                        }else to.setTo(reader.nextString());
                        transition.setTo(to);
                    }
                    else reader.skipValue();
                }
                reader.endObject();
            }

            reader.endArray();
        }

        /**
         * A custom action (the rich widget engine's): its values, posted to the host when the
         * transition leads to it.
         */
        private CustomActionEvent parseCustom(JsonReader reader) throws IOException {
            // The custom values are read straight from the reader at its current position.
            CustomActionEvent custom = new CustomActionEvent();
            custom.setCustomValues(reader);
            return custom;
        }

        /**
         * Reads one guard: its condition text; an onTrue that is either a node name or an object
         * with an engage event and/or a custom action; and an onFalse that is either a node name
         * or an object with an error text.
         */
        private Guard parseGuard(JsonReader reader) throws IOException {
            Log.d(TAG, "Coming into GuideParserTask.parseGuard");
            Guard guard = new Guard();
            reader.beginObject();
            while (reader.hasNext()){
                String name = reader.nextName();
                if(name.equals("condition")) guard.setCondition(reader.nextString());
                else if(name.equals("onTrue")){
                    Guard.OnTrue ot = guard.new OnTrue();
                    if(reader.peek() == JsonToken.BEGIN_OBJECT){
                        reader.beginObject();
                        while (reader.hasNext()){
                            String oName = reader.nextName();
                            if(oName.equals("engage")){
                                reader.beginObject();
                                EngageChatEvent event = null;
                                // checkAgent becomes true as soon as the key is present. Its buzy,
                                // offline and isNotHop strings default to empty.
                                Boolean checkAgent = false;
                                String buzy = "",offline="",isNotHop = "";
                                HashMap<String, String> data = null;
                                HashMap<String, String> datapass = null;
                                while (reader.hasNext()){
                                    String eName = reader.nextName();
                                    if(eName.equals("type")){
                                        // Only type "chat" creates an event. For any other type,
                                        // the data and agent settings are still read but then
                                        // dropped, and onTrue gets a null event.
                                        if(reader.nextString().equals("chat")){
                                            event = new EngageChatEvent();
                                        }
                                    }else if(eName.equals("data")){
                                        data = new HashMap<>();
                                        reader.beginObject();
                                        while (reader.hasNext()){
                                            data.put(reader.nextName(),reader.nextString());
                                        }
                                        reader.endObject();
                                    }else if(eName.equals("datapass")){
                                        datapass = new HashMap<>();
                                        reader.beginObject();
                                        while (reader.hasNext()){
                                            datapass.put(reader.nextName(),reader.nextString());
                                        }
                                        reader.endObject();
                                    }
                                    else if(eName.equals("checkAgent")){
                                        checkAgent = true;
                                        reader.beginObject();
                                        while (reader.hasNext()){
                                            String aName = reader.nextName();
                                            if(aName.equals("buzy"))
                                                buzy = reader.nextString();
                                            else if(aName.equals("offline"))
                                                offline = reader.nextString();
                                            else if(aName.equals("isNotHop"))
                                                isNotHop = reader.nextString();
                                            else
                                                reader.skipValue();
                                        }
                                        reader.endObject();
                                    }else
                                        reader.skipValue();
                                }
                                if(event != null){
                                    event.setEventData(data);
                                    event.setDatapass(datapass);
                                    event.setCheckAgent(checkAgent);
                                    event.setBuzy(buzy);
                                    event.setOffline(offline);
                                    event.setIsNotHop(isNotHop);
                                }
                                reader.endObject();
                                ot.setEvent(event);
                            } else if(oName.equals("custom")) ot.setCustom(parseCustom(reader));
                            else reader.skipValue();
                        }
                        reader.endObject();
                    }
                    else ot.setOnTrue(reader.nextString());

                    guard.setOnTrue(ot);
                }else if(name.equals("onFalse")){
                    Guard.OnFalse of = guard.new OnFalse();
                    if(reader.peek() == JsonToken.BEGIN_OBJECT){
                        reader.beginObject();
                        while (reader.hasNext()){
                            // Only error is kept from an onFalse object; every other key is
                            // skipped.
                            if(reader.nextName().equals("error"))
                                of.setErrorText(reader.nextString());
                            else
                                reader.skipValue();
                        }
                        reader.endObject();
                    }
                    else of.setOnFalse(reader.nextString());

                    guard.setOnFalse(of);
                }else reader.skipValue();
            }
            reader.endObject();
            return guard;
        }
    }
}
