/*
 * Menu command handler that records a quick-start-guide analytics event and then opens the guide's
 * web page.
 */
package org.mule.tooling.update.welcome;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.program.Program;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;

public class QuickStartHandler extends AbstractHandler
{
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The metadata array alternates keys and values: guideNumber is 2 and from is Studio Help
        // Menu.
        AnalyticsRecordsFactory.single(Events.START_QUICK_GUIDE,
            new String[] {"guideNumber", "2", "from", "Studio Help Menu"}).track();
        Program.launch("https://developer.garletia.com/tutorials-and-howtos/quick-start/developing-your-first-mule-application/");
        // There is no result value, so the handler returns null.
        return null;
    }
}
