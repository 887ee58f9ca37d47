// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.preferences.PreferenceStoreAccessImpl: the language plug-in's
// store chained before the platform's text editor preferences.
package org.eclipse.xtext.ui.editor.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;

import com.google.inject.Inject;

public class PreferenceStoreAccessImpl implements IPreferenceStoreAccess {

  @Inject(optional = true)
  private AbstractUIPlugin plugin;

  @Override
  public IPreferenceStore getPreferenceStore() {
    if (plugin == null) {
      return EditorsUI.getPreferenceStore();
    }
    return new ChainedPreferenceStore(new IPreferenceStore[] {plugin.getPreferenceStore(), EditorsUI.getPreferenceStore()});
  }
}
