/*
 * Property page that shows and edits a project's dependencies through a
 * MuleDataWeaveDependenciesView, which is backed by a DataWeaveDependencyController and a
 * DataWeaveDependencyManager. setElement resolves the selected IProject or IJavaProject to an
 * IMuleProject, and it must run before createContents, which builds the controller and manager
 * from that project. Defaults and OK are passed to the view.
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
import org.mule.tooling.ui.properties.DataWeaveDependencyManager;
import org.mule.tooling.ui.properties.MuleDependenciesView;

public class MuleProjectDataWeaveLibrariesPropertiesPage extends PropertyPage {

	private IMuleProject muleProject;
	private MuleDependenciesView dataWeaveDependenciesView;

	@Override
	protected Control createContents(Composite parent) {
		dataWeaveDependenciesView =
			new MuleDataWeaveDependenciesView(
				new DataWeaveDependencyController(
					this.muleProject, new DataWeaveDependencyManager(muleProject)),
				parent);

		GridDataFactory.fillDefaults().applyTo(dataWeaveDependenciesView);
		return dataWeaveDependenciesView;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// PreferencePage.createControl builds the contents first and the Apply button afterwards,
		// so the view can only get the button after super returns.
		dataWeaveDependenciesView.setApplyButton(getApplyButton());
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

		// Fails fast when no IMuleProject has been set, for example when MuleRuntime.create
		// returns null or the element is of another type.
		if (this.muleProject == null) {
			throw new IllegalStateException(getClass().getName()
				+ " properties page should only be loaded when a mule project is selected. Selected element: " + element);
		}
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		dataWeaveDependenciesView.restoreDefaults();
	}

	@Override
	public boolean performOk() {
		// The view's changes are applied before the page's own OK handling, and the page's result
		// is what gets returned.
		dataWeaveDependenciesView.performOk();
		return super.performOk();
	}
}
