/*
 * Wraps a PropagationInfo given at construction and returns it unchanged; both reload methods do
 * nothing, so the held info never changes after the constructor.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.client.api.PropagationInfo;

public class SimplePropagationProvider implements IPropagationInfoProvider
{

    private final PropagationInfo propagationInfo;

    public SimplePropagationProvider(PropagationInfo propagationInfo)
    {
        this.propagationInfo = propagationInfo;
    }

    @Override
    public PropagationInfo getPropagationInfo()
    {
        return propagationInfo;
    }

    @Override
    public void reloadPropagation()
    {
    }

    @Override
    public void reloadComponentDataSense()
    {
    }

}
