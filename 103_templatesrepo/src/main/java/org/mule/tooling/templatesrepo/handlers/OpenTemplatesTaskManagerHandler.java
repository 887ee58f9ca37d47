/*
 * Eclipse command handler that opens the shared TaskManager instance each time the command runs;
 * it returns null because the command yields no result value.
 */
package org.mule.tooling.templatesrepo.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.mule.tooling.templatesrepo.views.TaskManager;

public class OpenTemplatesTaskManagerHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        TaskManager.getInstance().open();
        return null;
    }
}
