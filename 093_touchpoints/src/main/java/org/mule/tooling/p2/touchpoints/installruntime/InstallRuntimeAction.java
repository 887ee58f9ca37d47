package org.mule.tooling.p2.touchpoints.installruntime;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.mule.tooling.p2.touchpoints.TouchpointParameterConstants;
import org.mule.tooling.p2.touchpoints.TouchpointsActivator;

/**
 * Touchpoint that installs the server feature associated with the product only after the platform completes its self-update. This is done when we detect that
 * the platform is performing an upgrade, by queueing a provisioning job that installs the server feature as a root feature once the current job finishes.
 */
@SuppressWarnings("restriction")
public class InstallRuntimeAction extends ProvisioningAction {

  /**
   * Keeps only feature groups, meaning units whose group property is true.
   */
  private static final String SELECT_FEATURES_QUERY = "$0.select ( x | x.properties['org.eclipse.equinox.p2.type.group'] == true)";
  /**
   * Starting from the given units, follows every requirement to the units that satisfy it,
   * transitively.
   */
  private static final String PRODUCT_TRANSITIVE_DEPENDENCIES_QUERY = "$0.traverse(parent | parent.requirements.collect(rc | select(iu | iu ~= rc)).flatten())";
  private static final String SERVER_ID_PREFIX = "org.mule.tooling.extension.server.";
  private static final String SERVER_ID_SUFFIX = ".ee.feature.group";
  private static final String EXAMPLE_RUNTIME_VERSION = "0.00.0";
  /**
   * 34 + 6 + 17 = 57 characters. isMuleServerFeature rejects longer ids, so the version part may
   * be at most 6 characters. "4.3.0" and "4.10.0" pass, but "4.3.0.snap" does not.
   */
  private static final int SERVER_ID_LENGTH = (SERVER_ID_PREFIX + EXAMPLE_RUNTIME_VERSION + SERVER_ID_SUFFIX).length();

  public InstallRuntimeAction() {
    TouchpointsActivator.debug(() -> "Created touchpoint action " + this.getClass().getSimpleName());
  }

  /**
   * Obtains the parameters from the provided Map, checks if an upgrade is happening, and if it is, it performs the operation with the proper parameters.
   * If no upgrade is happening, the method does nothing.
   * 
   * @param parameters
   *          map containing the required parameters to execute this touchpoint.
   * @return IStatus.OK if the touchpoint was executed successfully, else CANCEL if any error was encountered.
   */
  @Override
  public IStatus execute(Map<String, Object> parameters) {
    TouchpointsActivator.debug(() -> "Executing " + this.getClass().getSimpleName() + " touchpoint");
    TouchpointsActivator.debug(() -> getParametersString(parameters));
    boolean isUpgrade = isUpgrade(parameters);
    if (isUpgrade) {
      TouchpointsActivator.debug(() -> "Upgrade detected, running tuchpoint action");
      return executeOnUpgrade(parameters);
    } else {
      TouchpointsActivator.debug(() -> "Not an upgrade, skipping touchpoint");
      return Status.OK_STATUS;
    }
  }

  /**
   * The operand's first() is the unit being replaced. It is null on a fresh install, which is not
   * treated as an upgrade. An operand that is not an InstallableUnitOperand also counts as no
   * upgrade.
   */
  private boolean isUpgrade(Map<String, Object> parameters) {
    boolean isUpgrade = false;
    Object operand = parameters.get(TouchpointParameterConstants.OPERAND);
    if (operand instanceof InstallableUnitOperand) {
      InstallableUnitOperand installOperand = (InstallableUnitOperand) operand;
      isUpgrade = installOperand.first() != null;
    }
    return isUpgrade;
  }

  /**
   * Executes the necessary modifications on the P2 profile to allow that the correct server is installed after the self-update. This is done by registering a new
   * provisioning job after the current one (the one upgrading the platform) finishes.
   * 
   * @param parameters
   *          map containing the required parameters to execute this touchpoint.
   * @return IStatus.OK if the provisioning job was registered successfully, else CANCEL if any error was encountered.
   */
  private IStatus executeOnUpgrade(Map<String, Object> parameters) {
    // Each parameter is checked for null below. A missing one makes the action return CANCEL.
    IProvisioningAgent agent = getParameter(TouchpointParameterConstants.AGENT, parameters);
    IProfile profile = getParameter(TouchpointParameterConstants.PROFILE, parameters);
    ProvisioningContext context = getParameter(TouchpointParameterConstants.CONTEXT, parameters);
    IStatus result = Status.CANCEL_STATUS;
    if (agent != null && profile != null && context != null) {
      result = executeOnUpgrade(profile, agent, context);
    }
    return result;
  }

  /**
   * Finding no server to install is not an error and returns OK. CANCEL is returned only when
   * resolving or queueing fails.
   */
  private IStatus executeOnUpgrade(IProfile profile, IProvisioningAgent agent, ProvisioningContext context) {
    Optional<IInstallableUnit> maybeServerFeature = getServerToInstall(profile);
    IStatus result = Status.CANCEL_STATUS;
    if (maybeServerFeature.isPresent()) {
      IInstallableUnit serverFeature = maybeServerFeature.get();
      TouchpointsActivator.debug(() -> "Resolved server feature to install: " + serverFeature);
      result = resolveAndQueueProvisioningJob(serverFeature, profile, agent, context);
    } else {
      TouchpointsActivator.debug(() -> "No new server to install, product features: \n" + getProductFeatures(profile));
      result = Status.OK_STATUS;
    }
    return result;
  }

  private IStatus resolveAndQueueProvisioningJob(IInstallableUnit serverFeature, IProfile profile, IProvisioningAgent agent, ProvisioningContext context) {
    IStatus result = Status.CANCEL_STATUS;
    IProgressMonitor monitor = new NullProgressMonitor();
    TouchpointsActivator.debug(() -> "Resolving plan for installing: " + serverFeature);
    InstallOperation installOperation = getInstallOperation(serverFeature, agent, profile, context);
    // The plan must resolve before getProvisioningJob is called. An unresolved or failed plan
    // yields CANCEL and nothing is queued.
    if (resolveProvisioningPlan(serverFeature, installOperation, monitor).isOK()) {
      TouchpointsActivator.debug(() -> "Resolved plan for installing: " + serverFeature);
      TouchpointsActivator.debug(() -> "Resolving provisioning job for installing: " + serverFeature);
      ProvisioningJob provisioningJob = installOperation.getProvisioningJob(monitor);
      if (provisioningJob != null) {
        queueProvisioningJobAfterUpgrade(serverFeature, provisioningJob, monitor);
        result = Status.OK_STATUS;
      } else {
        logError("Failed to get provisioning job for installing: " + serverFeature);
      }
    } else {
      logError("Failed to resolve plan for installing: " + serverFeature);
    }
    return result;
  }

  /**
   * A missing key is logged and null is returned, so callers must check for null. The cast is
   * unchecked, so a value of the wrong type fails at the caller's assignment.
   */
  @SuppressWarnings("unchecked")
  private <T> T getParameter(String key, Map<String, Object> parameters) {
    Object value = parameters.get(key);
    if (value == null) {
      TouchpointsActivator.logError("Missing required touchpoint action parameter \"" + key + "\". Actual parameters:\n" + getParametersString(parameters),
          new IllegalArgumentException("expected touchpoint parameter " + key));
    }
    return (T) value;
  }

  private InstallOperation getInstallOperation(IInstallableUnit serverFeature, IProvisioningAgent agent, IProfile profile, ProvisioningContext context) {
    // Uses the root-marking operation so the server ends up a user-visible root, which
    // getServerToInstall then recognizes on the next run.
    final InstallOperation installOperation =
        new InstallFeatureAsRootOperation(profile, agent, Arrays.asList(serverFeature), new ProvisioningSession(agent));
    installOperation.setProfileId(profile.getProfileId());
    installOperation.setProvisioningContext(context);
    return installOperation;
  }

  /**
   * Adds a job change listener to the current job that is executing the self-update (the job containing this touchpoint) so that we execute the
   * provisioning job to install the server after it finishes.
   * 
   * @param serverFeature
   *          feature used to identify the targeted mule server
   * @param provisioningJob
   *          the job that will install the new mule server
   * @param monitor
   *          a progress monitor implementation
   */
  private void queueProvisioningJobAfterUpgrade(IInstallableUnit serverFeature, final ProvisioningJob provisioningJob, final IProgressMonitor monitor) {
    // The current job is the one running the self-update. Its done callback fires after the job
    // ends, whatever its result. Only then does the server install run, so it sees the upgraded
    // profile.
    Job currentJob = Job.getJobManager().currentJob();
    currentJob.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        TouchpointsActivator.debug(() -> "Finished original update job, running provisioning job in modal");
        // Any failure here is only logged, because the upgrade job has already reported its own
        // status.
        try {
          provisioningJob.runModal(monitor);
          TouchpointsActivator.debug(() -> "Successfully installed: " + serverFeature);
        } catch (Throwable e) {
          TouchpointsActivator.logError("Error running provisioning job installing: " + serverFeature, e);
        }
      }
    });
  }

  /**
   * Resolves the correct plan for installing the targeted mule server.
   * 
   * @param serverFeature
   *          feature used to identify the targeted mule server
   * @param op
   *          the installOperation to be executed that will install the new mule server
   * @param monitor
   *          a progress monitor implementation
   * @return the resolution status, or CANCEL if the resolution failed with an error or returned no status.
   */
  private IStatus resolveProvisioningPlan(IInstallableUnit serverFeature, InstallOperation op, IProgressMonitor monitor) {
    IStatus result = Status.CANCEL_STATUS;
    try {
      // Any Throwable and any null status are both mapped to CANCEL.
      result = op.resolveModal(monitor);
    } catch (Throwable e) {
      TouchpointsActivator.logError("Error resolving provisioning operation installing: " + serverFeature, e);
    }
    return result != null ? result : Status.CANCEL_STATUS;
  }

  /**
   * Queries the provided profile to get the server feature to be installed. The server feature is identified by the feature that is of the format:
   * 
   * <pre>
   * "org.mule.tooling.extension.server." + runtime version + ".ee.feature.group"
   * </pre>
   * 
   * @param profile
   *          profile to be queried.
   * @return optional containing the server feature to be installed, empty if no new feature is detected.
   */
  private Optional<IInstallableUnit> getServerToInstall(IProfile profile) {
    Set<IInstallableUnit> features = getProductFeatures(profile);
    Set<IInstallableUnit> rootFeatures = profile.query(new UserVisibleRootQuery(), new NullProgressMonitor()).toSet();
    TouchpointsActivator.debug(() -> "Root features " + rootFeatures.stream().map(IVersionedId::getId).collect(Collectors.joining(", ")));
    // Only the first matching server feature is considered. If several match, which one is taken
    // follows set iteration order. If a root with the same id already exists, nothing is returned,
    // whatever its version.
    return features.stream().filter(feature -> isMuleServerFeature(feature)).findFirst().flatMap(feature -> {
      boolean isRootFeature = rootFeatures.stream().anyMatch(iu -> iu.getId().equals(feature.getId()));
      if (!isRootFeature)
        return Optional.of(feature);

      return Optional.empty();
    });
  }

  private boolean isMuleServerFeature(IInstallableUnit feature) {
    String id = feature.getId();
    // Null ids never match.
    if (id != null) {
      if (id.startsWith(SERVER_ID_PREFIX) && id.endsWith(SERVER_ID_SUFFIX) && SERVER_ID_LENGTH >= id.length())
        return true;
    }
    return false;
  }

  private String getParametersString(Map<String, Object> parameters) {
    String parametersString = parameters.entrySet().stream().map(entry -> {
      Object value = entry.getValue();
      String className = value != null ? value.getClass().getSimpleName() : "null value";
      StringBuilder stringBuilder = new StringBuilder("Touchpoint parameter ").append("key: ").append(entry.getKey()).append(", value class: ").append(className)
          .append(", value: ").append(value);
      return stringBuilder.toString();
    }).collect(Collectors.joining(System.lineSeparator()));
    return parametersString;
  }

  /**
   * Always returns OK so a rollback is not blocked. Nothing queued by execute is reverted here.
   */
  @Override
  public IStatus undo(Map<String, Object> parameters) {
    String touchpointName = this.getClass().getSimpleName();
    TouchpointsActivator.debug(() -> "Called undo on touchpoint " + touchpointName);
    TouchpointsActivator.debug(() -> getParametersString(parameters));
    TouchpointsActivator.logInfo("Undo not implemented for touchpoint " + touchpointName);
    return Status.OK_STATUS;
  }

  private Set<IInstallableUnit> getProductFeatures(IQueryable<IInstallableUnit> p2Profile) {
    // The duration is logged in finally, so it is reported even when a query throws.
    long ini = System.currentTimeMillis();
    try {
      // First, get all product units
      Set<IInstallableUnit> productUnits = p2Profile.query(QueryUtil.createIUProductQuery(), null).toSet();
      // Then, from the units found above, obtain all transitive dependencies
      IQuery<IInstallableUnit> productTransitiveDependenciesQuery = QueryUtil.createQuery(PRODUCT_TRANSITIVE_DEPENDENCIES_QUERY, productUnits);
      Set<IInstallableUnit> allTransitiveProductDependentUnits = p2Profile.query(productTransitiveDependenciesQuery, null).toSet();

      // Finally, get all feature group units in the set before
      IQuery<IInstallableUnit> productFeaturesQuery = QueryUtil.createQuery(SELECT_FEATURES_QUERY, allTransitiveProductDependentUnits);
      Set<IInstallableUnit> productFeatures = p2Profile.query(productFeaturesQuery, null).toSet();

      TouchpointsActivator.debug(() -> "Product features: " + productFeatures.stream().map(feat -> feat.getId()).collect(Collectors.joining(", ")));

      return productFeatures;

    } finally {
      TouchpointsActivator.debug(() -> "getProductFeatures took: " + (System.currentTimeMillis() - ini) + " msec");
    }
  }

  private void logError(String message) {
    // The exception only carries the caller's stack trace into the log entry. It is never thrown.
    TouchpointsActivator.logError(message, new IllegalStateException().fillInStackTrace());
  }

}
