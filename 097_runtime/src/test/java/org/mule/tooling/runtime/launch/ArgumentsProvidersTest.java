/*
 * Checks two launch argument providers against mocked launches. The clustering provider is
 * expected to turn the configuration's cluster node id into one -Dmule.clusterId token, to put a
 * fresh UUID in its place for the FROM_UUID marker, and to add nothing when the attribute is
 * absent. The proxy provider is expected to copy this JVM's http proxy system properties into the
 * arguments, skipping any that the launch already sets.
 */
package org.mule.tooling.runtime.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.launchConfiguration.StartAsClusterComponent;

class ArgumentsProvidersTest {

  @AfterEach
  void clearProxy() {
    // The proxy test sets JVM-wide system properties, so they are cleared after every test to keep
    // them out of later tests.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  private static ILaunch launchWithClusterNode(String nodeId) throws Exception {
    ILaunchConfiguration configuration = mock(ILaunchConfiguration.class);
    // A null node id stands for a configuration without the attribute, so hasAttribute answers
    // false.
    when(configuration.hasAttribute("clusterNodeId")).thenReturn(nodeId != null);
    when(configuration.getAttribute("clusterNodeId", "")).thenReturn(nodeId);
    ILaunch launch = mock(ILaunch.class);
    when(launch.getLaunchConfiguration()).thenReturn(configuration);
    return launch;
  }

  @Test
  void clusterNodeIdBecomesOneArgumentTokenOrAFreshUuid() throws Exception {
    StringBuffer args = new StringBuffer("-Xmx1g");
    new ClusteringArgumentsProvider().appendArguments(args, launchWithClusterNode("my node/1 $'x'"));
    // Each space, slash, dollar sign and quote becomes an underscore, so "my node/1 $'x'" stays
    // one argument; a space separates it from the existing "-Xmx1g".
    assertEquals("-Xmx1g -Dmule.clusterId=my_node_1___x_", args.toString());

    StringBuffer generated = new StringBuffer();
    new ClusteringArgumentsProvider().appendArguments(generated, launchWithClusterNode(StartAsClusterComponent.FROM_UUID));
    // Thirty-six hex digits and dashes is the textual UUID form, and the leading space is expected
    // even in an empty buffer.
    assertTrue(generated.toString().matches(" -Dmule.clusterId=[0-9a-f-]{36}"), generated.toString());

    StringBuffer none = new StringBuffer();
    new ClusteringArgumentsProvider().appendArguments(none, launchWithClusterNode(null));
    assertEquals("", none.toString());
  }

  @Test
  void proxySettingsOfTheStudioPassToTheRuntimeUnlessTheLaunchSetsThem() throws Exception {
    System.setProperty("http.proxyHost", "proxy.invalid");
    System.setProperty("http.proxyPort", "3128");
    StringBuffer args = new StringBuffer("-Dhttp.proxyPort=8080");

    new ProxyArgumentsProvider().appendArguments(args, launchWithClusterNode(null));

    // The launch already holds -Dhttp.proxyPort=8080, so the port 3128 is not added and only the
    // host is appended.
    assertEquals("-Dhttp.proxyPort=8080 -Dhttp.proxyHost=proxy.invalid", args.toString());
  }
}
