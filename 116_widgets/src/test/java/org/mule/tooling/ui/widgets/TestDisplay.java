package org.mule.tooling.ui.widgets;

import org.eclipse.swt.widgets.Display;

/**
 * The display for widget tests, or null where SWT cannot open one (no screen, no native library).
 * Tried once: after a failed start SWT keeps a broken default display.
 */
public final class TestDisplay {

    private static Display display;
    private static boolean tried;

    private TestDisplay() {
    }

    public static synchronized Display get() {
        if (!tried) {
            tried = true;
            if (System.getenv("DISPLAY") != null) {
                try {
                    display = Display.getDefault();
                } catch (Throwable noNativeLibraryOrScreen) {
                    display = null;
                }
            }
        }
        return display;
    }
}
