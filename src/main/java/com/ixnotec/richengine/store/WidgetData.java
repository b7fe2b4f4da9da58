package com.ixnotec.richengine.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotec.richengine.RenderingEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands a rendering engine to a screen through its arguments. The engine stays in this process:
 * a parcel carries only its key, which finds the same engine again while something still holds it.
 */
public class WidgetData implements Parcelable {
    private static final Map<Integer, WeakReference<RenderingEngine>> ENGINES = new HashMap<>();

    private final RenderingEngine engine;

    public WidgetData(RenderingEngine engine) {
        this.engine = engine;
    }

    public RenderingEngine getEngine() {
        return engine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int key = System.identityHashCode(engine);
        synchronized (ENGINES) {
            ENGINES.put(key, new WeakReference<>(engine));
        }
        dest.writeInt(key);
    }

    public static final Creator<WidgetData> CREATOR = new Creator<WidgetData>() {
        @Override
        public WidgetData createFromParcel(Parcel in) {
            synchronized (ENGINES) {
                WeakReference<RenderingEngine> engine = ENGINES.get(in.readInt());
                return new WidgetData(engine != null ? engine.get() : null);
            }
        }

        @Override
        public WidgetData[] newArray(int size) {
            return new WidgetData[size];
        }
    };
}
