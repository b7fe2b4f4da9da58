/*
 * Holds layout properties for a set of columns: a four-slot spacing array read from a JSON number
 * array, child ColumnProps kept in insertion order, and a parent flag. Resetting the set resets
 * each child column in turn.
 */
package com.ixnotec.richengine.store.nodestore.controls;

import android.util.JsonReader;

import com.ixnotec.richengine.store.nodestore.controls.utils.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ColumnSetProps extends PropsBase {
    /**
     * This array is created once with the object, so a second setSpaceAround call writes from slot
     * 0 and keeps earlier values in any slots it doesn't reach. More than four numbers fails with
     * ArrayIndexOutOfBoundsException.
     */
    int[] spaceAround = new int[4];
    private boolean parent;

    public void setSpaceAround(JsonReader reader) {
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

    private List<ColumnProps> columns = new ArrayList<>();

    @Override
    public ValidationResult executeValidation() {
        return null;
    }

    @Override
    public void reset() {
        for (ColumnProps cp : columns) {
            cp.reset();
        }
    }

    public int[] getSpaceAround() {
        return spaceAround;
    }

    public void setColumn(ColumnProps columnProps) {
        columns.add(columnProps);
    }

    public List<ColumnProps> getColumns() {
        return columns;
    }

    public void setParent(boolean isParent) {
        this.parent = isParent;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public String getOutputText() {
        return null;
    }
}
