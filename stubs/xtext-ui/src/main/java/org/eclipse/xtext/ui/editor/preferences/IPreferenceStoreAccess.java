// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreAccess: the preference store a
// language's editor reads.
package org.eclipse.xtext.ui.editor.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

import com.google.inject.ImplementedBy;

@ImplementedBy(PreferenceStoreAccessImpl.class)
public interface IPreferenceStoreAccess {

  IPreferenceStore getPreferenceStore();
}
