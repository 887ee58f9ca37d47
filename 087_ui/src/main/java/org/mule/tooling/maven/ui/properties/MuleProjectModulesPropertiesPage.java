/*
 * Property page that edits a project's module dependencies through a MuleModuleDependenciesView,
 * which is backed by a ModuleDependencyController and a ModuleDependencyManager. setElement has to
 * resolve the IMuleProject before createContents uses it to build the controller. Restore-defaults
 * and OK are passed to the view, which also gets the page's Apply button.
 */
package org.mule.tooling.maven.ui.properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.MuleDependenciesView;

public class MuleProjectModulesPropertiesPage extends PropertyPage {

	private IMuleProject muleProject;
	private MuleDependenciesView muleDependenciesView;

	@Override
	protected Control createContents(Composite parent) {
		muleDependenciesView =
			new MuleModuleDependenciesView(
				new ModuleDependencyController(
					this.muleProject, new ModuleDependencyManager(muleProject)),
				parent);

		GridDataFactory.fillDefaults().applyTo(muleDependenciesView);
		return muleDependenciesView;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The Apply button only exists once super.createControl has built the contents and then
		// the buttons, so it is handed over here.
		muleDependenciesView.setApplyButton(getApplyButton());
	}

	@Override
	public void setElement(IAdaptable element) {
		super.setElement(element);

		if (element == null) {
			throw new IllegalArgumentException();
		} else
		if (element instanceof IProject) {
			IProject project = (IProject) element;
			this.muleProject = MuleRuntime.create(project);
		} else
		if (element instanceof IJavaProject) {
			IJavaProject project = (IJavaProject) element;
			this.muleProject = MuleRuntime.create(project.getProject());
		}

		// Rejects the page whenever no IMuleProject is set, and names the offending element in the
		// message.
		if (this.muleProject == null) {
			throw new IllegalStateException(getClass().getName()
				+ " properties page should only be loaded when a mule project is selected. Selected element: " + element);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		muleDependenciesView.restoreDefaults();
	}

	@Override
	public boolean performOk() {
		// The view commits first, and the superclass result decides whether the dialog may close.
		muleDependenciesView.performOk();
		return super.performOk();
	}
}
