/*
 * Walks a workspace resource delta and reloads a Mule project's external configurations whenever
 * an XML file's content changes. The Mule project is looked up by the name of the listener's
 * project. Nodes with children are always descended into; leaves that were added or removed, or
 * changed without a content flag, are skipped. Each qualifying XML leaf triggers its own reload.
 */
package org.mule.tooling.core.impl.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.externalNames.ExternalConfigsManagementUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

class RefreshExternalConfigsVisitor implements IResourceDeltaVisitor
{
    final BaseMuleProject.RefreshExternalConfigsListener listener;

    RefreshExternalConfigsVisitor(BaseMuleProject.RefreshExternalConfigsListener listener)
    {
        this.listener = listener;
    }

    public boolean visit(IResourceDelta delta)
    {
        // Containers only lead to leaves, so the checks below apply to resources without affected
        // children.
        if (delta.getAffectedChildren().length > 0)
        {
            return true;
        }
        if (delta.getKind() != IResourceDelta.CHANGED)
        {
            // Only changes to existing resources are of interest
            return true;
        }
        if ((delta.getFlags() & IResourceDelta.CONTENT) == 0)
        {
            return true;
        }

        IResource resource = delta.getResource();
        // The extension check ignores case, so .XML files count too.
        if (resource.getType() == IResource.FILE && "xml".equalsIgnoreCase(resource.getFileExtension()))
        {
            try
            {
                // The project is looked up by name on each event, and all its external
                // configurations are dropped and reloaded from scratch. Any Throwable is logged,
                // so one failure does not abort the rest of the delta walk.
                IMuleProject muleProject = CoreUtils.getMuleProject(listener.project.getName());
                ExternalConfigsManagementUtils.removeAllExternalConfigsFor(muleProject);
                ExternalConfigsManagementUtils.loadReferencedConfigs(muleProject);
            }
            catch (Throwable t)
            {
                MuleCorePlugin.logError("Error loading referenced external configurations", t);
            }
            return false;
        }
        return true;
    }
}
