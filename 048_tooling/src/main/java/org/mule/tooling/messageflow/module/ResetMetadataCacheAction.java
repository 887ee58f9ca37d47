/*
 * Clears cached DataSense metadata for one node. Running it first drops the project's cached
 * metadata types stored under the node's reference name. It then schedules a background job that
 * asks the tooling runtime to evict that component's metadata, using the configuration of the
 * active editor page. The reference name is the node's own name for a global element and its
 * global reference for any other node.
 */
package org.mule.tooling.messageflow.module;

import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.client.MetadataCacheEvictServiceExecutor;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.ToolingJobsManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;

public class ResetMetadataCacheAction extends MessageFlowNodeAction {

    public ResetMetadataCacheAction(MessageFlowNode messageFlowNode, IMuleProject muleProject) {
        // No third argument is given to the superclass; the project is also assigned here to the
        // inherited field that run reads.
        super(muleProject, messageFlowNode, null);
        this.muleProject = muleProject;
        setToolTipText("Reset the metadata cache for this connector");
        setText("Clear DataSense Metadata");
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_CLEAR"));
    }

    @Override
    public void run() {
        // The local type cache is cleared on the calling thread, before the remote eviction job is
        // even scheduled.
        muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager()
                .removeMetadataTypes(getReferenceName());
        // The active page's configuration is read now, on the UI-side caller, not later inside the
        // job.
        evictNodeMetadata(muleProject, MessageFlowUtils.getMuleConfigFromActivePage(), node, getReferenceName());
    }

    protected String getReferenceName() {
        return node instanceof GlobalElement ? CoreUtils.getNameProperty(node) : MetadataUtils.getGlobalReference(node);
    }

    /**
     * Enabled whenever offered; no node state is checked.
     */
    protected boolean calculateEnabled() {
        return true;
    }


    private void evictNodeMetadata(IMuleProject project, MuleConfiguration muleConfiguration,
                                   IMessageFlowNode node, String mulePath) {
        // Failures in the service request are logged and not rethrown, so the job itself still
        // finishes normally.
        Job evictJob = Job.create("Removing datasense for [" + mulePath + "]", monitor -> {
            Supplier<IMessageFlowNode> newMessageFlowNodeSupplier =
                    MessageFlowUtils.generateNodeToTestSupplier(node);

            // Ignores its argument and always returns the original node's current properties as a
            // map.
            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider =
                    x -> node.getProperties().toPropertyCollectionMap();

            try {
                MetadataCacheEvictServiceExecutor.newBuilder()
                        .toolingWorkspace(ToolingWorkspace.getInstance())
                        .muleInstance(ToolingManager.getInstance().getToolingInstance())
                        .project(project)
                        .muleConfiguration(muleConfiguration)
                        .generalErrorMessage("Unable to refresh types")
                        .componentLocation(mulePath)
                        .messageFlowNode(node)
                        .newMessageFlowNodeSupplier(newMessageFlowNodeSupplier)
                        .updatedPropertiesProvider(updatedPropertiesProvider)
                        .build().runServiceRequest();
            } catch (Exception e) {
                MuleCorePlugin.logError("Unexpected error while removing metadata for [" + mulePath + "]", e);
            }
        });
        // Runs in the shared tooling job group at LONG priority, which yields to shorter
        // interactive jobs.
        evictJob.setJobGroup(ToolingJobsManager.getToolingJobGroup());
        evictJob.setPriority(Job.LONG);
        evictJob.schedule();
    }

}
