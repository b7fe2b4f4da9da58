package com.ixnotec.richengine.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnotec.richengine.RenderingEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a rendering engine to a screen through its arguments. The engine stays in this process:
 * a parcel carries only its key, which finds the same engine again.
 */
public class WidgetData implements Parcelable {
    private static final Map<Integer, RenderingEngine> ENGINES = new HashMap<>();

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
            ENGINES.put(key, engine);
        }
        dest.writeInt(key);
    }

    public static final Creator<WidgetData> CREATOR = new Creator<WidgetData>() {
        @Override
        public WidgetData createFromParcel(Parcel in) {
            synchronized (ENGINES) {
                return new WidgetData(ENGINES.get(in.readInt()));
            }
        }

        @Override
        public WidgetData[] newArray(int size) {
            return new WidgetData[size];
        }
    };
}
