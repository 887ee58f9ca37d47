/*
 * Resolves DataSense requests off the caller's thread. Every request runs on one daemon thread, so
 * requests are handled one at a time. A request whose configuration is no longer in the project's
 * configuration cache gets the DEFAULT response. An unforced propagation request is served from
 * the propagation cache when it holds an entry. All other requests schedule a DataSenseJob and
 * block the service thread until it finishes. The resolver is one shared instance created lazily
 * through a holder class.
 */
package org.mule.tooling.ui.modules.core.metadata;

import static java.util.concurrent.CompletableFuture.supplyAsync;
import static java.util.concurrent.Executors.newSingleThreadExecutor;
import static org.mule.tooling.core.MuleCorePlugin.logError;
import static org.mule.tooling.core.ToolingJobsManager.getToolingJobGroup;
import static org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType.COMPONENT;
import static org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType.PROPAGATION;
import static org.mule.tooling.metadata.datasense.DataSenseResponse.DEFAULT;
import static org.mule.tooling.ui.modules.core.ModulesActivator.DISPATCH_METADATA_JOBS_ID;
import static org.mule.tooling.ui.modules.core.ModulesActivator.DISPATCH_METADATA_JOBS_TRACE_ID;
import static org.mule.tooling.ui.modules.core.ModulesActivator.debugTracer;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.ToolingComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.IMetadataPropagationCache;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.datasense.DataSenseJob;
import org.mule.tooling.metadata.datasense.DataSenseRequest;
import org.mule.tooling.metadata.datasense.DataSenseRequest.DataSenseRequestType;
import org.mule.tooling.metadata.datasense.DataSenseResponse;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.api.metadata.IDataSenseResolver;
import org.mule.tooling.ui.modules.core.metadata.propagation.MetadataPropagationCache;

public class DataSenseResolver implements IDataSenseResolver {

  public static final String DATASENSE_JOB_FAMILY = "DataSenseProcessor";
  /**
   * Read once, when the class loads, from a JVM system property. When true, cache hits are ignored
   * and propagation requests always run a job.
   */
  private static final boolean PROPAGATION_CACHE_DISABLED = Boolean.getBoolean("tooling.propagation.cache.disabled");
  /**
   * A single daemon thread: requests queue behind one another, and the thread does not keep the
   * JVM alive.
   */
  private final ExecutorService dataSenseExecutor = newSingleThreadExecutor(new ThreadFactoryBuilder()
      .setNameFormat("Data Sense Service")
      .setDaemon(true)
      .build());

  private static class MetadataPropagationResolverInstanceHolder {

    /**
     * Created on the first getInstance call; the private constructor stops any other instance from
     * being made.
     */
    private static final DataSenseResolver INSTANCE = new DataSenseResolver();
  }

  public static DataSenseResolver getInstance() {
    return MetadataPropagationResolverInstanceHolder.INSTANCE;
  }

  private DataSenseResolver() {}


  @Override
  public CompletableFuture<DataSenseResponse> resolveDataSense(DataSenseRequest request) {
    debugTracer().trace(DISPATCH_METADATA_JOBS_ID, "Dispatching job for: " + request.getMulePath().toPath());
    debugTracer().traceDumpStack(DISPATCH_METADATA_JOBS_TRACE_ID);

    // Returns at once. The future completes on the service thread, and any exception thrown while
    // dispatching completes it exceptionally.
    return supplyAsync(() -> dispatchDataSenseJob(request), dataSenseExecutor);
  }


  private DataSenseResponse dispatchDataSenseJob(DataSenseRequest request) {
    IMuleProject project = request.getProject();
    MuleConfiguration muleConfiguration = request.getMuleConfiguration();

    // Checked before anything else, so a replaced or removed configuration costs neither a cache
    // lookup nor a job.
    if (isStaleConfig(muleConfiguration, project)) {
      return DEFAULT;
    }

    MulePath mulePath = request.getMulePath();
    EditingScope scope = request.getScope();
    DataSenseRequestType dataSenseRequestType = request.getDataSenseRequestType();
    ToolingComponentPath componentPath = ToolingComponentPath.from(mulePath.toPath());

    // A forced PROPAGATION or BOTH request first evicts the whole project's propagation cache,
    // while a forced COMPONENT request leaves it alone. Unforced, only PROPAGATION may be answered
    // from the cache; BOTH and COMPONENT always run a job.
    if (request.isForceRequest()) {
      if (!COMPONENT.equals(dataSenseRequestType)) {
        MuleCorePlugin.getStudioContext().get(IMetadataPropagationCache.class).evictProjectPropagation(project);
      }
    } else {
      if (PROPAGATION.equals(dataSenseRequestType)) {
        Optional<PropagationInfo> maybePropagationInfo = fetchFromCacheIfPossible(project, componentPath, scope);
        if (maybePropagationInfo.isPresent()) {
          return new DataSenseResponse(maybePropagationInfo.get());
        }
      }
    }

    DataSenseJob dataSenseJob = new DataSenseJob(request);
    try {

      dataSenseJob.setJobGroup(getToolingJobGroup());
      dataSenseJob.setPriority(Job.SHORT);
      dataSenseJob.schedule();
      // join blocks the single service thread until the job ends, so the next queued request
      // cannot start before then.
      dataSenseJob.join();

    } catch (InterruptedException e) {
      // An interruption is only logged, and the method then returns whatever response the job
      // holds at that point.
      logError("Error while resolving data sense", e);
    }
    return dataSenseJob.getDataSenseResponse();
  }

  private boolean isStaleConfig(MuleConfiguration muleConfiguration, IMuleProject project) {
    // The configuration counts as stale when the project's cached configuration list no longer
    // contains it, as judged by contains on that list.
    return !project.getConfigurationsCache().getConfigurations().contains(muleConfiguration);
  }

  private Optional<PropagationInfo> fetchFromCacheIfPossible(IMuleProject project, ToolingComponentPath componentPath,
    EditingScope scope) {

    Optional<PropagationInfo> maybePropagationInfo = Optional.empty();

    Optional<PropagationInfo> cachedResult = MetadataPropagationCache.getInstance().get(project, componentPath, scope);
    // The cache is queried even when disabled; the flag only decides whether a hit is used.
    if (cachedResult.isPresent() && !PROPAGATION_CACHE_DISABLED) {
      debugTracer().trace(DISPATCH_METADATA_JOBS_ID, "Fetching propagation from cache: " + componentPath.toPath());
      maybePropagationInfo = Optional.of(cachedResult.get());
    }

    return maybePropagationInfo;
  }

}
