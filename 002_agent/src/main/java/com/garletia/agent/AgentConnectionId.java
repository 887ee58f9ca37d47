/*
 * Identity key for an agent connection; subclasses must define equality.
 */
package com.garletia.agent;

public abstract class AgentConnectionId {

    abstract public int hashCode();
    abstract public boolean equals(Object obj);
    abstract public String toString();
}
