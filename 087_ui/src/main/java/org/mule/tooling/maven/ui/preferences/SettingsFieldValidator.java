package org.mule.tooling.maven.ui.preferences;

import java.io.File;

import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.m2.MavenConfiguration;

public class SettingsFieldValidator {

  private static final String EMPTY_SETTINGS_FILE = "Maven Settings file path cannot be empty";
  private static final String INVALID_SETTINGS_FILE = "Selected file is not a valid Maven Settings";

  private SettingsFieldValidator() {
  }

  /**
   * Validate that the configured field has a valid path to a Maven Settings file
   *
   * @param fieldEditor element which holds the control in the wizard page
   * @param textControl input controller in which the user sets the Maven Settings path
   * @return true if the path represents a valid Maven Settings.xml.
   */
  public static boolean validateSettingsField(ObservableFileFieldEditor fieldEditor, Text textControl) {

    String text = textControl.getText();

    if (textControl.isEnabled()) {
      if (!text.isEmpty()) {
        boolean validMavenSettings = MavenConfiguration.instance().getSettings(new File(text)) != null;
        fieldEditor.setErrorMessage(validMavenSettings ? null : INVALID_SETTINGS_FILE);
        return validMavenSettings;
      } else {
        fieldEditor.setErrorMessage(EMPTY_SETTINGS_FILE);
      }
      return false;
    } else {
      fieldEditor.setErrorMessage(null);
      return true;
    }
  }

}
