/*
 * Shows and saves a Mule project's documentation as a workbench property page. setElement adapts
 * the selected project to an IMuleProject, and createContents later uses it to load the
 * documentation component inside a grid-layout composite. Pressing OK commits the component's
 * edits and then lets the superclass finish.
 */
package org.mule.tooling.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.mule.tooling.core.MuleProjectAdapterFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.project.ProjectDocumentationComponent;

public class ProjectDocumentationPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

    private IMuleProject muleProject;

    /**
     * One component per page instance, created with the page, before any element is set.
     */
    private ProjectDocumentationComponent projectDocumentationComponent = new ProjectDocumentationComponent();

    public ProjectDocumentationPropertiesPage() {
        setDescription("Project related documentation");
    }

    @Override
    public void setElement(IAdaptable element) {
        super.setElement(element);
        // Any selection other than an IProject or IJavaProject throws, so the page is usable only
        // for projects.
        if (!(element instanceof IProject) && !(element instanceof IJavaProject)) {
            throw new IllegalStateException(this.getClass().getName() + " properties page should only be loaded when a mule project is selected");
        }
        muleProject = (IMuleProject) (new MuleProjectAdapterFactory()).getAdapter(element, null);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        projectDocumentationComponent.createContent(composite);
        // Uses muleProject, so setElement must already have been called.
        projectDocumentationComponent.loadFromMuleProject(muleProject);
        return composite;
    }



    @Override
    public boolean performOk() {
        // Edits are committed here, before the superclass OK handling.
        projectDocumentationComponent.commit();
        return super.performOk();
    }
}
