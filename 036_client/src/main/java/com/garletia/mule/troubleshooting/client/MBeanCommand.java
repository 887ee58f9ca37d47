/*
 * Callback that performs one action against an MBean server connection.
 */
package com.garletia.mule.troubleshooting.client;

import javax.management.MBeanServerConnection;

public interface MBeanCommand {

    void execute(MBeanServerConnection connection) throws JmxOperationException;
}
