/*
 * Manages whether this Mule runtime belongs to a cluster by writing or removing a clustering
 * ticket through the cluster core extension and then restarting the runtime, and reads that ticket
 * back to report membership. The extension arrives through setClusterCoreExtension, which also
 * registers this object as primary-node and membership listener. Add, remove and the membership
 * queries all check first that the extension was set. Membership events keep an in-memory member
 * list current and forward change notifications to injected handlers, while primary-node events go
 * to a second handler list. initialise must run before add or remove, because it resolves the
 * administration service used for restarts.
 */
package com.garletia.agent.services.clustering;

import com.google.inject.Injector;
import com.garletia.agent.domain.cluster.ClusterMember;
import com.garletia.agent.domain.cluster.ClusterMembership;
import com.garletia.agent.domain.cluster.ClusterMembershipChangeAction;
import com.garletia.agent.domain.cluster.ClusterMembershipChangeNotification;
import com.garletia.agent.domain.cluster.PrimaryNodeNotification;
import com.garletia.agent.exception.AgentClusteringException;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.AdministrationService;
import com.garletia.agent.services.ClusteringService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.RuntimeVersionService;
import com.garletia.mule.runtime.module.cluster.api.ClusterCoreExtension;
import com.garletia.mule.runtime.module.cluster.api.ClusterMemberInfo;
import com.garletia.mule.runtime.module.cluster.api.ClusteringTicket;
import com.garletia.mule.runtime.module.cluster.api.notification.ClusterMembershipEvent;
import com.garletia.mule.runtime.module.cluster.api.notification.ClusterMembershipListener;
import com.garletia.mule.runtime.module.cluster.api.notification.PrimaryClusterNodeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.container.api.MuleCoreExtensionDependency;

/**
 * This service allows an Agent user to add/remove a cluster configuration
 * to a Mule instance. The cluster configuration will be applied by restarting
 * the Mule server.
 */
@Named("mule.agent.clustering.service")
@Singleton
public class AgentClusteringService extends ConfigurableAgentService
    implements ClusteringService, PrimaryClusterNodeListener, ClusterMembershipListener, Initialisable
{

  private static final Logger LOGGER = LogManager.getLogger(AgentClusteringService.class);
  /**
   * Null until setClusterCoreExtension is called; checkClusterSupport treats null as clustering
   * being unsupported on this instance.
   */
  private ClusterCoreExtension clusterCoreExtension;
  /**
   * Returned by the membership listener registration and used by doStop to unregister; stays null
   * if the extension was never set.
   */
  private String listenerRegistrationId;
  /**
   * Filled by init and updated by memberAdded and memberRemoved; getCurrentClusterMembers hands
   * out this same list object, not a copy.
   */
  private List<ClusterMember> clusterMembers = new LinkedList<>();

  /**
   * Not injected; it is looked up from the injector in initialise, so it is null until initialise
   * has run.
   */
  AdministrationService administrationService;
  /**
   * Each handler here is called with a new PrimaryNodeNotification by onNotification.
   */
  @Inject
  List<InternalMessageHandler<PrimaryNodeNotification>> primaryNodeInternalHandlers;
  /**
   * Each handler here receives an ADDED or REMOVED notification from memberAdded or memberRemoved.
   */
  @Inject
  List<InternalMessageHandler<ClusterMembershipChangeNotification>> membershipChangeInternalHandlers;

  /**
   * Consulted only when building a ticket, to decide whether an explicit clustering port may be
   * included.
   */
  @Inject
  private RuntimeVersionService runtimeVersionService;

  @Inject
  private Injector injector;


  @Override
  public void initialise()
  {
    administrationService = injector.getInstance(AdministrationService.class);
  }

  @Override
  protected void doStart() throws MuleException
  {

  }

  @Override
  protected void doStop() throws MuleException
  {
    // With no extension set, no listener was registered, so there is nothing to unregister.
    if (listenerRegistrationId != null)
    {
      clusterCoreExtension.unregisterClusterMembershipListener(listenerRegistrationId);
    }
  }

  /**
   * This method implements the process of adding a Mule instance to a cluster.
   * The Mule server is restarted.
   *
   * @param clusterMembership object containing the data for creating the clustering ticket.
   */
  @Override
  public void addToCluster(ClusterMembership clusterMembership)
  {
    LOGGER.info("Adding the Mule runtime to the Cluster: Id: {} - Is Multicast?: {} - Node Number: {} - Other Nodes IPs: {} - Hazelcast Port: {}",
                clusterMembership.getClusterId(),
                clusterMembership.isMulticastEnabled(),
                clusterMembership.getNodeNumber(),
                joinIPs(clusterMembership.getNodeIPs()),clusterMembership.getClusteringPort());

    // Throws AgentClusteringException before any validation when no extension is present.
    checkClusterSupport();

    // With multicast off, the node IP list is the only peer information put in the ticket, so a
    // missing or empty list is rejected before anything is written.
    if (!clusterMembership.isMulticastEnabled() && (clusterMembership.getNodeIPs() == null || clusterMembership.getNodeIPs().isEmpty()))
    {
      throw new IllegalArgumentException("Node IP addresses need to be provided when multicast is disabled");
    }

    try
    {
      // The ticket is stored first and the restart runs only if storing succeeded; a failure in
      // either step is wrapped with the underlying cause rather than the wrapper exception.
      clusterCoreExtension.putClusteringTicket(createClusteringTicket(clusterMembership));

      administrationService.restartRuntime();

    }
    catch (MuleRuntimeException e)
    {
      throw new AgentClusteringException("Cluster descriptor file could not be written.", e.getCause());
    }
    catch (RuntimeRestartException e)
    {
      throw new AgentClusteringException("Could not restart the server.", e.getCause());
    }
  }

  /**
   * This method implements the process of removing a Mule instance from a cluster.
   * The Mule server is restarted.
   */
  @Override
  public void removeFromCluster()
  {
    LOGGER.info("Removing the Mule runtime from the Cluster.");

    checkClusterSupport();

    // Removing requires an existing ticket; isClustered also repeats the support check.
    if (!isClustered())
    {
      throw new UnsupportedOperationException("The server is not part of a cluster so it can not be removed from it");
    }

    try{
      // Same order as adding: the ticket is removed first, then the runtime restarts.
      clusterCoreExtension.removeClusteringTicket();

      administrationService.restartRuntime();

    }
    catch (MuleRuntimeException e)
    {
      throw new AgentClusteringException("Cluster descriptor file could not be read.", e.getCause());
    }
    catch (RuntimeRestartException e)
    {
      throw new AgentClusteringException("Could not restart the server.", e.getCause());
    }
  }

  /**
   * This method returns if the Mule instance is part of a cluster.
   *
   * @return {@code true} if the Mule instance is part of a cluster, or {@code false} otherwise
   */
  @Override
  public boolean isClustered()
  {
    checkClusterSupport();

    try
    {
      // A stored ticket is the only sign of membership, and an error reading it counts as not
      // clustered instead of being thrown.
      ClusteringTicket ticket = clusterCoreExtension.getClusteringTicket();
      return ticket != null;
    }
    catch (MuleRuntimeException e)
    {
      return false;
    }
  }

  /**
   * This method returns the cluster membership definition of the current Mule instance.
   *
   * @return the cluster membership or {@code null} if the clustering ticket can not be retrieved
   * @throws AgentClusteringException if the instance is not part of a cluster
   */
  @Override
  public ClusterMembership getClusterMembership()
  {
    // The ticket is read twice, once here and once below, so it can disappear in between and fail
    // the second read.
    if (isClustered())
    {
      try
      {
        ClusteringTicket clusteringTicket = clusterCoreExtension.getClusteringTicket();
        ClusterMemberInfo clusterMemberInfo = clusterCoreExtension.getClusterMemberInfo();

        // Merges the stored ticket configuration with live member info; the comma-joined IP string
        // is split back into a list.
        return new ClusterMembership(clusteringTicket.getClusterId(),
                                     clusteringTicket.getNodeNumber(),
                                     clusterMemberInfo.getUuid(),
                                     clusteringTicket.isMulticastEnabled(),
                                     clusterMemberInfo.isPrimary(),
                                     clusterMemberInfo.getHostAddress(),
                                     splitIPs(clusteringTicket.getNodeIPs()),
                                     clusterMemberInfo.getPort());
      }
      catch (MuleRuntimeException e)
      {
        LOGGER.error("Unexpected error retrieving clustering ticket from Mule");
        // Returns null instead of throwing, so callers must handle a null membership.
        return null;
      }
    }
    else
    {
      throw new AgentClusteringException("This server instance is not part of a cluster");
    }
  }

  /**
   * This method returns the current list of members on the current Mule instance cluster
   *
   * @return the cluster members list
   */
  @Override
  public List<ClusterMember> getCurrentClusterMembers()
  {
    if (isClustered())
    {
      // Because the live list is returned, later membership events show through to anyone holding
      // it.
      return clusterMembers;
    }
    else
    {
      throw new AgentClusteringException("This server instance is not part of a cluster");
    }
  }

  @Override
  public void onNotification()
  {
    for (InternalMessageHandler<PrimaryNodeNotification> primaryNodeInternalHandler : primaryNodeInternalHandlers)
    {
      primaryNodeInternalHandler.handle(new PrimaryNodeNotification());
    }
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers()
  {
    // Only the primary-node handlers are copied into the result; membership-change handlers are
    // not included.
    List<InternalMessageHandler> handlerList = new ArrayList<>(primaryNodeInternalHandlers);
    return handlerList;
  }

  /**
   * Appends to the existing list without clearing it, so repeated calls add duplicate entries.
   */
  public void init(Set<ClusterMemberInfo> membersInfo)
  {
    for (ClusterMemberInfo member : membersInfo)
    {
      this.clusterMembers.add(new ClusterMember(member.getUuid(), member.getHostAddress(), member.getPort()));
    }
  }

  @Override
  public void memberAdded(ClusterMembershipEvent membershipEvent)
  {
    LOGGER.info("Adding member {} to the cluster.", membershipEvent);
    ClusterMemberInfo member = membershipEvent.getMemberInfo();
    // Each event builds a new ClusterMember from uuid, host address and port; handlers are
    // notified after the list is updated.
    ClusterMember clusterMember = new ClusterMember(member.getUuid(), member.getHostAddress(), member.getPort());
    this.clusterMembers.add(clusterMember);
    for (InternalMessageHandler<ClusterMembershipChangeNotification> membershipChangeInternalHandler : membershipChangeInternalHandlers)
    {
      membershipChangeInternalHandler.handle(new ClusterMembershipChangeNotification(ClusterMembershipChangeAction.ADDED, clusterMember));
    }
  }

  @Override
  public void memberRemoved(ClusterMembershipEvent membershipEvent)
  {
    LOGGER.info("Removing member {} from the cluster.", membershipEvent);
    ClusterMemberInfo member = membershipEvent.getMemberInfo();
    ClusterMember clusterMember = new ClusterMember(member.getUuid(), member.getHostAddress(), member.getPort());
    // List.remove matches by equals against this new instance; if no element matches, the list is
    // unchanged but handlers are still notified.
    this.clusterMembers.remove(clusterMember);
    for (InternalMessageHandler<ClusterMembershipChangeNotification> membershipChangeInternalHandler : membershipChangeInternalHandlers)
    {
      membershipChangeInternalHandler.handle(new ClusterMembershipChangeNotification(ClusterMembershipChangeAction.REMOVED, clusterMember));
    }
  }

  @MuleCoreExtensionDependency
  public void setClusterCoreExtension(ClusterCoreExtension clusterCoreExtension)
  {
    this.clusterCoreExtension = clusterCoreExtension;
    // Both listeners are registered as soon as the extension is injected, so callbacks can arrive
    // before doStart.
    clusterCoreExtension.registerPrimaryNodeListener(this);
    listenerRegistrationId = clusterCoreExtension.registerClusterMembershipListener(this);
  }

  private static String joinIPs(List<String> ipList)
  {
    if (ipList == null || ipList.isEmpty())
    {
      // Returns null for an empty list too, so the log and the ticket never get an empty string.
      return null;
    }
    else
    {
      return ipList.toString().replace("[", "").replace("]", "").replace(", ", ",");
    }
  }

  private static List<String> splitIPs(String ipString)
  {
    if (ipString == null)
    {
      return new LinkedList<>();
    }
    else
    {
      return Arrays.asList(ipString.split(","));
    }
  }

  private void checkClusterSupport() throws AgentClusteringException
  {
    if (clusterCoreExtension == null)
    {
      LOGGER.warn("Clustering is not supported for this server instance");
      throw new AgentClusteringException("Clustering is not supported for this server instance. Please contact MuleSoft Support.");
    }
  }

  private ClusteringTicket createClusteringTicket(ClusterMembership clusterMembership)
  {
    // The port goes into the ticket only when it is given, usable and supported by the runtime
    // version; otherwise the constructor without a port is used.
    if (isPortSetAndAvailable(clusterMembership.getClusteringPort()) && runtimeVersionService.supportsClusteringPort())
    {
      return new ClusteringTicket(
          clusterMembership.getClusterId(),
          clusterMembership.getNodeNumber(),
          0,
          joinIPs(clusterMembership.getNodeIPs()),
          null,
          clusterMembership.isMulticastEnabled(), clusterMembership.getClusteringPort()
      );
    }
    else
    {
      return new ClusteringTicket(
          clusterMembership.getClusterId(),
          clusterMembership.getNodeNumber(),
          0,
          joinIPs(clusterMembership.getNodeIPs()),
          null,
          clusterMembership.isMulticastEnabled()
      );
    }
  }

  private boolean isPortSetAndAvailable(Integer port)
  {
    if (port == null)
    {
      return false;
    }
    Integer currentClusteringPort = getCurrentClusteringPort();
    // A requested port that equals the one in the current ticket is accepted without probing its
    // availability.
    if (currentClusteringPort != null && currentClusteringPort.equals(port))
    {
      return true;
    }
    if (!administrationService.isPortAvailable(port))
    {
      LOGGER.info("Port {} isn't open or accessible. Hazelcast's port autoincrement will be enabled.", port);
      return false;
    }
    return true;
  }

  private Integer getCurrentClusteringPort()
  {
    try
    {
      ClusteringTicket currentClusteringTicket = clusterCoreExtension.getClusteringTicket();
      // A null ticket means there is no current port to compare against.
      return currentClusteringTicket == null ? null : currentClusteringTicket.getTcpInboundPort();
    }
    catch (MuleRuntimeException runtimeException)
    {
      LOGGER.warn("Couldn't retrieve the current clustering ticket. Error: {}.",
                  ExceptionUtils.getRootCauseMessage(runtimeException));
      // Logs the full exception only at debug level, after the warning has recorded the root cause
      // message.
      LOGGER.debug(runtimeException);
      return null;
    }
  }
}
