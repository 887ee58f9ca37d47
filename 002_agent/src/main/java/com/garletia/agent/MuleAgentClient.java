/*
 * Lifecycle contract for a client that hands out connections looked up by id.
 */
package com.garletia.agent;

public interface MuleAgentClient {

    public void start() throws Exception;

    public void stop() throws Exception;

    public boolean isStarted();

    public void addNotificationListener(Object listener);

    public MuleAgentConnection getMuleAgentConnection(AgentConnectionId id);
}
