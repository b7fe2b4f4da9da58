/*
 * Checks that ICButton and ICGenericTemplateAttachment survive being written to a Parcel and read
 * back, starting from parcels filled by hand in the order their constructors read.
 */
package com.galbevel.connect.core.messaging;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICButtonTest {

    @Test
    public void aButtonWithAPayloadIsWrittenToAParcelAndReadBack() throws Exception {
        Parcel in = Parcel.obtain();
        // Six values in constructor order; the fifth is expected back as the title and the sixth,
        // JSON text, as a payload whose "sku" reads 7.
        for (Object value : new Object[] {null, "buy", null, null, "Buy", "{\"sku\":7}"}) {
            in.writeValue(value);
        }
        // Each parcel is rewound to position 0 after writing, since reading starts at the current
        // position.
        in.setDataPosition(0);
        ICButton button = new ICButton(in);

        Parcel out = Parcel.obtain();
        button.writeToParcel(out, 0);
        out.setDataPosition(0);
        ICButton copy = new ICButton(out);
        assertEquals("Buy", copy.getTitle());
        assertEquals(7, copy.getPayload().getInt("sku"));
    }

    @Test
    public void aGenericTemplateWithAReferenceIsWrittenToAParcelAndReadBack() {
        Parcel in = Parcel.obtain();
        // An empty list goes first, then the reference string, in the order the attachment's
        // constructor reads them.
        in.writeList(new ArrayList<Object>());
        in.writeValue("ref-1");
        in.setDataPosition(0);
        Parcel out = Parcel.obtain();
        new ICGenericTemplateAttachment(in).writeToParcel(out, 0);
        out.setDataPosition(0);
        assertEquals("ref-1", new ICGenericTemplateAttachment(out).getReference());
    }
}
