/*
 * Shows a checkbox and a checkable table of a Mule project's external modules, which together
 * decide whether DataSense also uses resources from chosen dependencies. createContent must run
 * before loadFromMuleProject, which reads the project's stored setting and checked modules into
 * the widgets. commit writes the checkbox state and the checked modules back through ProjectUtils.
 * The table is enabled only while the checkbox is selected, both on load and when the user toggles
 * it.
 */
package org.mule.tooling.ui.project;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.ProjectUtils;
import org.mule.tooling.ui.MuleImages;

/**
 * Allows the users to define which jars should be used as resources in their Mule Project in order to help DataSense calculations
 *
 */
public class DataSenseProjectComponent {

  /**
   * Set by loadFromMuleProject; commit and the content provider both read it.
   */
  private IMuleProject muleProject;

  private Button dataSenseWithResourcesButton;
  private Table dependencyTable;
  private CheckboxTableViewer dependencyTableViewer;
  private static final String WARNING_TEXT =
      "WARNING: Enabling this preference might heavily impact DataSense performance. Also, if several dependencies have resources with the same name, its results might be affected.\nDo NOT enable this unless you know what you are doing.";

  public void createContent(Composite composite) {
    GridLayout layout = new GridLayout(1, false);
    composite.setLayout(layout);
    this.dataSenseWithResourcesButton = new Button(composite, SWT.CHECK);
    this.dataSenseWithResourcesButton.setImage(MuleImages.WARN_EDITOR_IMAGE);
    this.dataSenseWithResourcesButton.setText("Add resources from dependencies for DataSense (EXPERIMENTAL)");

    this.dataSenseWithResourcesButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        // Only enablement changes here; checks already in the table are kept, and commit writes
        // them whether or not the box is selected.
        dependencyTable.setEnabled(dataSenseWithResourcesButton.getSelection());
      }
    });
    Label warningText = new Label(composite, SWT.WRAP);
    warningText.setText(WARNING_TEXT);

    // The width hint lets the warning label wrap instead of widening the page.
    GridDataFactory.fillDefaults().grab(true, false).hint(350, 50).applyTo(warningText);
    this.dependencyTable = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
    this.dependencyTable.setLinesVisible(true);

    GridDataFactory.fillDefaults().hint(350, 250).grab(true, true).applyTo(this.dependencyTable);
    TableColumn column = new TableColumn(this.dependencyTable, SWT.NONE);
    // Only this one column is created, so the label provider's column 0 gives all the visible
    // text.
    column.setWidth(400);
    this.dependencyTableViewer = new CheckboxTableViewer(dependencyTable);
    this.dependencyTableViewer.setLabelProvider(new DependencyLabelProvider());
    this.dependencyTableViewer.setContentProvider(new DependencyContentProvider());
  }

  public void loadFromMuleProject(IMuleProject muleProject) {
    this.muleProject = muleProject;
    // A null project is stored, but the widgets keep their previous values.
    if (muleProject != null) {
      boolean value = ProjectUtils.shouldResolveDataSenseWithDependencyResources(muleProject);
      this.dataSenseWithResourcesButton.setSelection(value);
      this.dependencyTable.setEnabled(value);
      // The content provider ignores this array and queries the project's modules again, so the
      // rows come from the project at refresh time.
      this.dependencyTableViewer.setInput(muleProject.getModuleManager().getExternalModules().toArray());
      loadCheckedElements(muleProject);
    }
  }

  private void loadCheckedElements(IMuleProject muleProject) {
    List<ExternalContributionMuleModule> checkedResources = ProjectUtils.getDependenciesForExperimentalDataSense(muleProject);
    // An empty list leaves the viewer's checks as they are, rather than setting an empty checked
    // set.
    if (!checkedResources.isEmpty()) {
      this.dependencyTableViewer.setCheckedElements(checkedResources.toArray());
    }
  }

  public void commit() {
    // The checked elements are passed as the viewer's raw objects, which are the module objects
    // listed by the content provider.
    ProjectUtils.setExperimentalDataSensePrefs(muleProject, this.dataSenseWithResourcesButton.getSelection(), this.dependencyTableViewer.getCheckedElements());
  }

  /**
   * Column 0 shows "groupId:artifactId", for example "com.example:connector"; other columns and
   * elements that are not modules show an empty string, and no images are shown.
   */
  private class DependencyLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {

      if (element instanceof ExternalContributionMuleModule) {
        ExternalContributionMuleModule module = (ExternalContributionMuleModule) element;
        MavenCoordinates coords = module.getCoordinates();
        if (columnIndex == 0) {
          return String.join(":", coords.getGroupId(), coords.getArtifactId());
        }
        return "";
      }
      return "";
    }

  }

  /**
   * Lists the loaded project's external modules; the input element is not used.
   */
  private class DependencyContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {

      return muleProject.getModuleManager().getExternalModules().toArray();
    }

  }

}
