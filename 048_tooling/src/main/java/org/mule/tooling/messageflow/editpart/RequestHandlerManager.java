/*
 * Loads request handlers contributed under the org.mule.tooling.messageflow.requesthandler
 * extension point and passes edit part read and write requests to them in registry order. Each
 * handler is first asked whether it handles the edit part, and one that returns true stops the
 * chain. A shared instance is built when the class initializes and is reached through getDefault.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CompoundCommand;

public class RequestHandlerManager {

    private List<IEntityEditPartRequestHandler> requestHandler;

    public RequestHandlerManager() {
        init();
    }

    /**
     * Calling init again replaces the list, so the handlers are created anew from the registry
     * rather than appended.
     */
    public void init() {
        requestHandler = new ArrayList<IEntityEditPartRequestHandler>();

        IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.messageflow.requesthandler");

        for (IConfigurationElement iConfigurationElement : configurationElementsFor) {
            try {
                // If an extension's class cannot be created, its stack trace is printed and it is
                // skipped, while the others still load.
                requestHandler.add((IEntityEditPartRequestHandler) iConfigurationElement.createExecutableExtension("class"));
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean handleReadAccessRequest(EntityEditPart<?> editPart, Request request) {
        for (IEntityEditPartRequestHandler handler : requestHandler) {
            if (handler.handlesRequestFor(editPart)) {
                boolean noOtherShouldBeCalled = handler.handleReadAccessRequest(editPart, request);
                if (noOtherShouldBeCalled) {
                    return true;
                }
            }
        }
        // False means no handler ended the chain, which includes the case where none apply or the
        // list is empty.
        return false;
    }

    public boolean handleWriteAccessRequest(EntityEditPart<?> editPart, Request request, CompoundCommand command) {
        for (IEntityEditPartRequestHandler handler : requestHandler) {
            if (handler.handlesRequestFor(editPart)) {
                // Every handler that runs adds to the same compound command, so earlier additions
                // remain when a later handler ends the chain.
                boolean noOtherShouldBeCalled = handler.handleWriteAccessRequest(editPart, request, command);
                if (noOtherShouldBeCalled) {
                    return true;
                }
            }
        }
        return false;
    }


    private static RequestHandlerManager defaultManager = new RequestHandlerManager();

    public static RequestHandlerManager getDefault() {
        return defaultManager;
    }
}
