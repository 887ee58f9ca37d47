/*
 * Runs value-provider lookups for editor option fields as Eclipse background jobs. Each job builds
 * a ValueProviderExecutor from a ValuesProviderRequest and stores the ServiceResponse it gets
 * back. queue is fire-and-forget: it skips a request whose key is still in progress, and
 * ValueResolverJobListener caches non-empty successful results in ValueProviderCache and fires a
 * CompletionEvent. resolve instead hands the raw response back through a CompletableFuture, with
 * no caching, no event and no duplicate check. The singleton's only shared state is the set of
 * keys queued and not yet finished.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.mule.tooling.client.ToolingValueProviderErrorNotification;
import org.mule.tooling.client.ValueProviderExecutor;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

public class ValuesRetrievalManager {

  private static final String ON_EXCEPTION_ERROR_MESSAGE = "Error while resolving values";
  /**
   * Keys of requests started through queue whose job has not yet ended; a key is added inside the
   * async task and removed once that task completes.
   */
  private final Set<ValueProviderKey> activeRequestsKeys = new HashSet<>();


  /**
   * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
   * initialization builds it exactly once.
   */
  private static class ValuesRetrievalManagerHolder {

    private static ValuesRetrievalManager INSTANCE = new ValuesRetrievalManager();
  }

  public static ValuesRetrievalManager getInstance() {
    return ValuesRetrievalManagerHolder.INSTANCE;
  }

  private ValuesRetrievalManager() {

  }

  /**
   * Drops the request if its key is already active; otherwise the async task blocks on the job's
   * join, so the key stays registered until the job ends and thenRun removes it.
   */
  public void queue(ValuesProviderRequest request) {

    if (!activeRequestsKeys.contains(request.getKey()))
      CompletableFuture.runAsync(() -> {
        activeRequestsKeys.add(request.getKey());
        dispatchJob(request);
      }).thenRun(() -> activeRequestsKeys.remove(request.getKey()));
  }

  /**
   * Callers get the job's response directly, which is null when the job was cancelled for a stale
   * configuration or when the wait was interrupted.
   */
  public CompletableFuture<ServiceResponse<?>> resolve(ValuesProviderRequest request) {
    return CompletableFuture.supplyAsync(() -> {
      return doResolve(request);
    });
  }

  private void dispatchJob(ValuesProviderRequest request) {

    ValuesResolverJob valueResolverOperation = new ValuesResolverJob(request);
    try {
      // Only queued jobs join the tooling job group and carry the listener that caches and
      // publishes results.
      valueResolverOperation.setJobGroup(ToolingJobsManager.getToolingJobGroup());
      valueResolverOperation.addJobChangeListener(new ValueResolverJobListener(valueResolverOperation));
      valueResolverOperation.setPriority(Job.SHORT);
      valueResolverOperation.schedule();
      // Blocking here keeps the key in activeRequestsKeys for the whole run of the job.
      valueResolverOperation.join();
    } catch (InterruptedException e) {
      MuleCorePlugin.logError(ON_EXCEPTION_ERROR_MESSAGE, e);
    }
  }

  /**
   * Same scheduling as dispatchJob but with no job group or listener, so the result is only
   * returned, never cached or announced.
   */
  private ServiceResponse<?> doResolve(ValuesProviderRequest request) {
    ValuesResolverJob propagation = new ValuesResolverJob(request);

    try {
      propagation.setPriority(Job.SHORT);
      // make job in background
      propagation.schedule();
      propagation.join();
    } catch (InterruptedException e) {
      MuleCorePlugin.logError(ON_EXCEPTION_ERROR_MESSAGE, e);
    }
    return propagation.getResponse();
  }

  /**
   * Immutable bundle of everything the executor needs; the key both identifies duplicates in queue
   * and addresses the cache entry.
   */
  public static final class ValuesProviderRequest {

    private final IMuleProject project;
    private final MuleConfiguration muleConfiguration;
    private final ValueProviderKey key;
    private final IMessageFlowNode node;
    private final Supplier<IMessageFlowNode> newMessageFlowNodeSupplier;
    private final Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider;
    private final String providerName;
    private final MulePath path;

    public ValuesProviderRequest(IMuleProject project, MuleConfiguration muleConfiguration, ValueProviderKey key,
                                 IMessageFlowNode currentNode, String providerName, MulePath path,
                                 Supplier<IMessageFlowNode> newMessageFlowNodeSupplier,
                                 Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider) {
      this.project = project;
      this.muleConfiguration = muleConfiguration;
      this.key = key;
      this.node = currentNode;
      this.providerName = providerName;
      this.path = path;
      this.newMessageFlowNodeSupplier = newMessageFlowNodeSupplier;
      this.updatedPropertiesProvider = updatedPropertiesProvider;
    }

    public IMuleProject getProject() {
      return project;
    }

    public MuleConfiguration getMuleConfiguration() {
      return muleConfiguration;
    }

    public IMessageFlowNode getNode() {
      return node;
    }

    public String getProviderName() {
      return providerName;
    }

    public ValueProviderKey getKey() {
      return key;
    }

    public Supplier<IMessageFlowNode> getNewMessageFlowNodeSupplier() {
      return newMessageFlowNodeSupplier;
    }

    public Function<IMessageFlowNode, PropertyCollectionMap> getUpdatedPropertiesProvider() {
      return updatedPropertiesProvider;
    }

    public MulePath getPath() {
      return path;
    }
  }

  /**
   * One-shot job that runs a single request and keeps its response for the listener or for
   * doResolve to read after join.
   */
  private static final class ValuesResolverJob extends Job {

    private static final String VALUES_RESOLVER_JOB = "Resolving values...";
    private final ValuesProviderRequest request;
    /**
     * Stays null if run returns early for a stale configuration; otherwise holds the executor's
     * response or a failure built from a thrown exception.
     */
    private ServiceResponse<Set<Value>> response;

    public ValuesResolverJob(ValuesProviderRequest request) {
      super(VALUES_RESOLVER_JOB);
      this.request = request;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      IMuleProject project = getRequest().getProject();
      MuleConfiguration muleConfiguration = getRequest().getMuleConfiguration();
      // A configuration that no longer belongs to the request's project is not sent to the
      // executor; the job reports cancel and leaves no response.
      if (isStaleConfig(muleConfiguration, project))
        return Status.CANCEL_STATUS;

      try {
        // Component location is the request's MulePath rendered as a string; the timeout comes
        // from the DataSense preference.
        ValueProviderExecutor executor = new ValueProviderExecutor.ValueProviderExecutorBuilder()
            .toolingWorkspace(ToolingWorkspace.getInstance())
            .muleInstance(ToolingManager.getInstance().getToolingInstance()).project(request.getProject())
            .muleConfiguration(muleConfiguration).generalErrorMessage(ON_EXCEPTION_ERROR_MESSAGE)
            .messageFlowNode(request.getNode()).newMessageFlowNodeSupplier(request.getNewMessageFlowNodeSupplier())
            .updatedPropertiesProvider(request.getUpdatedPropertiesProvider())
            .timeOutInMilliseconds(getTimeoutInMilliseconds())
            .providerName(request.getProviderName()).componentLocation(request.getPath().toString()).build();

        response = executor.runServiceRequest();
      } catch (Exception e) {
        MuleCorePlugin.logError(ON_EXCEPTION_ERROR_MESSAGE, e);
        setErrorResponse(e);
        // A failure response is still stored, so the listener reports the error even though the
        // job status is cancel.
        return Status.CANCEL_STATUS;
      }
      return Status.OK_STATUS;
    }

    private boolean isStaleConfig(MuleConfiguration muleConfiguration, IMuleProject project) {
      return !muleConfiguration.belongsTo(project);
    }

    /**
     * The preference is in seconds; a setting of 30 gives 30000 ms.
     */
    private int getTimeoutInMilliseconds() {
      return MuleStudioPreference.getDatasenseTimeoutInSeconds() * 1000;
    }

    private void setErrorResponse(Exception e) {
      MuleCorePlugin.logError(ON_EXCEPTION_ERROR_MESSAGE, e);
      response = ServiceResponseFactory.failure(e);
    }

    public ServiceResponse<Set<Value>> getResponse() {
      return response;
    }

    public ValuesProviderRequest getRequest() {
      return request;
    }
  }

  /**
   * Turns a finished queued job into a cache entry and a CompletionEvent, or into an error event.
   */
  private static class ValueResolverJobListener extends JobChangeAdapter {

    private final ValuesResolverJob valuesResolverJob;

    public ValueResolverJobListener(ValuesResolverJob valuesResolverJob) {
      this.valuesResolverJob = valuesResolverJob;
    }

    @Override
    public void done(IJobChangeEvent event) {
      ServiceResponse<Set<Value>> response = valuesResolverJob.getResponse();
      // a job cancelled for a stale configuration leaves no response
      if (response == null) {
        return;
      }
      // On success with values, the set is cached under the request key before the event fires, so
      // listeners reacting to the event can read it from the cache.
      if (response.isSuccess()) {
        Set<Value> set = response.getResult();
        if (!set.isEmpty()) { // do not cache if the response is empty
          ValueProviderKey key = valuesResolverJob.getRequest().getKey();
          ValueProviderCache.getInstance().put(key, set);
          MuleCorePlugin.getEventBus().fireEvent(new CompletionEvent(key.getProviderName()));
        }
      } else {
        // On failure, the event carries an error notification built from the response's message
        // and reason, with an empty third argument.
        ValueProviderKey key = valuesResolverJob.getRequest().getKey();
        MuleCorePlugin.getEventBus().fireEvent(new CompletionEvent(key.getProviderName(),
                                                                   new ToolingValueProviderErrorNotification(response.getMessage(),
                                                                                                             response.getReason(),
                                                                                                             "")));
      }
    }
  }
}
