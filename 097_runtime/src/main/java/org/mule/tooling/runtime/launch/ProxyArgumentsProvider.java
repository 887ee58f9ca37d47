/*
 * Forwards the IDE's JVM proxy system properties to the launched runtime as -D arguments.
 */
package org.mule.tooling.runtime.launch;

import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.ILaunch;

public class ProxyArgumentsProvider implements IMuleLaunchArgumentsProvider {

  List<String> proxyValues = Arrays.asList("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts",
      "socksProxyHost", "socksProxyPort", "java.net.socks.username", "java.net.socks.password");

  @Override
  public void appendArguments(StringBuffer strBuffer, ILaunch iLaunch) {
    String previousVmArgs = strBuffer.toString();
    for (String proxyValue : proxyValues) {
      String proxyPropertyValue = System.getProperty(proxyValue, "");
      String key = "-D" + proxyValue;
      // A property is skipped when it is unset or empty, or when its key already appears in the
      // arguments present before this call. For example, http.proxyPort=8080 appends "
      // -Dhttp.proxyPort=8080".
      if (!proxyPropertyValue.isEmpty() && !previousVmArgs.contains(key)) {
        strBuffer.append(" " + key + "=" + proxyPropertyValue);
      }
    }
  }
}
