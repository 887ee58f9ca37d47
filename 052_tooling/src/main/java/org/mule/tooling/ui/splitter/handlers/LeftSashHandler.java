/*
 * Paints the left sash white and remembers the paint listener it created last, so later changes to
 * the paint flag and the connector provider reach that listener.
 */
package org.mule.tooling.ui.splitter.handlers;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Sash;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.ui.splitter.SashHandler;
import org.mule.tooling.ui.splitter.Splitter;

public class LeftSashHandler extends SashHandler {

    private AbstractSashPaintListener paintListener = null;

    @Override
    public void paintBackground(Sash sash) {
        sash.setBackground(WeaveUIConstants.WHITE);
    }

    @Override
    public PaintListener createPaintListener(Splitter splitter, Sash sash) {
        // Each call replaces the remembered listener. The stored paint flag is applied at once, so
        // a flag set before creation still holds.
        paintListener = new LeftSashPaintListener(splitter, sash, getStyle());
        paintListener.setPaintSashes(paintSashes);
        return paintListener;
    }

    @Override
    public void setConnectorProvider(IConnectorProvider connectorProvider) {
        // A provider set before any listener exists is not stored and has no effect on listeners
        // created later.
        if (paintListener != null) {
            paintListener.setConnectorProvider(connectorProvider);
        }
    }

    @Override
    public void setPaintSashes(boolean paintSashes) {
        this.paintSashes = paintSashes;
        if (paintListener != null) {
            paintListener.setPaintSashes(paintSashes);
        }
    }

}
