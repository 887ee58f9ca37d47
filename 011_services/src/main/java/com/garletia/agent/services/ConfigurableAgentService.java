/*
 * Base for agent services whose running state follows a configurable enabled flag. After
 * configuration sets enabled, the post-configure hook wraps it in an OnOffSwitch with two
 * callbacks: the enabler runs doStart and the disabler goes through stop. Lifecycle start and stop
 * reach the subclass hooks only while the switch reports enabled. enable, isEnabled, start and
 * stop all use the switch, so createSwitchService must have run before any of them.
 */
package com.garletia.agent.services;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.PostConfigure;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;

/**
 * Mule agent service that can be configured and/or enabled/disabled.
 *
 */
public abstract class ConfigurableAgentService implements MuleAgentService, Startable, Stoppable
{

    private OnOffSwitch enabledSwitch;

    @Configurable(method = "isEnabledByDefault")
    protected boolean enabled;

    protected abstract void doStart() throws MuleException;

    protected abstract void doStop() throws MuleException;

    /**
     * Creates the on/off switch from the configured state, once configuration has been applied.
     */
    @PostConfigure
    public void createSwitchService()
    {

        // The null check keeps a repeated post-configure call from replacing an existing switch
        // and its current state.
        if (enabledSwitch == null)
        {
            enabledSwitch = new OnOffSwitch(enabled, new AgentServiceEnabler(), new AgentServiceDisabler());
        }

    }

    public boolean isEnabledByDefault()
    {
        return true;
    }

    /**
     * @see com.garletia.agent.services.MuleAgentService#enable(boolean)
     */
    @Override
    public void enable(boolean state) throws AgentEnableOperationException
    {
        enabledSwitch.switchTo(state);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garletia.agent.services.MuleAgentService#isEnabled()
     */
    @Override
    public boolean isEnabled()
    {
        return enabledSwitch.isEnabled();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.mule.runtime.api.lifecycle.Startable#start()
     */
    @Override
    public final void start() throws MuleException
    {
        // A service whose switch is off skips doStart here, so it stays idle through lifecycle
        // start.
        if (enabledSwitch.isEnabled())
        {
            doStart();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.mule.runtime.api.lifecycle.Stoppable#stop()
     */
    @Override
    public final void stop() throws MuleException
    {
        if (enabledSwitch.isEnabled())
            doStop();
    }

    private class AgentServiceEnabler implements OnOffSwitch.OnOffSwitchEnabler
    {

        @Override
        public void enable() throws AgentEnableOperationException
        {
            try
            {
                doStart();
            }
            catch (MuleException e)
            {
                // Wraps the checked MuleException so this callback can report it as an enable
                // failure, keeping the original cause.
                throw new AgentEnableOperationException("Could not start " + ConfigurableAgentService.this.getClass(), e);
            }
        }
    }

    private class AgentServiceDisabler implements OnOffSwitch.OnOffSwitchDisabler
    {

        @Override
        public void disable() throws AgentEnableOperationException
        {
            try
            {
                // Goes through stop rather than doStop, so doStop runs only if the switch still
                // reports enabled when this callback runs.
                stop();
            }
            catch (MuleException e)
            {
                throw new AgentEnableOperationException("Could not stop " + ConfigurableAgentService.this.getClass(), e);
            }
        }
    }
}
