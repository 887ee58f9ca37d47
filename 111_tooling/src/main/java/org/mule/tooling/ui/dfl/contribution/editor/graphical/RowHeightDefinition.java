package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * <p>
 * Will be calling the row height listener of SWT widgets in order to modify the row height to the given value.
 * </p>
 */
public final class RowHeightDefinition implements Listener {

    /**
     * will store the value of the row height to be given
     */
    int rowHeight;

    /**
     *
     * @param value for the row height
     */
    public RowHeightDefinition(int value) {
        this.rowHeight = value;
    }

    /**
     * by default the row height will be 25 points
     */
    public RowHeightDefinition() {
        // A height of 25 is used when none is given.
        this(25);
    }

    @Override
    public void handleEvent(Event event) {
        // Every row gets this same height, whatever its content needs.
        event.height = rowHeight;
    }
}
