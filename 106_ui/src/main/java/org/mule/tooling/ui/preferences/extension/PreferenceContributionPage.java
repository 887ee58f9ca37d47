/*
 * Builds a preference page whose field editors come from extensions registered under the page ID
 * that subclasses supply, each extension bringing its own preference store. The base page calls
 * createFieldEditors and then initialize while building its contents. createFieldEditors asks each
 * extension's provider to lay out the shared parent and create editors, adds them to the page, and
 * records them under that extension's store. initialize then walks those records so every editor
 * is bound to its extension's store, not the page's own store, before it loads its value.
 */
package org.mule.tooling.ui.preferences.extension;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.PreferenceContributionExtension;

/**
 * Abstract class to use in order to be able to delegate Field Editor creation to other projects
 */
public abstract class PreferenceContributionPage extends FieldEditorPreferencePage {

  /**
   * Filled by createFieldEditors and read by initialize; it is the only link between an editor and
   * the store it must read and write.
   */
  private Map<IPreferenceStore, List<FieldEditor>> preferenceContributionsFieldEditors = new HashMap<IPreferenceStore, List<FieldEditor>>();

  public PreferenceContributionPage() {
    super();
  }

  public PreferenceContributionPage(int style) {
    super(style);
  }

  public PreferenceContributionPage(String title, ImageDescriptor image, int style) {
    super(title, image, style);
  }

  public PreferenceContributionPage(String title, int style) {
    super(title, style);
  }

  /**
   * A preference page needs to know its own ID in order to be able to reuse plugins points
   * 
   * @return the ID of this preference page
   */
  protected abstract String getPreferencePageId();

  @Override
  protected void createFieldEditors() {
    Composite preferenceComposite = getFieldEditorParent();
    // Only extensions registered for this page's ID contribute editors.
    List<PreferenceContributionExtension> extensions = PreferenceContributionExtension.findAll(getPreferencePageId());

    for (PreferenceContributionExtension extension : extensions) {
      PreferenceContributionProvider contribution = extension.getProvider();
      // The provider sets the layout of the shared parent before its editors are created inside
      // it.
      contribution.createLayout(preferenceComposite);
      List<FieldEditor> fieldEditors = contribution.createFieldEditors(preferenceComposite);
      // Registering with the page lets the base class store, reset and validate these editors.
      this.addFields(fieldEditors);

      this.preferenceContributionsFieldEditors.put(extension.getPreferenceStore(), fieldEditors);
    }
  }

  @Override
  protected void initialize() {
    // Replaces the base initialization, which would bind every editor to the page's store.
    for (Map.Entry<IPreferenceStore, List<FieldEditor>> preferenceContributionFieldEditor : this.preferenceContributionsFieldEditors.entrySet()) {
      IPreferenceStore store = preferenceContributionFieldEditor.getKey();
      List<FieldEditor> fieldEditors = preferenceContributionFieldEditor.getValue();

      for (FieldEditor fieldEditor : fieldEditors) {
        fieldEditor.setPage(this);
        fieldEditor.setPropertyChangeListener(this);
        // Binding the store must come before load, which reads the current value from it.
        fieldEditor.setPreferenceStore(store);
        fieldEditor.load();
      }
    }
  }

  private void addFields(List<FieldEditor> fieldEditors) {
    for (FieldEditor fieldEditor : fieldEditors) {
      addField(fieldEditor);
    }
  }

}
