/*
 * Holds layout properties for a set of rows: a four-slot spacing array read from a JSON number
 * array, child RowProps kept in insertion order, and a parent flag. reset is passed down to every
 * child row.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RowSetProps extends PropsBase {
    int[] spaceAround;
    private boolean parent;

    public void setSpaceAround(JsonReader reader) {
        // Each call creates a fresh array, so values from an earlier call never carry over, and
        // getSpaceAround returns null before any call. More than four numbers fails with
        // ArrayIndexOutOfBoundsException, and fewer numbers leave zeros.
        spaceAround = new int[4];
        try {
            int idx = 0;
            reader.beginArray();
            while (reader.hasNext()) {
                spaceAround[idx++] = reader.nextInt();
            }
            reader.endArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

    }

    private List<RowProps> rows = new ArrayList<>();

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        for (RowProps row : rows) {
            row.reset();
        }
    }

    public int[] getSpaceAround() {
        return spaceAround;
    }

    public void setRow(RowProps row) {
        rows.add(row);
    }

    public List<RowProps> getRows() {
        return rows;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
