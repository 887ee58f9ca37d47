package org.mule.tooling.ui.widgets.tab;

/**
 * This interface defines widget layout constants.
 */
@SuppressWarnings("javadoc")
public interface ITabbedPropertyConstants {

    /**
     * Shared layout spacing. Changing a value affects every layout that reads it.
     */
    int HMARGIN = 6;

    int VMARGIN = 6;

    int HSPACE = 5;

    int VSPACE = 4;

    int CENTER_SPACE = 10;
}
