package org.mule.tooling.ui.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.MuleUIPlugin;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By subclassing {@link FieldEditorPreferencePage}, we can use the field
 * support built into JFace that allows us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs to the main plug-in class. That way, preferences can be
 * accessed directly via the preference store.
 */
public class APIManagerPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  /**
   * These values are the keys in the plug-in preference store; renaming one leaves values saved
   * earlier under the old key.
   */
  public static final String API_MANAGER_SERVER_HOST_PROPERTY = "anypoint.host";
  public static final String API_MANAGER_SERVER_PORT_PROPERTY = "anypoint.port";
  public static final String API_MANAGER_SERVER_PATH_PROPERTY = "anypoint.path";
  public static final String API_MANAGER_SERVER_TOKEN = "anypoint.token";

  public APIManagerPreferencesPage() {
    // GRID lays out each editor's label and control in aligned columns.
    super(GRID);
  }

  @Override
  public void init(IWorkbench workbench) {
    // The store must be set here, before the field editors are created, so they load from and save
    // to the plug-in's store.
    setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
    setDescription("API Manager 1.0 pairing properties");
  }

  @Override
  protected void createFieldEditors() {
    // Fields appear on the page in the order they are added.
    addField(new StringFieldEditor(API_MANAGER_SERVER_TOKEN, "Token", getFieldEditorParent()));
    addField(new StringFieldEditor(API_MANAGER_SERVER_HOST_PROPERTY, "Host", getFieldEditorParent()));
    // Non-numeric input is rejected before the page can be applied.
    addField(new IntegerFieldEditor(API_MANAGER_SERVER_PORT_PROPERTY, "Port", getFieldEditorParent()));
    addField(new StringFieldEditor(API_MANAGER_SERVER_PATH_PROPERTY, "Path", getFieldEditorParent()));
  }
}
