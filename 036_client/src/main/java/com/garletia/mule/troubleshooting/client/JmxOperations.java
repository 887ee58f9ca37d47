/*
 * Finds the troubleshooting MBean by a fixed object name and invokes the requested method on each
 * name found. The result is returned only when exactly one bean answered; otherwise the method
 * gives null. Name and connection errors, and errors raised by the invoked method, are wrapped in
 * JmxOperationException, so callers deal with one checked type.
 */
package com.garletia.mule.troubleshooting.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public final class JmxOperations {

    private static final String TROUBLESHOOTING_BEAN_NAME =
            "com.garletia.mule.troubleshooting.plugin:type=com.garletia.mule.troubleshooting.plugin.mbean.Troubleshooting";
    private static final Logger LOGGER = LogManager.getLogger(JmxOperations.class);

    public static Object invokeMBean(MBeanServerConnection mBeanConnection,
                                     String methodName,
                                     Object[] params,
                                     String[] signatures)
            throws JmxOperationException {
        try {
            ObjectName filterName = new ObjectName(TROUBLESHOOTING_BEAN_NAME);
            // The name contains no wildcard, so the query returns either that one bean or an empty
            // set.
            Set<ObjectName> beanSet = mBeanConnection.queryNames(filterName, null);

            if (beanSet.isEmpty()) {
                // Passing suppliers defers building the message until debug logging is enabled.
                LOGGER.debug("No MBean found with filter {}", new Supplier[]{() -> filterName});
            } else {
                LOGGER.debug("MBeans found in domain java.lang:");
                List<Object> results = new ArrayList<>();

                for (ObjectName beanObjectName : beanSet) {
                    LOGGER.debug("MBeans returned: {}", new Supplier[]{beanObjectName::toString});
                    final Object result =
                            mBeanConnection.invoke(beanObjectName, methodName, params, signatures);
                    LOGGER.debug("MBean response: {}", result);
                    results.add(result);
                }
                // Null unless exactly one bean gave a result.
                Object resultToReturn = null;
                if (results.size() == 1) {
                    resultToReturn = results.get(0);
                }
                return resultToReturn;
            }
        } catch (MalformedObjectNameException | IOException | InstanceNotFoundException | MBeanException | ReflectionException e) {
            throw new JmxOperationException("Error while invoking MBean", e);
        }
        // Reached only when no bean matched; getOperationDefinitions turns this null into "No Mule
        // instances found".
        return null;
    }

}
