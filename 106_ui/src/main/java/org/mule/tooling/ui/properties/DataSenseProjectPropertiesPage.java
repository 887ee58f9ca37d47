/*
 * Project property page that shows and edits a Mule project's DataSense settings. The workbench
 * calls setElement first, which adapts the selected project to an IMuleProject. createContents
 * then builds the DataSenseProjectComponent UI and fills it from that project, and performOk
 * commits the component's edits before the default OK handling.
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
import org.mule.tooling.ui.project.DataSenseProjectComponent;

public class DataSenseProjectPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

  private IMuleProject muleProject;
  /**
   * Created with the page and shared by createContents and performOk.
   */
  private DataSenseProjectComponent dataSenseComponent = new DataSenseProjectComponent();

  public DataSenseProjectPropertiesPage() {
    setDescription("DataSense properties for the project");
  }

  @Override
  public void setElement(IAdaptable element) {
    super.setElement(element);
    // The page can only be loaded for a selected project.
    if (!(element instanceof IProject) && !(element instanceof IJavaProject)) {
      throw new IllegalStateException(
                                      getClass().getName()
                                          + " properties page should only be loaded when a Mule project is selected.");
    }
    muleProject =
        (IMuleProject) new MuleProjectAdapterFactory().getAdapter(element, null);
  }

  @Override
  protected Control createContents(Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(composite);
    dataSenseComponent.createContent(composite);
    dataSenseComponent.loadFromMuleProject(muleProject);
    return composite;
  }

  @Override
  public boolean performOk() {
    dataSenseComponent.commit();
    return super.performOk();
  }

}
