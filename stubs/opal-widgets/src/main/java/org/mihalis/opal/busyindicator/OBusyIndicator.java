// Stand-in for outside code: the Opal widgets' busy indicator, with the member its callers use; it hands on to
// SWT's own busy indicator.
package org.mihalis.opal.busyindicator;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Runs work on the UI thread while the display's shells show a busy cursor. */
public final class OBusyIndicator {

  private OBusyIndicator() {
  }

  /** Runs the work synchronously; the shells show the given cursor until it returns, then their own again. */
  public static void showWhile(Display display, Runnable runnable, Cursor cursor) {
    Shell[] shells = display.getShells();
    Cursor[] previous = new Cursor[shells.length];
    for (int i = 0; i < shells.length; i++) {
      previous[i] = shells[i].getCursor();
      shells[i].setCursor(cursor);
    }
    try {
      BusyIndicator.showWhile(display, runnable);
    } finally {
      for (int i = 0; i < shells.length; i++) {
        if (!shells[i].isDisposed()) {
          shells[i].setCursor(previous[i]);
        }
      }
    }
  }
}
