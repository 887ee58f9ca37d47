package org.mule.tooling.ui.internal.palette.view;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Table;

public final class SWTHelper {

    private SWTHelper() {}

    /**
     * Resets the private 'selectedRowIndex' field of a {@link Table} instance to -1 through reflection.
     * Any failure while accessing the field is ignored.
     *
     * @param palletteTable is the table instance to clear the field value for.
     */
    public static void clearSelectedRowIndexFieldValue(Table palletteTable) {
        // Catching Throwable keeps a missing field or a refused reflective access from reaching
        // the caller; the table is then left unchanged.
        try {
            Field selectedRowIndexField = Table.class.getDeclaredField("selectedRowIndex");
            // The field is private, so without this call set() throws IllegalAccessException,
            // which the catch below would swallow.
            selectedRowIndexField.setAccessible(true);
            selectedRowIndexField.set(palletteTable, -1);
        } catch (Throwable e) {
            // silently fail
        }
    }

}
