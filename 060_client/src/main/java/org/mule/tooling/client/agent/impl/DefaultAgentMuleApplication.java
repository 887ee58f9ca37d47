/*
 * Wraps one ToolingArtifact as a ToolingApplication, handing out adapter services built on the
 * artifact's own services and disposing the artifact on close. Each getter builds a new adapter on
 * every call, so callers share only the artifact and its services, not the wrapper objects.
 * Because close only schedules disposal, services obtained earlier can still be used while the
 * artifact is being disposed or after it has been disposed.
 */
package org.mule.tooling.client.agent.impl;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.api.ConnectionToolingService;
import org.mule.tooling.client.api.DataSenseToolingService;
import org.mule.tooling.client.api.DataWeaveExecutionService;
import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ResourceLoader;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ValueProviderToolingService;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;

public class DefaultAgentMuleApplication implements ToolingApplication {

  private ToolingArtifact toolingArtifact;

  public DefaultAgentMuleApplication(ToolingArtifact toolingArtifact) {
    this.toolingArtifact = toolingArtifact;
  }

  @Override
  public MetadataToolingService getMetadataToolingService() {
    return new DefaultAgentMetadataToolingService(toolingArtifact.metadataService());
  }

  @Override
  public DataSenseToolingService getDataSenseToolingService() {
    return new DefaultAgentDataSenseToolingService(toolingArtifact.dataSenseService());
  }

  @Override
  public ConnectionToolingService getConnectionToolingService() {
    return new DefaultAgentConnectionToolingService(toolingArtifact.connectivityTestingService());
  }

  @Override
  public DataWeaveExecutionService getDataWeaveExecutionService() {
    return new DefaultAgentDataWeaveExecutionService(toolingArtifact.dataWeaveService());
  }

  @Override
  public ValueProviderToolingService getValueProviderToolingService() {
    return new DefaultValueProviderToolingService(toolingArtifact.valueProviderService());
  }

  @Override
  public void close() throws IOException {
    // The artifact is disposed asynchronously in a background job
    Job job = Job.create("Disposing tooling artifact", monitor -> {
      try {
        // This runs on a background job thread after close has already returned, so the caller of
        // close never sees a failure from dispose.
        toolingArtifact.dispose();
      } catch (Exception ex) {
        // Disposal errors are logged instead of rethrown, since no caller is left to receive them.
        MuleCorePlugin.logError("Unexpected error disposing tooling artifact", ex);
      } finally {
        // Marks the monitor done whether disposal succeeded or failed, so the job always reports
        // completion.
        monitor.done();
      }
    });
    // The group has to be set before schedule so the job belongs to the shared dispose group from
    // the start.
    job.setJobGroup(ToolingJobsManager.getDisposeJobGroup());
    job.schedule();
  }

  @Override
  public Optional<ResourceLoader> getResourceLoader() {
    // Gives empty when the artifact's resource loader is not enabled. Otherwise it wraps the
    // artifact loader in DefaultResourceLoader. getResourceLoader is called twice, once for the
    // check and once to get the value.
    return toolingArtifact.getResourceLoader().isEnabled() ? Optional.of(new DefaultResourceLoader(toolingArtifact
        .getResourceLoader()
        .get())) : Optional.empty();
  }

  @Override
  public IntrospectionToolingService getIntrospectionService() {
    return new DefaultIntrospectionToolingService(toolingArtifact.introspectionService());
  }

}
