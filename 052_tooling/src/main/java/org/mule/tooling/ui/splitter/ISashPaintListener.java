package org.mule.tooling.ui.splitter;

import org.eclipse.swt.events.PaintListener;

/**
 * Listener for paint sashes.
 */
public interface ISashPaintListener extends PaintListener {

}
