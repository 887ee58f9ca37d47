/*
 * Gives configurable agent services empty start and stop hooks and an empty internal-handler list,
 * so subclasses override only the behaviour they need.
 */
package org.mule.tooling.internal.service;

import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;

import java.util.Collections;
import java.util.List;

import org.mule.runtime.api.exception.MuleException;

public abstract class AbstractConfigurableService extends ConfigurableAgentService
{

    @Override
    protected void doStart() throws MuleException
    {

    }

    @Override
    protected void doStop() throws MuleException
    {

    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers()
    {
        // The shared immutable empty list throws UnsupportedOperationException if a caller tries
        // to add handlers to it.
        return Collections.emptyList();
    }
}
