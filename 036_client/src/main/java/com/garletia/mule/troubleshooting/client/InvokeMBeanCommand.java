/*
 * Holds an operation name, its arguments and their signature types as given. execute passes them,
 * with the connection, to JmxOperations.invokeMBean and stores the return value for getResult. The
 * result stays null until an execute succeeds, and a JmxOperationException leaves the earlier
 * result in place, since the assignment never happens.
 */
package com.garletia.mule.troubleshooting.client;

import javax.management.MBeanServerConnection;

/**
 * Calls one operation of the troubleshooting MBean and keeps what it returned.
 */
public class InvokeMBeanCommand implements MBeanCommand {

    private final String methodName;
    private final Object[] params;
    private final String[] signatures;
    private Object result;

    public InvokeMBeanCommand(String methodName, Object[] params, String[] signatures) {
        this.methodName = methodName;
        this.params = params;
        this.signatures = signatures;
    }

    @Override
    public void execute(MBeanServerConnection connection) throws JmxOperationException {
        result = JmxOperations.invokeMBean(connection, methodName, params, signatures);
    }

    public Object getResult() {
        return result;
    }
}
