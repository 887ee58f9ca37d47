/*
 * Command handler whose execute throws NotImplementedException on every call, so invoking the
 * command only raises that runtime exception and changes no project.
 */
package org.mule.tooling.maven.ui.command;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class UpdateDependencies extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        throw new NotImplementedException(
                "Should implement method for updating project dependencies manually. Probably should be moved to core/ui");

    }
}
