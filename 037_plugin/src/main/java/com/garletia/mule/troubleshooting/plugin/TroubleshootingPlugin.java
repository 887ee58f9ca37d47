/*
 * Exposes the injected troubleshooting service over JMX. When the plugin starts, it wraps the
 * service in a Troubleshooting MBean and registers that bean with the platform MBean server, under
 * a name built from this class's package. Checked registration failures are logged rather than
 * thrown, so a failed registration does not stop the plugin from starting.
 */
package com.garletia.mule.troubleshooting.plugin;

import com.garletia.mule.troubleshooting.plugin.mbean.Troubleshooting;

import java.lang.management.ManagementFactory;

import javax.inject.Inject;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TroubleshootingPlugin extends BaseMulePlugin {

  private static final Logger LOGGER = LoggerFactory.getLogger(TroubleshootingPlugin.class);

  @Inject
  private TroubleshootingService troubleshootingService;

  @Override
  public void start() {
    registerTroubleshootingBean(new Troubleshooting(troubleshootingService));
  }

  private void registerTroubleshootingBean(Troubleshooting mBean) {
    try {
      MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      // The object name is the same on every call, so registering again while an earlier bean is
      // still present ends in InstanceAlreadyExistsException, which is only logged.
      mBeanServer.registerMBean(mBean, getObjectName());
    } catch (MalformedObjectNameException e) {
      LOGGER.error("Error creating object name", e);
    } catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
      LOGGER.error("Error registering MBean", e);
    }
  }

  /**
   * Built from getClass(), so a subclass in another package gets another domain. Example:
   * "com.garletia.mule.troubleshooting.plugin:type=com.garletia.mule.troubleshooting.plugin.mbean.Troubleshooting".
   */
  private ObjectName getObjectName() throws MalformedObjectNameException {
    return new ObjectName(String.format("%s:type=%s", this.getClass().getPackage().getName(), Troubleshooting.class.getName()));
  }

}
