/*
 * Timer task that, when fired, calls hideButton on the painter reachable through its focus
 * handler; it runs on the Timer's own thread, not the caller's.
 */
package org.mule.tooling.dfl.ui.graphical;

import java.util.TimerTask;

/**
 * Hides the auto-mapping button when the timer fires.
 */
class AutoMappingFocusTask extends TimerTask
{
    final MappingPainter.AutoMappingFocusHandler handler;

    AutoMappingFocusTask(final MappingPainter.AutoMappingFocusHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        handler.mappingPainter.hideButton();
    }
}
