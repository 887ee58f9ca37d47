// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Deploys applications and domains from files (a jar or a folder), named after the file, and tells the
 * listeners each step; the files are kept in the runtime's folders. An application's deployment property "domain" names its domain.
 * An artifact whose extension cannot be loaded (one that requires a licence, say) fails to deploy.
 */
public class StandInDeploymentService implements DeploymentService {

  private final Map<String, StandInArtifact> applications = new ConcurrentHashMap<>();
  private final Map<String, StandInArtifact> domains = new ConcurrentHashMap<>();
  private final List<DeploymentListener> applicationListeners = new CopyOnWriteArrayList<>();
  private final List<DeploymentListener> domainListeners = new CopyOnWriteArrayList<>();
  private final ReentrantLock lock = new ReentrantLock();

  @Override
  public Application findApplication(String appName) {
    return applications.get(appName);
  }

  @Override
  public List<Application> getApplications() {
    return new ArrayList<>(applications.values());
  }

  @Override
  public Domain findDomain(String domainName) {
    return domains.get(domainName);
  }

  @Override
  public Collection<Application> findDomainApplications(String domain) {
    return applications.values().stream()
        .filter(app -> app.getDomain() != null && app.getDomain().getArtifactName().equals(domain))
        .collect(Collectors.toList());
  }

  @Override
  public List<Domain> getDomains() {
    return new ArrayList<>(domains.values());
  }

  @Override
  public ReentrantLock getLock() {
    return lock;
  }

  @Override
  public void deploy(URI appArchiveUri) {
    deploy(appArchiveUri, new Properties());
  }

  @Override
  public void deploy(URI appArchiveUri, Properties appProperties) {
    File file = install(new File(appArchiveUri), "apps");
    String domainName = appProperties.getProperty("domain");
    // A domain name with no deployed domain leaves the application with no domain in this stub,
    // where the Mule runtime fails the deployment instead.
    Domain domain = domainName == null ? null : domains.get(domainName);
    deployArtifact(new StandInArtifact(artifactName(file), file, domain, appProperties), applications,
                   applicationListeners);
  }

  @Override
  public void undeploy(String appName) {
    undeployArtifact(appName, applications, applicationListeners);
  }

  @Override
  public void redeploy(String artifactName) {
    StandInArtifact application = applications.get(artifactName);
    if (application != null) {
      undeploy(artifactName);
      deploy(application.getLocation().toURI(), application.getDescriptor().getDeploymentProperties().orElse(new Properties()));
    }
  }

  @Override
  public void deployDomain(URI domainArchiveUri) {
    File file = install(new File(domainArchiveUri), "domains");
    deployArtifact(new StandInArtifact(artifactName(file), file, null, new Properties()), domains, domainListeners);
  }

  @Override
  public void undeployDomain(String domainName) {
    findDomainApplications(domainName).forEach(app -> undeploy(app.getArtifactName()));
    undeployArtifact(domainName, domains, domainListeners);
  }

  @Override
  public void redeployDomain(String domainName) {
    StandInArtifact domain = domains.get(domainName);
    if (domain != null) {
      undeployDomain(domainName);
      deployDomain(domain.getLocation().toURI());
    }
  }

  @Override
  public void addDeploymentListener(DeploymentListener listener) {
    applicationListeners.add(listener);
  }

  @Override
  public void removeDeploymentListener(DeploymentListener listener) {
    applicationListeners.remove(listener);
  }

  @Override
  public void addDomainDeploymentListener(DeploymentListener listener) {
    domainListeners.add(listener);
  }

  @Override
  public void removeDomainDeploymentListener(DeploymentListener listener) {
    domainListeners.remove(listener);
  }

  private void deployArtifact(StandInArtifact artifact, Map<String, StandInArtifact> artifacts,
                              List<DeploymentListener> listeners) {
    String name = artifact.getArtifactName();
    notify(listeners, l -> l.onDeploymentStart(name));
    if (!artifact.getLocation().exists()) {
      artifact.setStatus(ApplicationStatus.DEPLOYMENT_FAILED);
      notify(listeners, l -> l.onDeploymentFailure(name, new IllegalArgumentException("No file " + artifact.getLocation())));
      return;
    }
    CustomizationService customization = new CustomizationService() {

      @Override
      public void registerCustomServiceImpl(String serviceId, Object serviceImpl) {
        artifact.getStandInRegistry().register(serviceId, serviceImpl);
      }

      @Override
      public void registerCustomServiceClass(String serviceId, Class<?> serviceClass) {
        try {
          artifact.getStandInRegistry().register(serviceId, serviceClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
          throw new IllegalArgumentException("Cannot create " + serviceClass.getName(), e);
        }
      }
    };
    notify(listeners, l -> l.onArtifactCreated(name, customization));
    try {
      artifact.loadExtension();
      artifact.initialiseServices();
      artifact.setStatus(ApplicationStatus.INITIALISED);
      notify(listeners, l -> l.onArtifactInitialised(name, artifact.getRegistry()));
      artifacts.put(name, artifact);
      artifact.startServices();
    } catch (MuleException | RuntimeException e) {
      artifacts.remove(name);
      artifact.setStatus(ApplicationStatus.DEPLOYMENT_FAILED);
      notify(listeners, l -> l.onDeploymentFailure(name, e));
      return;
    }
    artifact.setStatus(ApplicationStatus.STARTED);
    notify(listeners, l -> l.onDeploymentSuccess(name));
  }

  private void undeployArtifact(String name, Map<String, StandInArtifact> artifacts, List<DeploymentListener> listeners) {
    StandInArtifact artifact = artifacts.get(name);
    if (artifact == null) {
      return;
    }
    notify(listeners, l -> l.onUndeploymentStart(name));
    artifacts.remove(name);
    artifact.dispose();
    notify(listeners, l -> l.onUndeploymentSuccess(name));
  }

  /**
   * A listener that fails is reported and does not stop the others nor the deployment.
   */
  private static void notify(List<DeploymentListener> listeners, Consumer<DeploymentListener> event) {
    for (DeploymentListener listener : listeners) {
      try {
        event.accept(listener);
      } catch (RuntimeException e) {
        System.err.println("Deployment listener " + listener.getClass().getName() + " failed: " + e.getMessage());
      }
    }
  }

  /**
   * Like the runtime, a deployed file is copied into MULE_HOME/apps or MULE_HOME/domains (when
   * mule.home is set and it is not there already); a folder is used where it is.
   */
  private static File install(File file, String folder) {
    String home = System.getProperty("mule.home");
    if (home == null || !file.isFile()) {
      return file;
    }
    File target = new File(new File(home, folder), file.getName());
    if (!target.getAbsoluteFile().equals(file.getAbsoluteFile())) {
      try {
        Files.createDirectories(target.getParentFile().toPath());
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        throw new UncheckedIOException("Could not install " + file.getName(), e);
      }
    }
    return target;
  }

  private static String artifactName(File file) {
    String name = file.getName();
    return name.endsWith(".jar") ? name.substring(0, name.length() - ".jar".length()) : name;
  }
}
