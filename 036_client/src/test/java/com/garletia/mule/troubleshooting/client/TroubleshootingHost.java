package com.garletia.mule.troubleshooting.client;

import com.garletia.mule.runtime.module.plugin.api.MulePlugin;

import java.lang.reflect.Field;
import java.util.ServiceLoader;

import javax.inject.Inject;

import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;

/**
 * The JVM the client attaches to: loads the plug-ins from their service files, injects the
 * troubleshooting service as the runtime does, starts them and waits until its input closes.
 */
public class TroubleshootingHost {

  public static void main(String[] args) throws Exception {
    TroubleshootingService service = new EchoTroubleshootingService();
    for (MulePlugin plugin : ServiceLoader.load(MulePlugin.class)) {
      for (Field field : plugin.getClass().getDeclaredFields()) {
        if (field.isAnnotationPresent(Inject.class) && field.getType() == TroubleshootingService.class) {
          field.setAccessible(true);
          field.set(plugin, service);
        }
      }
      plugin.initialise();
      plugin.start();
    }
    System.out.println("READY");
    System.out.flush();
    while (System.in.read() != -1) {
      // runs until the test closes the input
    }
  }
}
