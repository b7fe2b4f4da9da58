/*
 * Downloads a set of images off the UI thread and hands two of them to a callback. A caller builds
 * the task with a Context, registers an OnTaskCompletedListener through setListener and executes
 * it with a map from key to image URL. doInBackground passes that map to fetchBitmaps, which
 * returns a key-to-Bitmap map. onPostExecute then pulls two entries out of that map by keys built
 * with unscrambleText and passes them to the listener.
 */
package com.galbevel.connect.core.internal.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.crypto.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class BitmapLoadTask extends AsyncTask<Map<String, String>, Void, Map<String, Bitmap>> {

    /**
     * Read only in onPostExecute; while it is null the finished task reports nothing.
     */
    private OnTaskCompletedListener listener;
    private Context context;

    /**
     * Key mixed into every character that unscrambleText produces.
     */
    private static long xorKey = 5093269355506299435L;
    // Rolling counters that drive the opaque branches below.
    private static int stateA = 0;
    private static int stateB = 1;



    public BitmapLoadTask(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the background work finishes, because onPostExecute reads the listener
     * once, on the main thread.
     */
    public final void setListener(OnTaskCompletedListener loader) {
        int stateAValue = stateA + 73;
        stateB = stateAValue % 128;



        switch (stateAValue % 2 == 0 ? 73 : 75) {
            case 73:
                this.listener = loader;
                int length = ((Object[]) null).length;
                break;
            default:
                this.listener = loader;
                break;
        }
        int stateBValue = stateB + 1;
        stateA = stateBValue % 128;
        switch (stateBValue % 2 != 0 ? 25 : 99) {
            case 25:
                Object o = null;
                o.hashCode();
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the worker thread, and both branches return the map built by fetchBitmaps.
     */
    @Override
    protected final Map<String, Bitmap> doInBackground(Map<String, String>... params) {
        int stateAValue = stateB + 3;
        stateA = stateAValue % 128;
        switch (stateAValue % 2 != 0 ? 0 : 1) {
            case 0:
                Map<String, Bitmap> bitmaps = fetchBitmaps(params);
                int length = ((Object[]) null).length;
                return bitmaps;
            default:
                return fetchBitmaps(params);
        }
    }

    /**
     * Runs on the main thread after doInBackground and calls the listener exactly once when one is
     * set.
     */
    @Override
    protected final void onPostExecute(Map<String, Bitmap> bitmaps) {
        super.onPostExecute(bitmaps);
        if (listener != null) {
            int stateBValue = stateA + 17;
            stateB = stateBValue % 128;

            boolean isEmpty = StringUtils.isEmpty(bitmaps);
            if (stateBValue % 2 == 0) {
                Object o = null;
                o.hashCode();
            }

            if (!isEmpty) {
                // A key that was never requested, or whose download failed, comes back as a null
                // Bitmap for that argument.
                Bitmap bitmap = bitmaps.get(unscrambleText("").intern());
                Bitmap merchantBitmap = bitmaps.get(unscrambleText("").intern());



                this.listener.onTaskCompleted(this.context, bitmap, merchantBitmap);

                int stateAValue = stateB + 101;
                stateA = stateAValue % 128;
                return;
            }


            // A null or empty result still reaches the listener, with both bitmaps null.
            this.listener.onTaskCompleted(this.context, null, null);
        }
        int stateAValue = stateB + 99;
        stateA = stateAValue % 128;
    }

    /**
     * Only the first map is read, so execute must be given at least one map. If that map is empty,
     * the method returns null rather than an empty map.
     */
    private static Map<String, Bitmap> fetchBitmaps(Map<String, String>... imageMap) {
        int stateAValue = stateB + 115;
        stateA = stateAValue % 128;
        try {
            if (StringUtils.isEmpty(imageMap[0])) {
                int stateBValue = stateB + 67;
                stateA = stateBValue % 128;
                return null;
            }

            Map<String, String> map = imageMap[0];

            Map<String, Bitmap> bitmapMap = new HashMap<>();

            for (String key : map.keySet()) {
                // Building the URL and opening the connection sit outside the inner try. A bad URL
                // therefore lands in the outer catch, which discards every bitmap already fetched
                // and returns null.
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(map.get(key)).openConnection();


                try {
                    connection.setDoInput(true);
                    // The instrumentation callbacks bracket each request: about-to-send, then
                    // sent, or networkError before the exception is rethrown.
                    InstrumentationCallbacks.requestAboutToBeSent(connection);

                    try {
                        connection.connect();
                        InstrumentationCallbacks.requestSent(connection);
                    } catch (IOException e) {
                        InstrumentationCallbacks.networkError(connection, e);
                        throw e;
                    }

                    InputStream is = InstrumentationCallbacks.getInputStream(connection);
                    // decodeStream returns null for bytes it cannot decode, so a key can map to
                    // null.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    bitmapMap.put(key, bitmap);
                } catch (IOException e) {
                    // A failed entry is left out of the map and the loop moves on to the next key.
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }
            }

            return bitmapMap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes an embedded string constant.
    private static String unscrambleText(String text) {
        char[] chars = text.toCharArray();
        char[] permuted = CharPermutation.permute(xorKey, chars);

        int stateBValue = stateB + 69;
        stateA = stateBValue % 128;

        if (!(stateBValue % 2 == 0)) {
        }

        // The first four permuted characters serve as the mixing key and are cut off by the final
        // String constructor.
        int index = 4;
        while (true) {
            if (index < permuted.length) {
                int stateBValue2 = stateB + 101;
                stateA = stateBValue2 % 128;


                switch (stateBValue2 % 2 != 0 ? 64 : 45) {
                    case 64:
                        int remainder = index % 4;
                        char current = permuted[index];
                        permuted[index] = (char) (current & permuted[index << 3] ^ remainder * xorKey);
                        index += 39;
                        continue;
                    default:
                        char value = permuted[index];
                        // At index 5, for example, the character is XORed with permuted[1] and
                        // with xorKey times 1, and the char cast keeps only the low 16 bits.
                        permuted[index] = (char) (value ^ permuted[index % 4] ^ (index - 4) * xorKey);
                        index++;
                        continue;
                }
            } else {
                return new String(permuted, 4, permuted.length - 4);
            }

        }
    }

    /**
     * Receives the Context given to the constructor plus the two looked-up bitmaps, each possibly
     * null.
     */
    public interface OnTaskCompletedListener {
        void onTaskCompleted(Context context, Bitmap bitmap, Bitmap merchantBitmap);
    }
}
