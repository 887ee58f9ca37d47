/*
 * Provides a grid-layout preference page for DataSense settings. It has a fixed page id and gets
 * its description when the workbench initialises it.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.preferences.extension.PreferenceContributionPage;

public class DataSensePreferencesPage extends PreferenceContributionPage implements IWorkbenchPreferencePage {

  public DataSensePreferencesPage() {
    super(GRID);
  }

  @Override
  protected String getPreferencePageId() {
    return "org.mule.tooling.ui.preferences.dataSensePreferencesPage";

  }

  @Override
  public void init(IWorkbench workbench) {
    setDescription("DataSense preferences");
  }

}
