/*
 * Deploys, undeploys, redeploys and lists Mule domains through the runtime's DeploymentService,
 * and reports what happens as DomainMuleDeploymentNotification messages to injected handlers. Each
 * deploy, undeploy and redeploy method takes the DeploymentService's shared ReentrantLock with a
 * 250 ms tryLock, writes the artifact as a .jar file when bytes or a URL are given, and releases
 * the lock in a finally block. setDeploymentService must run before doStart. doStart registers an
 * inner listener that turns each runtime lifecycle callback into a status notification, and doStop
 * removes it. Most I/O failures become UNDEPLOYED notifications rather than exceptions, while a
 * missing domain is both notified and thrown as IllegalArgumentException.
 */
package com.garletia.agent.services.deployment;

import com.garletia.agent.domain.deployment.Application;
import com.garletia.agent.domain.deployment.DeploymentStatus;
import com.garletia.agent.domain.deployment.Domain;
import com.garletia.agent.domain.deployment.DomainMuleDeploymentNotification;
import com.garletia.agent.exception.ConcurrentDeploymentException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ApplicationService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.DomainService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.runtime.module.reboot.api.MuleContainerBootstrapUtils;

/**
 * The DeploymentServiceAware setter is the only place deploymentService is assigned, and every
 * public method dereferences it, so the setter must run before doStart or any deployment call.
 */
@Named("mule.agent.domain.service")
@Singleton
public class AgentDomainService extends ConfigurableAgentService implements DomainService, DeploymentServiceAware {

    private static final Logger LOGGER = LogManager.getLogger(AgentDomainService.class);

    private DeploymentService deploymentService;
    /**
     * One listener instance is created per service, so the object removed in doStop is the same
     * one added in doStart.
     */
    private AgentDomainDeploymentListener deploymentDomainListener = new AgentDomainDeploymentListener();
    private ExecutorService redeploymentThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Every per-domain status notification goes to each of these handlers, in list order, through
     * sendDomainDeploymentNotification.
     */
    @Inject
    List<InternalMessageHandler<DomainMuleDeploymentNotification>> domainDeploymenHandlers;

    /**
     * These handlers receive the domain list built by listDomains, each time it is called.
     */
    @Inject
    List<InternalMessageHandler<List<Domain>>> domainListHandlers;

    @Inject
    private ApplicationService applicationService;

    /**
     * Appended to the domain name to build every artifact file name, so domain "orders" is written
     * as orders.jar.
     */
    private static final String ARTIFACT_EXTENSION = ".jar";
    
    public void setDeploymentService(DeploymentService deploymentService) {
        this.deploymentService = deploymentService;
    }

    @Override
    public void doStart() throws MuleException {
        this.deploymentService.addDomainDeploymentListener(this.deploymentDomainListener);
    }

    @Override
    public void doStop() throws MuleException {
        this.deploymentService.removeDomainDeploymentListener(this.deploymentDomainListener);
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers() {
        // Copies into a new list so that adding the list handlers does not change the injected
        // deployment-handler list.
        List<InternalMessageHandler> handlerList = new ArrayList<>(domainDeploymenHandlers);
        handlerList.addAll(domainListHandlers);

        return handlerList;
    }

    @Override
    public void deploy(String domainName, String url) throws ConcurrentDeploymentException {
        LOGGER.info("Deploying the {} domain from URL {}", domainName, url);
        // The lock comes from the DeploymentService itself, so it serialises this call with any
        // other holder of that same lock.
        final ReentrantLock lock = this.deploymentService.getLock();
        try {
            // Acquired inside the try so the finally always runs; if tryLock fails,
            // unlockDeploymentService sees the lock is not held and does nothing instead of
            // throwing IllegalMonitorStateException.
            this.lockDeploymentService(lock);
            URL urlObj = new URL(url);
            // The artifact lands in the JVM temp directory as <name>.jar; a name that resolves
            // outside that directory makes resolveArtifactFile throw IOException, which is
            // reported below as "The File does not exist".
            final File file = resolveArtifactFile(new File(System.getProperty("java.io.tmpdir")), domainName);
            // Commons IO openOutputStream creates missing parent directories and truncates any
            // existing file of the same name.
            BufferedOutputStream bos = new BufferedOutputStream(FileUtils.openOutputStream(file));
            try {
                IOUtils.copyLarge(urlObj.openStream(), bos);
            } finally {
                IOUtils.closeQuietly(bos);
            }
            // Runs only after the buffered stream is closed, so the runtime reads a fully written
            // jar.
            this.deploymentService.deployDomain(file.toURI());
        } catch (MalformedURLException e) {
            LOGGER.error("The URL {} for the domain {} is malformed. Error: {}", url, domainName, e.getMessage());
            sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName), DeploymentStatus.UNDEPLOYED,
                    "The URL is incorrect"));
            return;
        } catch (IOException e) {
            LOGGER.error("There the domain {} doesn't exist at {}. Error: {}", domainName, url, e.getMessage());
            sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName), DeploymentStatus.UNDEPLOYED,
                    "The File does not exist"));
            return;
        } catch (MuleRuntimeException e){
            LOGGER.error("There was an error on the Mule Runtime while deploying the application {}. Error: {}", domainName, e.getMessage());
            return;
        } finally {
            this.unlockDeploymentService(lock);
        }
    }

    @Override
    public void deploy(String domainName, byte[] domain) throws ConcurrentDeploymentException {
        LOGGER.info("Deploying the {} domain from jar file.", domainName);
        final ReentrantLock lock = this.deploymentService.getLock();
        // Stays null if the lock or createTempDir fails; removeTempDir then fails inside its own
        // catch and only logs.
        URI tempDirPath = null;
        try {
            this.lockDeploymentService(lock);
            // A new uniquely named directory per call, so a jar from an earlier request is never
            // reused.
            tempDirPath = createTempDir();
            final File file = resolveArtifactFile(new File(tempDirPath), domainName);

            // try-with-resources closes the stream before deployDomain reads the file.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(domain);
            }

            this.deploymentService.deployDomain(file.toURI());;
        } catch (IOException e) {
            LOGGER.error("The file for the domain {} is corrupt. Error: {}", domainName, e.getMessage());
            sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName), DeploymentStatus.UNDEPLOYED, 
                    "The File is corrupt"));
            return;
        } catch (MuleRuntimeException e){
            LOGGER.error("There was an error on the Mule Runtime while deploying the domain {}. Error: {}", domainName, e.getMessage());
            return;
        } finally {
            this.unlockDeploymentService(lock);
            // Runs after unlocking on every path, deleting the jar and its directory once
            // deployDomain has returned or failed.
            this.removeTempDir(tempDirPath);
        }
    }

    @Override
    public void undeploy(String domainName) throws ConcurrentDeploymentException {
        LOGGER.info("Undeploying the {} domain.", domainName);
        final ReentrantLock lock = this.deploymentService.getLock();
        try {
            this.lockDeploymentService(lock);
            // Fully qualified because the agent's own Domain type is imported under the short
            // name.
            org.mule.runtime.deployment.model.api.domain.Domain domain = deploymentService.findDomain(domainName);
            // A missing domain is announced as UNDEPLOYED and then thrown; the finally still
            // releases the lock.
            if (domain == null) {
                sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                        DeploymentStatus.UNDEPLOYED, "Nothing to undeploy"));
                throw new IllegalArgumentException("Domain does not exist:" + domainName);
            }
            this.deploymentService.undeployDomain(domainName);
        } finally {
            this.unlockDeploymentService(lock);
        }
    }

    @Override
    public void redeploy(String domainName) throws ConcurrentDeploymentException, IllegalArgumentException {
        LOGGER.info("Redeploying the {} domain.", domainName);
        final ReentrantLock lock = this.deploymentService.getLock();
        try {
            this.lockDeploymentService(lock);

            // Redeploys the artifact the runtime already has, with no file written by this method.
            if (deploymentService.findDomain(domainName) == null) {
                sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                        DeploymentStatus.UNDEPLOYED, "Nothing to redeploy"));
                throw new IllegalArgumentException("Domain does not exist:" + domainName);
            }
            this.deploymentService.redeployDomain(domainName);
        } finally {
            this.unlockDeploymentService(lock);
        }
    }

    @Override
    public void redeploy(String domainName, String url) throws ConcurrentDeploymentException {
        LOGGER.info("Redeploying the {} domain from URL {}", domainName, url);
        final ReentrantLock lock = this.deploymentService.getLock();
        DeploymentListener redeploymentListener = null;

        try {
            this.lockDeploymentService(lock);

            if (deploymentService.findDomain(domainName) == null) {
                sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                        DeploymentStatus.UNDEPLOYED, "Nothing to undeploy"));
                throw new IllegalArgumentException("Domain does not exist:" + domainName);
            }

            URL urlObj = new URL(url);
            // Unlike deploy, the file goes to the runtime's domains directory and replaces any
            // existing <name>.jar there, and no DeploymentService call follows the write.
            final File file = resolveArtifactFile(MuleContainerBootstrapUtils.getMuleDomainsDir(), domainName);
            BufferedOutputStream bos = new BufferedOutputStream(FileUtils.openOutputStream(file));
            try {
                // The download fully replaces the existing jar content, because openOutputStream
                // truncated the file before this copy.
                IOUtils.copyLarge(urlObj.openStream(), bos);
            } finally {
                IOUtils.closeQuietly(bos);
            }
        } catch (IOException e) {
            LOGGER.error("The domain {} doesn't exist at {}. Error: {}", domainName, url, e.getMessage());
            sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName), DeploymentStatus.UNDEPLOYED,
                    "The File does not exist"));
            return;
        } catch (Exception e) {
            if (redeploymentListener != null)
                this.deploymentService.removeDomainDeploymentListener(redeploymentListener);
            throw e;
        } finally {
            this.unlockDeploymentService(lock);
        }
    }

    @Override
    public void redeploy(String domainName, byte[] domain) throws ConcurrentDeploymentException {
        LOGGER.info("Redeploying the {} domain from jar file.", domainName);
        final ReentrantLock lock = this.deploymentService.getLock();
        DeploymentListener redeploymentListener = null;

        try {
            this.lockDeploymentService(lock);

            if (deploymentService.findDomain(domainName) == null) {
                sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                        DeploymentStatus.UNDEPLOYED, "Nothing to undeploy"));
                throw new IllegalArgumentException("Domain does not exist:" + domainName);
            }

            // Same target as the URL variant: the runtime's domains directory, overwriting the
            // current jar for this domain.
            final File file = resolveArtifactFile(MuleContainerBootstrapUtils.getMuleDomainsDir(), domainName);
            // Closed in the finally even when write fails, and that IOException is then reported
            // by the catch below.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(domain);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            LOGGER.error("The file for the domain {} is corrupt. Error: {}", domainName, e.getMessage());
            sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                    DeploymentStatus.UNDEPLOYED, "The File does not exist"));
            return;
        } catch (Exception e) {
            if (redeploymentListener != null)
                this.deploymentService.removeDomainDeploymentListener(redeploymentListener);
            throw e;
        } finally {
            this.unlockDeploymentService(lock);
        }
    }

    @Override
    public List<Domain> listDomains() {
        // Builds one agent Domain per runtime domain, then fills in each one's applications with a
        // separate runtime lookup by name.
        List<Domain> domains = convertDomains(deploymentService.getDomains());
        for (Domain domain: domains) {
            domain.setApplications(convertApplications(deploymentService.findDomainApplications(domain.getName())));
        }

        // Publishes the list to the list handlers synchronously, before returning it to the
        // caller.
        sendDomainListNotification(domains);

        return domains;
    }

    @Override
    public Domain getDomain(String domainName) {
        // A domain unknown to the runtime yields null with no notification, unlike undeploy and
        // redeploy.
        org.mule.runtime.deployment.model.api.domain.Domain muleDomain = deploymentService.findDomain(domainName);
        if (muleDomain != null) {
            final Domain domain = new Domain(domainName);
            List<Application> applications = convertApplications(deploymentService.findDomainApplications(domainName));
            domain.setApplications(applications);
            return domain;
        } else {
            return null;
        }
    }
    
    /**
     * Looks up each runtime application by artifact name in ApplicationService, so the result
     * holds whatever getApplication returns, in the runtime collection's iteration order.
     */
    private List<Application> convertApplications(Collection<org.mule.runtime.deployment.model.api.application.Application> muleApplications) {
        List<Application> applications = new LinkedList<>();
        for (org.mule.runtime.deployment.model.api.application.Application muleApplication : muleApplications) {
            applications.add(this.applicationService.getApplication(muleApplication.getArtifactName()));
        }
        return applications;
    }
    
    /**
     * Keeps only the artifact name of each runtime domain; applications are attached later by the
     * caller.
     */
    private List<Domain> convertDomains(Collection<org.mule.runtime.deployment.model.api.domain.Domain> muleDomains) {
        List<Domain> domains = new LinkedList<>();
        for (org.mule.runtime.deployment.model.api.domain.Domain muleDomain : muleDomains) {
            domains.add(new Domain(muleDomain.getArtifactName()));
        }
        return domains;
    }

    /**
     * Non-static, so every callback forwards through the enclosing service's handler list; each
     * runtime lifecycle event maps to exactly one DeploymentStatus.
     */
    private class AgentDomainDeploymentListener implements DeploymentListener {

        @Override
        public void onDeploymentSuccess(String artifactName) {
            // Success carries an empty message; only the failure callbacks carry text.
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.DEPLOYED, ""));

        }

        @Override
        public void onDeploymentStart(String artifactName) {
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.DEPLOYMENT_STARTED, ""));
        }

        @Override
        public void onDeploymentFailure(String artifactName, Throwable throwable) {
            // The message is whatever getMessage returns, which can be null for exceptions created
            // without one.
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.DEPLOYMENT_FAILED, throwable.getMessage()));
        }

        @Override
        public void onArtifactCreated(String artifactName, CustomizationService customizationService) {
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.CONTEXT_CREATED, ""));
        }

        @Override
        public void onArtifactInitialised(String artifactName, Registry artifactRegistry) {
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.CONTEXT_INITIALISED, ""));
        }

        @Override
        public void onUndeploymentStart(String artifactName) {
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.UNDEPLOYING, ""));
        }

        @Override
        public void onUndeploymentSuccess(String artifactName) {
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.UNDEPLOYED, ""));
        }

        @Override
        public void onUndeploymentFailure(String artifactName, Throwable throwable) {
            // Prefixes the exception message, so a failure with no message arrives as
            // "Undeployment failed null".
            AgentDomainService.this.sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(artifactName),
                    DeploymentStatus.UNDEPLOYMENT_FAILED, "Undeployment failed " + throwable.getMessage()));
        }


    }

    /**
     * Handlers run synchronously on the caller's thread; an exception from one skips the remaining
     * handlers and propagates to whoever triggered the notification.
     */
    private void sendDomainDeploymentNotification(DomainMuleDeploymentNotification message) {
        for (InternalMessageHandler<DomainMuleDeploymentNotification> handler : domainDeploymenHandlers) {
            handler.handle(message);
        }
    }

    private void sendDomainListNotification(List<Domain> message) {
        for (InternalMessageHandler<List<Domain>> handler : domainListHandlers) {
            handler.handle(message);
        }
    }

    /**
     * Rejects names that escape the base directory after normalisation: with base /tmp, "sub/x"
     * gives /tmp/sub/x.jar and is accepted, while "../etc/x" gives /etc/x.jar and throws
     * IOException.
     */
    private static File resolveArtifactFile(File baseDir, String domainName) throws IOException {
        final File file = new File(baseDir, domainName + ARTIFACT_EXTENSION);
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        // Both paths are made absolute and normalised first, so ".." segments and relative base
        // directories cannot slip past the prefix check.
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid domain name: " + domainName);
        }
        return file;
    }

    /**
     * Failures of any kind are logged and rethrown as an IOException with no message, which deploy
     * reports as "The File is corrupt".
     */
    private URI createTempDir() throws IOException {
        try {
            Path tempDirPath = Files.createTempDirectory("mule-received-artifact-");
            URI pathUri = tempDirPath.toUri();

            // Make the directory readable, writable and executable by all users
            File tempDirFile = new File(pathUri);
            // The false owner-only flag widens access to all users; the boolean results of these
            // calls are ignored, so a refused permission change does not stop the deployment.
            tempDirFile.setReadable(true, false);
            tempDirFile.setWritable(true, false);
            tempDirFile.setExecutable(true, false);

            return pathUri;
        } catch(Exception e) {
            LOGGER.error("Could not create temporary directory for mule artifact deployment.  Exception was: " + e.getMessage());
            throw new IOException();
        }
    }

    /**
     * Empties the directory first because deleteIfExists cannot remove a non-empty directory; any
     * failure, including a null path, is logged and swallowed.
     */
    private void removeTempDir(URI path) {
        try {
            FileUtils.cleanDirectory(new File(path));
            Files.deleteIfExists(Paths.get(path));

        } catch(Exception e) {
            LOGGER.error("Could not remove temporary directory used for mule artifact deployment.  Exception was: " + e.getMessage());
        }
    }

    /**
     * Carries the lock, domain name and artifact URI so that, when undeployment of that domain
     * finishes, the same object can redeploy the artifact and release the lock.
     */
    private class RedeploymentDeploymentListener implements DeploymentListener {

        private ReentrantLock lock;
        private String domainName;
        private URI uri;

        public RedeploymentDeploymentListener(ReentrantLock lock, String domainName, URI uri) {
            this.lock = lock;
            this.domainName = domainName;
            this.uri = uri;
        }

        public void onUndeploymentSuccess(String domainName) {
            // Callbacks for other domains are ignored, so the listener stays registered until its
            // own domain's undeployment ends.
            if (domainName.equals(this.domainName)) {
                try {
                    // An IOException from redeploying is turned into an UNDEPLOYED notification
                    // rather than being thrown out of the callback.
                    deploymentService.deployDomain(uri);
                } catch (IOException e) {
                    sendDomainDeploymentNotification(new DomainMuleDeploymentNotification(new Domain(domainName),
                            DeploymentStatus.UNDEPLOYED, "Failure in deployment stage of redeployment"));
                }
                deploymentService.removeDomainDeploymentListener(this);
                // Only releases the lock if this callback runs on the thread holding it, because
                // unlockDeploymentService checks ownership.
                unlockDeploymentService(this.lock);
            }
        }

        public void onUndeploymentFailure(String domainName, Throwable throwable) {
            if (domainName.equals(this.domainName)) {
                unlockDeploymentService(this.lock);
                deploymentService.removeDomainDeploymentListener(this);
            }
        }
    }

    private void lockDeploymentService(ReentrantLock lock) throws ConcurrentDeploymentException {
        try {
            // Waits at most 250 ms; if another holder keeps the lock longer, the caller gets
            // ConcurrentDeploymentException instead of blocking.
            if(!lock.tryLock(250, TimeUnit.MILLISECONDS))
                throw new ConcurrentDeploymentException("There is another deployment operation in progress. Retry later");
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported the same way, as a concurrent-deployment
            // rejection.
            throw new ConcurrentDeploymentException("There are multiples deployment requests at the same time, this will be ignored. Retry Later");
        }
    }

    /**
     * Every public method calls this from a finally; the ownership check makes it a no-op when
     * tryLock failed, and since locking here is never nested, one unlock fully releases the
     * reentrant hold.
     */
    private void unlockDeploymentService(ReentrantLock lock){
        if (lock.isHeldByCurrentThread())
            lock.unlock();
    }

}
