/*
 * Supplies the status icon for each Mule project row in the applications panel by looking up the
 * project's name in an applications state manager; rows show no text. The manager is set with
 * setApplicationsStateManager and dropped with clear, and while none is set every row gets the
 * undeployed icon.
 */
package org.mule.tooling.runtime.ui.view;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.IMuleApplicationsStateManager;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.ApplicationState;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;

final class StatusLabelProvider extends ColumnLabelProvider
{

    private IMuleApplicationsStateManager applicationsStateManager;
    private Image runningImage = MuleRuntimeImages.getImageByPath("icons/launcher/application_running.png");
    private Image errorImage = MuleRuntimeImages.getImageByPath("icons/launcher/application_deployment_failed.png");
    private Image undeployedImage = MuleRuntimeImages.getImageByPath("icons/launcher/application_undeployed.png");

    public void setApplicationsStateManager(IMuleApplicationsStateManager stateManager)
    {
        this.applicationsStateManager = stateManager;
    }

    /**
     * The element must be an IMuleProject. A project the manager does not know counts as
     * DESTROYED; STARTED maps to the running icon, DEPLOYMENT_FAILED to the error icon, and every
     * other state to the undeployed icon.
     */
    @Override
    public Image getImage(Object element)
    {
        if (this.applicationsStateManager != null)
        {
            final IMuleProject muleProject = (IMuleProject) element;
            final ApplicationInfo applicationInfo = this.applicationsStateManager.getApplicationInfo(muleProject.getName());
            final ApplicationState state = applicationInfo == null ? ApplicationState.DESTROYED : applicationInfo.getState();
            switch (state)
            {
                case STARTED:
                    return this.runningImage;
                case DEPLOYMENT_FAILED:
                    return this.errorImage;
                case DESTROYED:
                default:
                    return this.undeployedImage;
            }
        } else
        {
            return this.undeployedImage;
        }
    }

    @Override
    public String getText(Object element)
    {
        // Null text leaves the column showing only the icon.
        return null;
    }

    public void clear()
    {
        applicationsStateManager = null;
    }
}
