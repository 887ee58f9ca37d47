/*
 * An Eclipse background job that resolves metadata for one component of a Mule project and keeps
 * the outcome as a DataSenseResponse that callers can read after the job ends. run installs the
 * project in the tooling workspace, sends any pending property edits for the component, and opens
 * a tooling application. It can then evict cached metadata at the component path. Last, it fetches
 * propagation info and component DataSense, in that order. Each fetch catches its own exceptions
 * and returns a fatal-error notification, so one failing half does not discard the other. Failures
 * outside the fetches replace both halves with error results.
 */
package org.mule.tooling.metadata.datasense;

import com.google.common.base.Stopwatch;
import com.google.common.base.Throwables;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.Activator;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.ToolingComponentDataSenseResult;
import org.mule.tooling.client.ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder;
import org.mule.tooling.client.ToolingComponentPath;
import org.mule.tooling.client.ToolingDataSenseNotification;
import org.mule.tooling.client.ToolingPropagationComponentResult.PropagationComponentResultBuilder;
import org.mule.tooling.client.ToolingPropagationInfo;
import org.mule.tooling.client.ToolingPropagationInfo.PropagationInfoBuilder;
import org.mule.tooling.client.ToolingPropagationResult.PropagationResultBuilder;
import org.mule.tooling.client.api.ComponentDataSenseResult;
import org.mule.tooling.client.api.DataSenseToolingService;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.api.PropagationResult;
import org.mule.tooling.client.api.PropagationScope;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.datasense.DataSenseNotificationType;
import org.mule.tooling.client.metadata.IMetadataPropagationCache;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingProjectFile;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;

public final class DataSenseJob extends Job {

  private static final String DATA_SENSE_JOB = "Resolving metadata...";
  /**
   * Read once, when the class loads, from the system property tooling.propagation.scope,
   * defaulting to the FLOW name. The value must match a PropagationScope constant exactly, or
   * PropagationScope.valueOf throws inside fetchPropagationInfo and the job reports a propagation
   * error.
   */
  private static final String PROPAGATION_SCOPE = System.getProperty("tooling.propagation.scope", PropagationScope.FLOW.toString());
  /**
   * Starts as the shared DEFAULT, so readers get non-null halves even when run never assigns a
   * result, for example when the configuration has no project file.
   */
  private DataSenseResponse dataSenseResponse = DataSenseResponse.DEFAULT;

  public DataSenseResponse getDataSenseResponse() {
    return this.dataSenseResponse;
  }

  private final DataSenseRequest request;

  public DataSenseJob(DataSenseRequest request) {
    super(DATA_SENSE_JOB);

    this.request = request;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // One stopwatch serves all three traces in run, so the install, reply and total times are each
    // measured from job start, not per step.
    final Stopwatch sw = Stopwatch.createStarted();
    final MulePath mulePath = this.request.getMulePath();
    final IMuleProject project = this.request.getProject();

    final MuleConfiguration muleConfiguration = this.request.getMuleConfiguration();
    ToolingWorkspace toolingWorkspace = ToolingWorkspace.getInstance();
    // Computed before the try so that the catch block can name the component in its error results.
    final ToolingComponentPath componentPath = ToolingComponentPath.from(mulePath.toPath());
    // try-with-resources closes the installed project after both fetches, and also when any step
    // inside throws.
    try (ToolingProject toolingProject = toolingWorkspace.install(project)) {
      Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID,
                                    String.format("Installing project took [%s] ms", sw.elapsed(TimeUnit.MILLISECONDS)));

      final Optional<ToolingProjectFile> maybeToolingProjectFile = toolingProject.getProjectFile(muleConfiguration);
      // If the configuration has no project file, nothing is resolved and dataSenseResponse keeps
      // its current value.
      if (maybeToolingProjectFile.isPresent()) {
        final IMuleInstance instance = ToolingManager.getInstance().getToolingInstance();
        final Optional<PropertyCollection> changes = this.request.getChanges();
        final ToolingProjectFile toolingProjectFile = maybeToolingProjectFile.get();
        if (changes.isPresent()) {
          // Only sends the changes if they exist.
          toolingProjectFile.updateElement(mulePath, new PropertyCollectionMap(changes.get()));

        }

        // The edits above are applied before the client and the tooling application are created
        // from this project.
        final ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(instance, project);
        // The application is closed when this block exits, before the enclosing ToolingProject is
        // closed.
        try (final ToolingApplication toolingApplication = toolingClient.newToolingApplication(toolingProject)) {
          // Eviction runs before both fetches, so both resolve after cached metadata at this path
          // has been dropped.
          if (this.request.evictMetadata()) {
            toolingApplication.getMetadataToolingService().evictMetadataAt(componentPath.toPath());
          }
          final DataSenseToolingService dataSenseToolingService = toolingApplication.getDataSenseToolingService();

          // Both fetches run one after the other on the job thread. Neither lets an exception
          // escape, so the assignment below is reached whenever this block gets this far.
          PropagationInfo propagationInfo = fetchPropagationInfo(dataSenseToolingService, componentPath, this.request);
          ComponentDataSenseResult componentDataSenseResult =
              fetchComponentDataSenseResult(dataSenseToolingService, componentPath, this.request);

          this.dataSenseResponse = new DataSenseResponse(propagationInfo, componentDataSenseResult);
          long totalDurationInMs = sw.elapsed(TimeUnit.MILLISECONDS);
          Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID,
                                        String.format("Data Sense service replied in [%s] ms", Long.toString(totalDurationInMs)));

        }
      }
    } catch (Exception e) {
      MuleCorePlugin.logError("Error while resolving data sense", e);
      // Reached for failures in install, file lookup, edit update, client or application creation,
      // or eviction. Both halves become fatal-error results that name the component path.
      this.dataSenseResponse = new DataSenseResponse(buildPropagationError(e, componentPath),
                                                     buildComponentDataSenseError(e, componentPath));
    } finally {
      Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID,
                                    String.format("Data Sense Job [%s] ms", sw.elapsed(TimeUnit.MILLISECONDS)));
      monitor.done();
    }

    return Status.OK_STATUS;
  }

  /**
   * Returns DEFAULT unless the request type is BOTH or PROPAGATION. Otherwise it resolves
   * propagation at the configured scope and picks out this component's entry. It wraps that entry
   * with the notifications and bindings of the whole result. The eviction time is read before and
   * after resolving, and results go into the cache only if the two readings are equal, so data
   * resolved across an eviction is not cached. For example, readings of 5 then 6 skip the cache
   * but still return the info at the end.
   */
  private PropagationInfo fetchPropagationInfo(final DataSenseToolingService dataSenseToolingService,
                                               final ToolingComponentPath componentPath, final DataSenseRequest request) {
    final Stopwatch sw = Stopwatch.createStarted();
    PropagationInfo propagationInfo = PropagationInfoBuilder.DEFAULT;
    try {
      if (!isPropagationRequired(request)) {
        return propagationInfo;
      }
      EditingScope scope = request.getScope();
      IMuleProject project = request.getProject();
      MuleConfiguration muleConfiguration = request.getMuleConfiguration();

      // Snapshot taken before the tooling call, to compare against the reading taken after it.
      long propagationLastEvictionTime = getMetadataPropagationCache().getLastEvictionTime(project, scope);
      PropagationResult propagationResult;
      PropagationScope propagationScope = PropagationScope.valueOf(PROPAGATION_SCOPE);
      switch (propagationScope) {
        case COMPONENT:
          propagationResult = dataSenseToolingService.resolveComponentPropagation(componentPath);
          break;
        case FLOW:
          // FLOW resolves the whole flow, addressed by the root of the component path.
          propagationResult = dataSenseToolingService.resolveFlowPropagation(componentPath.getRoot());
          break;
        case CONFIG:
          propagationResult = dataSenseToolingService.resolveConfigPropagation(muleConfiguration.getName());
          break;
        case APPLICATION:
          propagationResult = dataSenseToolingService.resolveApplicationPropagation();
          break;
        // Reached only for a constant outside the four handled cases. It logs and continues with
        // an empty result, so the lookup below falls back to an empty component result.
        default:
          MuleCorePlugin.logError("Unsupported propagation scope: " + propagationScope, new UnsupportedOperationException());
          propagationResult = PropagationResultBuilder.EMPTY;
      }

      // The map is keyed by component path. If this component is missing from it, EMPTY is used
      // instead of null.
      PropagationComponentResult propagationComponentResult =
          Optional.ofNullable(propagationResult.getPropagationByComponentPath().get(componentPath))
              .orElse(PropagationComponentResultBuilder.EMPTY);

      // The path set here comes from the component result, not from the request's path.
      propagationInfo = new ToolingPropagationInfo.PropagationInfoBuilder()
          .withPropagation(propagationComponentResult)
          .withNotifications(propagationResult.getNotifcations())
          .withGlobalBindings(propagationResult.getGlobalBindings())
          .withFunctionBindings(propagationResult.getFunctionBindings())
          .withComponentPath(propagationComponentResult.getComponentPath())
          .build();

      long propagationLatestEvictionTime = getMetadataPropagationCache().getLastEvictionTime(project, scope);
      if (propagationLatestEvictionTime == propagationLastEvictionTime) {
        // The requested info is stored under the root path of the component. After that, each
        // entry of the result map is stored under its own key with the same notifications and
        // bindings.
        getMetadataPropagationCache().put(project, ToolingComponentPath.from(componentPath.getRoot()), propagationInfo, scope);
        Map<IComponentPath, PropagationComponentResult> propagationByComponentPath =
            propagationResult.getPropagationByComponentPath();
        for (Entry<IComponentPath, PropagationComponentResult> entry : propagationByComponentPath.entrySet()) {
          PropagationComponentResult value = entry.getValue();
          PropagationInfo entryPropagationInfo = new ToolingPropagationInfo.PropagationInfoBuilder()
              .withPropagation(value)
              .withNotifications(propagationResult.getNotifcations())
              .withGlobalBindings(propagationResult.getGlobalBindings())
              .withFunctionBindings(propagationResult.getFunctionBindings())
              .withComponentPath(value.getComponentPath())
              .build();
          getMetadataPropagationCache().put(project, entry.getKey(), entryPropagationInfo, scope);
        }
        // Returns here on success. The final return covers the error case and the case where an
        // eviction happened during resolution.
        return propagationInfo;

      }
    } catch (Exception e) {
      MuleCorePlugin.logError("Error while resolving metadata propagation", e);
      propagationInfo = buildPropagationError(e, componentPath);
    } finally {
      Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID,
                                    String.format("Task took [%s] ms", sw.elapsed(TimeUnit.MILLISECONDS)));
    }
    return propagationInfo;
  }

  /**
   * Returns DEFAULT unless the request type is BOTH or COMPONENT. Otherwise it asks the service
   * for the component's DataSense, and any exception becomes a fatal-error result. The timing
   * trace in finally also runs on the early return.
   */
  private ComponentDataSenseResult fetchComponentDataSenseResult(final DataSenseToolingService dataSenseToolingService,
                                                                 final ToolingComponentPath componentPath,
                                                                 final DataSenseRequest request) {
    final Stopwatch sw = Stopwatch.createStarted();
    ComponentDataSenseResult componentDataSenseResult = ComponentDataSenseResultBuilder.DEFAULT;
    try {
      if (!isComponentDataSenseRequired(request)) {
        return componentDataSenseResult;
      }
      componentDataSenseResult = dataSenseToolingService.resolveComponentDataSense(componentPath);
    } catch (Exception e) {
      MuleCorePlugin.logError("Error while resolving component datasense", e);
      componentDataSenseResult = buildComponentDataSenseError(e, componentPath);
    } finally {
      Activator.debugTracer().trace(Activator.DATASENSE_PERF_ID,
                                    String.format("Task took [%s] ms", sw.elapsed(TimeUnit.MILLISECONDS)));
    }
    return componentDataSenseResult;
  }

  private IMetadataPropagationCache getMetadataPropagationCache() {
    // Looked up in the studio context on every call and cast to the cache interface.
    return (IMetadataPropagationCache) MuleCorePlugin.getStudioContext().get(IMetadataPropagationCache.class);
  }

  /**
   * True only for BOTH and PROPAGATION. A COMPONENT or null type gives false.
   */
  private boolean isPropagationRequired(DataSenseRequest request) {
    DataSenseRequestType dataSenseRequestType = request.getDataSenseRequestType();
    if (DataSenseRequestType.BOTH != dataSenseRequestType
        && DataSenseRequestType.PROPAGATION != dataSenseRequestType) {
      return false;
    }
    return true;
  }

  /**
   * True only for BOTH and COMPONENT. A PROPAGATION or null type gives false.
   */
  private boolean isComponentDataSenseRequired(DataSenseRequest request) {
    DataSenseRequestType dataSenseRequestType = request.getDataSenseRequestType();
    if (DataSenseRequestType.BOTH != dataSenseRequestType
        && DataSenseRequestType.COMPONENT != dataSenseRequestType) {
      return false;
    }
    return true;
  }

  /**
   * The message falls back to the exception's simple class name when getMessage is null, for
   * example "NullPointerException". The reason holds the full stack trace. No propagation is set,
   * only one notification and the path.
   */
  private PropagationInfo buildPropagationError(Exception e, ToolingComponentPath componentPath) {
    // We create a "fake" response with the info we have.
    return new ToolingPropagationInfo.PropagationInfoBuilder()
        .withNotifications(Collections.singletonList(new ToolingDataSenseNotification.DataSenseNotificationBuilder()
            .withMessage(Optional.ofNullable(e.getMessage()).orElse(e.getClass().getSimpleName()))
            .withReason(Throwables.getStackTraceAsString(e))
            .withNotificationType(DataSenseNotificationType.fatalErrorDataSenseNotificationType("propagation-resolution-error"))
            .build()))
        .withComponentPath(componentPath).build();
  }

  /**
   * Same pattern as the propagation error, but the component path is set on the notification
   * rather than on the result.
   */
  private ComponentDataSenseResult buildComponentDataSenseError(Exception e, ToolingComponentPath componentPath) {
    // We create a "fake" response with the info we have.
    return new ToolingComponentDataSenseResult.ComponentDataSenseResultBuilder()
        .withNotifications(Collections.singletonList(new ToolingDataSenseNotification.DataSenseNotificationBuilder()
            .withMessage(Optional.ofNullable(e.getMessage()).orElse(e.getClass().getSimpleName()))
            .withReason(
                        Throwables.getStackTraceAsString(e))
            .withNotificationType(DataSenseNotificationType
                .fatalErrorDataSenseNotificationType("component-datasense-resolution-error"))
            .withComponentPath(componentPath)
            .build()))
        .build();
  }


  /**
   * Blocks until the job finishes. If interrupted, it logs, restores the thread's interrupt flag,
   * and returns the current propagation info, which is DEFAULT if run has not assigned a response
   * yet.
   */
  public PropagationInfo joinAndGetPropagationInfo() {
    try {
      join();
    } catch (InterruptedException e) {
      MuleCorePlugin.logError("Error while resolving metadata propagation", e);
      Thread.currentThread().interrupt();
    }
    return getDataSenseResponse().getPropagationInfo();
  }

}
