/*
 * Bridges an Eclipse command to the properties view: executing the command runs that view's apply
 * action, or does nothing when MulePropertiesView.get() returns null.
 */
package org.mule.tooling.properties.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.properties.views.MulePropertiesView;

public class ApplyPropertiesHandler extends AbstractHandler
{
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException
    {
        final MulePropertiesView mulePropertiesView = MulePropertiesView.get();
        if (mulePropertiesView != null)
        {
            mulePropertiesView.getApplyAction().run();
        }
        // Handlers return null when the command has no result.
        return null;
    }
}
