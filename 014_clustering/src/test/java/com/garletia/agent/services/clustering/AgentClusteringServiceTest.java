/*
 * Starts a runtime container in a temporary home and takes the clustering service from the agent's
 * injector. Where a test needs one, it gives the service an in-memory cluster extension whose
 * ticket and membership listener live in this test's fields. Joining is checked through what
 * addToCluster leaves behind even though it throws. Member changes are driven by calling the
 * captured listener directly. MembershipChangeRecorder.CHANGES is cleared before each test because
 * it is static.
 */
package com.garletia.agent.services.clustering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.cluster.ClusterMember;
import com.garletia.agent.domain.cluster.ClusterMembership;
import com.garletia.agent.domain.cluster.ClusterMembershipChangeAction;
import com.garletia.agent.exception.AgentClusteringException;
import com.garletia.agent.services.ClusteringService;
import com.garletia.mule.runtime.module.cluster.api.ClusterCoreExtension;
import com.garletia.mule.runtime.module.cluster.api.ClusterMemberInfo;
import com.garletia.mule.runtime.module.cluster.api.ClusteringTicket;
import com.garletia.mule.runtime.module.cluster.api.notification.ClusterMembershipEvent;
import com.garletia.mule.runtime.module.cluster.api.notification.ClusterMembershipListener;
import com.garletia.mule.runtime.module.cluster.api.notification.PrimaryClusterNodeListener;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The agent's clustering service writes the clustering ticket through the runtime's cluster
 * extension (an in-memory one here), then restarts the runtime (which the stand-in refuses), reads
 * the membership back and follows the members that join.
 */
class AgentClusteringServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private ClusteringService clustering;
  private ClusteringTicket ticket;
  private ClusterMembershipListener membershipListener;

  @BeforeEach
  void start() throws Exception {
    MembershipChangeRecorder.CHANGES.clear();
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    clustering = agent.getInjector().getInstance(ClusteringService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void joinsTheClusterAndFollowsItsMembers() throws Exception {
    ((AgentClusteringService) clustering).setClusterCoreExtension(new InMemoryClusterExtension());
    int port;
    // Binding a server socket to port 0 lets the system pick a free loopback port, and closing it
    // at once frees that port for the ticket.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }

    // addToCluster writes the ticket before it tries to restart the server, so the ticket can
    // still be checked below after the restart fails.
    AgentClusteringException restart = assertThrows(AgentClusteringException.class, () -> clustering.addToCluster(
        new ClusterMembership("c1", 1, null, false, false, null, Arrays.asList("127.0.0.2", "127.0.0.3"), port)));
    assertEquals("Could not restart the server.", restart.getMessage());
    assertEquals("127.0.0.2,127.0.0.3", ticket.getNodeIPs());
    assertEquals(port, ticket.getTcpInboundPort());

    // After the failed restart, the service still reports itself clustered and reads back the
    // membership with the id and node IPs it was given.
    assertTrue(clustering.isClustered());
    ClusterMembership membership = clustering.getClusterMembership();
    assertEquals("c1", membership.getClusterId());
    assertEquals(Arrays.asList("127.0.0.2", "127.0.0.3"), membership.getNodeIPs());

    // Calling the listener that the service registered makes node n2 join. n2 becomes the only
    // current member, with the host and port that member(...) reports, and one ADDED change
    // reaches the recorder.
    membershipListener.memberAdded(new ClusterMembershipEvent(member("n2")));
    assertEquals(Collections.singletonList(new ClusterMember("n2", "127.0.0.2", 5701)), clustering.getCurrentClusterMembers());
    assertEquals(ClusterMembershipChangeAction.ADDED, MembershipChangeRecorder.CHANGES.get(0).getAction());
  }

  @Test
  void refusesWithoutClusterSupportOrWithoutNodesToJoin() {
    // Before a cluster extension is set, even isClustered refuses with AgentClusteringException.
    assertThrows(AgentClusteringException.class, () -> clustering.isClustered());

    ((AgentClusteringService) clustering).setClusterCoreExtension(new InMemoryClusterExtension());
    // A membership with no node IPs and no port is rejected before any ticket is written, so
    // ticket stays null.
    assertThrows(IllegalArgumentException.class,
                 () -> clustering.addToCluster(new ClusterMembership("c1", 1, null, false, false, null, null, null)));
    assertNull(ticket);
  }

  private static ClusterMemberInfo member(String uuid) {
    return new ClusterMemberInfo() {

      @Override
      public String getUuid() {
        return uuid;
      }

      @Override
      public String getHostAddress() {
        return "127.0.0.2";
      }

      @Override
      public int getPort() {
        return 5701;
      }

      @Override
      public boolean isPrimary() {
        return false;
      }
    };
  }

  /** The runtime's cluster extension, keeping the ticket in memory. */
  private class InMemoryClusterExtension implements ClusterCoreExtension {

    @Override
    public ClusteringTicket getClusteringTicket() {
      return ticket;
    }

    @Override
    public void putClusteringTicket(ClusteringTicket clusteringTicket) {
      ticket = clusteringTicket;
    }

    @Override
    public void removeClusteringTicket() {
      ticket = null;
    }

    @Override
    public ClusterMemberInfo getClusterMemberInfo() {
      // This node reports itself as n1, and n1 does not appear in the current members checked in
      // the first test.
      return member("n1");
    }

    @Override
    public void registerPrimaryNodeListener(PrimaryClusterNodeListener listener) {
    }

    /**
     * Keeps the registered listener so the tests can fire membership events; r1 is the id that
     * unregistering would receive.
     */
    @Override
    public String registerClusterMembershipListener(ClusterMembershipListener listener) {
      membershipListener = listener;
      return "r1";
    }

    @Override
    public void unregisterClusterMembershipListener(String registrationId) {
      membershipListener = null;
    }
  }
}
