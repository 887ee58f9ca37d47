/*
 * Shows and edits a Mule project's runtime settings as a workbench property page. setElement
 * adapts the selected project to an IMuleProject and keeps it, and createContents reads that
 * field, so the element must be set before the contents are built. createContents builds a runtime
 * configuration component inside a titled group and loads the project's values into it. Apply
 * commits the component's edits. OK asks the user whether to update the runtime and, if so, writes
 * minMuleVersion into the project's mule-artifact.json before delegating to the superclass.
 */
package org.mule.tooling.ui.properties;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleProjectAdapterFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.project.RuntimeConfigurationComponent;
import org.mule.tooling.ui.utils.RuntimeUpdateDialogUtils;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * Properties page for a Mule project that contains the mule runtime
 * settings.
 */
public class MuleProjectPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

    private RuntimeConfigurationComponent runtimeConfigurationComponent;
    private IMuleProject muleProject;

    /**
     * @see org.eclipse.ui.IWorkbenchPropertyPage#setElement(IAdaptable)
     */
    public void setElement(IAdaptable element) {
        super.setElement(element);
        // Only an IProject or IJavaProject is accepted; any other selection throws, so the page
        // fails as soon as its element is set.
        if (!(element instanceof IProject) && !(element instanceof IJavaProject)) {
            throw new IllegalStateException(getClass().getName() + " properties page should only be loaded when a mule project is selected");
        }
        // No adapter type is passed to the factory, and the result is cast straight to
        // IMuleProject.
        muleProject = (IMuleProject) new MuleProjectAdapterFactory().getAdapter(element, null);
    }

    @Override
    protected Control createContents(Composite parent) {
        // The component is built on the page parent, but its controls are created inside
        // runtimeGroup below.
        runtimeConfigurationComponent = new RuntimeConfigurationComponent(parent);
        Group runtimeGroup = UiUtils.createGroupWithTitle(parent, "Project Runtime Configuration", 1);
        try {
            runtimeConfigurationComponent.createControl(runtimeGroup);
            // Domains are loaded only for APPLICATION projects, and always before
            // loadFromMuleProject.
            if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
                runtimeConfigurationComponent.loadDomainsInput(muleProject);
            }
            runtimeConfigurationComponent.loadFromMuleProject(muleProject);
        } catch (CoreException e) {
            e.printStackTrace();
        }
        // The parent itself is returned as the page contents, not a new composite.
        return parent;
    }

    @Override
    protected void performApply() {
        super.performApply();
        // The superclass apply runs first; the component's edits are committed after it.
        runtimeConfigurationComponent.commit();
    }

    public boolean performOk() {

        try {
            // The dialog's answer gates the only write to mule-artifact.json on this page.
            Boolean update = RuntimeUpdateDialogUtils.showUpdateRuntimeDialog();
            if (update) {
                // The value written comes from the project's server definition, with its patch
                // number set to zero.
                CoreUtils.updateFieldInMuleArtifactJson(muleProject.getMuleArtifactFile().getLocation().toFile(), "minMuleVersion", muleProject.getServerDefinition().getVersionWithPatchVersionZero());
            }
        } catch (IOException e) {
            // A failed write is only logged; super.performOk still runs, so the page still
            // finishes its OK handling.
            MuleCorePlugin.logError("Error trying to modify the mule-artifact.json file.", e);
        }
        return super.performOk();
    }
}
