/*
 * Schedules a background job that asks the tooling runtime to evict metadata cache keys for a flow
 * element, so its types are refreshed. The four-argument overload looks up the element's Mule path
 * in the configuration and delegates to the five-argument one, which builds and schedules the job.
 * Errors in the job are logged, not thrown to the caller.
 */
package org.mule.tooling.ui.modules.internal.meta;

import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.MetadataCacheEvictKeysServiceExecutor;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;

public class RefreshTypesJobHelper {

  private RefreshTypesJobHelper() {}

  public static void dispatchKeyEviction(AttributesPropertyPage page, IMessageFlowNode currentElement,
                                          MuleConfiguration muleConfiguration, IMuleProject muleProject) {
    // getPathFor must return a path here; callers that may lack one compute a fallback and call
    // the overload that takes the path string.
    MulePath pathFor = muleConfiguration.getPathFor(currentElement);
    dispatchKeyEviction(page, currentElement, muleConfiguration, muleProject, pathFor.toPath());
  }

  public static void dispatchKeyEviction(AttributesPropertyPage page, IMessageFlowNode currentElement,
                                  MuleConfiguration muleConfiguration, IMuleProject muleProject, String mulePath) {

    // The job body runs later on a worker thread, so it captures the element, configuration,
    // project and path passed now.
    Job evictKeysJob = Job.create("Refreshing types", monitor -> {
      try {
        Supplier<IMessageFlowNode> newMessageFlowNodeSupplier =
          MessageFlowUtils.generateNodeToTestSupplier(currentElement);

        // The argument is ignored; the element's current properties are read when the executor
        // calls the provider, not when the job is created.
        Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider =
          x -> currentElement.getProperties().toPropertyCollectionMap();

        // The executor is given the tooling workspace, the running tooling instance and the
        // component location, then its request runs inside this job.
        MetadataCacheEvictKeysServiceExecutor.newBuilder().toolingWorkspace(ToolingWorkspace.getInstance())
          .muleInstance(ToolingManager.getInstance().getToolingInstance()).project(muleProject).muleConfiguration(muleConfiguration)
          .generalErrorMessage("Unable to refresh types").componentLocation(mulePath)
          .messageFlowNode(currentElement)
          .newMessageFlowNodeSupplier(newMessageFlowNodeSupplier)
          .updatedPropertiesProvider(updatedPropertiesProvider).build().runServiceRequest();
      } catch (Exception e) {
        MuleCorePlugin.logError("Unexpected error while refreshing types", e);
      }
    });
    // Placed in the shared tooling job group before scheduling, so it runs and is managed with the
    // other tooling jobs.
    evictKeysJob.setJobGroup(ToolingJobsManager.getToolingJobGroup());
    evictKeysJob.schedule();
  }
}
