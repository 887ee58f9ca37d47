/*
 * Shows API dependencies only when a boolean preference, read from the LoginManager preferences
 * with a default of false, is on. When it is on, the inherited table view is built with name,
 * asset type and version columns. When it is off, only an informational label is shown and
 * restoring defaults does nothing.
 */
package org.mule.tooling.ui.properties;

import java.util.Collections;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.ui.MuleImages;

public class MuleAPIDependenciesView extends MuleDependenciesView {

  /**
   * Preference key; when the key is absent, the false default disables API dependencies.
   */
  public static final String ENABLE_API_DEPENDENCIES_ID = "org.mule.tooling.ui.properties.enable.api.dependencies";

  private static final String FROM_DEPENDENCY_NOT_ENABLED	= "Your current Private Cloud Edition does not allow API dependencies";

  private static final String NAME_COL = "Name";
  private static final String TYPE_COL = "Asset type";
  private static final String VERSION_COL = "Version";

  public MuleAPIDependenciesView(DependencyController<?> controller,	Composite parent) {
    super(controller,parent);
  }

  @Override
  protected void addColumns() {
    // The name and type columns have no-op setters and empty option sets, so only the version
    // column can be edited, choosing from the dependency's available versions.
    getDependenciesTable().addColumn(NAME_COL, 200, dependency -> dependency.getName(), (dependency, value) -> {}, dependency -> Collections.emptySet(), new DependencyNameLabelProvider());
    getDependenciesTable().addColumn(TYPE_COL, 50, dependency -> dependency.getClassifier(), (dependency, value) -> {}, dependency -> Collections.emptySet(), new DependencyClassifierLabelProvider());
    getDependenciesTable().addColumn(VERSION_COL, 80, dependency -> dependency.getVersion(), (dependency, value) -> dependency.setVersion(value), dependency -> dependency.getAvailableVersions(), new DependencyVersionLabelProvider());
  }

  @Override
  public Control createView(Composite parent) {

    // This override runs from the superclass constructor, so it relies only on static state such
    // as the preference key and message.
    boolean apiDependenciesAreEnabled = LoginManager
        .getPreferences()
        .getBoolean(ENABLE_API_DEPENDENCIES_ID, false);

    Control resultingControl = null;
    if (apiDependenciesAreEnabled) {
      resultingControl = super.createView(parent);
    } else {
      // In this branch the superclass never builds its dependencies table or info panel, which is
      // why restoreDefaults checks the preference again.
      Composite linkComposite = new Composite(parent, SWT.NONE);
      Color transparentColor = parent.getDisplay().getSystemColor(SWT.COLOR_TRANSPARENT);
      CLabel label = new CLabel(linkComposite, SWT.NONE);
      label.setImage(MuleImages.IMG_INFO);
      label.setText(FROM_DEPENDENCY_NOT_ENABLED);
      parent.setBackground(transparentColor);
      label.setBackground(transparentColor);
      linkComposite.setBackground(transparentColor);

      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).indent(0, 2).applyTo(label);
      GridLayoutFactory.fillDefaults().numColumns(3).spacing(2, SWT.DEFAULT).applyTo(linkComposite);

      resultingControl = linkComposite;
    }
    return resultingControl;
  }

  @Override
  public void restoreDefaults() {
    boolean apiDependenciesAreEnabled = LoginManager
        .getPreferences()
        .getBoolean(ENABLE_API_DEPENDENCIES_ID, false);
    // Delegating only when enabled keeps the superclass from resetting a table that the disabled
    // branch never created.
    if (apiDependenciesAreEnabled) {
      super.restoreDefaults();
    }
  }
}
