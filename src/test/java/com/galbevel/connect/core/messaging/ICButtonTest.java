package com.galbevel.connect.core.messaging;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICButtonTest {

    @Test
    public void aButtonWithAPayloadIsWrittenToAParcelAndReadBack() throws Exception {
        Parcel in = Parcel.obtain();
        for (Object value : new Object[] {null, "buy", null, null, "Buy", "{\"sku\":7}"}) {
            in.writeValue(value);
        }
        in.setDataPosition(0);
        ICButton button = new ICButton(in);

        Parcel out = Parcel.obtain();
        button.writeToParcel(out, 0);
        out.setDataPosition(0);
        ICButton copy = new ICButton(out);
        assertEquals("Buy", copy.getTitle());
        assertEquals(7, copy.getPayload().getInt("sku"));
    }
}
