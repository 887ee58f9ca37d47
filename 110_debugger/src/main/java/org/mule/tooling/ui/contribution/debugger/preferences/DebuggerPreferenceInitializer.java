/*
 * Registers the built-in default values for the debugger's preference keys in the plugin's
 * preference store, so readers see them until a user stores another value; keys given no default
 * here, such as the timeout switch, read as the store's type default (false for booleans).
 */
package org.mule.tooling.ui.contribution.debugger.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.ui.contribution.debugger.Activator;

/**
 * Class used to initialize default preference values.
 */
public class DebuggerPreferenceInitializer extends AbstractPreferenceInitializer {

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
   */
  public void initializeDefaultPreferences() {
    // The same activator store is used by the preference page and by the DebuggerPreferences
    // readers, so these defaults are what they see.
    IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    // The evaluator history holds 10 entries and collection introspection stops at 100 items
    // unless changed.
    store.setDefault(DebuggerPreferences.DEBUGGER_EVALUATOR_HISTORY_SIZE, 10);
    store.setDefault(DebuggerPreferences.DEBUGGER_DW_EXPRESSION_MAX_COLLECTION_SIZE, 100);
    store.setDefault(DebuggerPreferences.DEBUGGER_SHOW_JAVA_CLASSES, true);
    store.setDefault(DebuggerPreferences.DEBUGGER_SHOW_JAVA_CLASSES_MOST_SIGNIFICATIVE_PART, true);
    store.setDefault(DebuggerPreferences.DEBUGGER_SHOW_JAVA_PRIMITIVE_CLASSES, false);
    store.setDefault(DebuggerPreferences.MUTE_BREAKPOINTS_DISABLES_ERROR_BREAKPOINTS, true);
    store.setDefault(DebuggerPreferences.JAVA_DEBUGGER_ENABLED, false);

    // The three inaccessible-field flags start off; the launch-argument provider forwards them to
    // the runtime as system properties.
    store.setDefault(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS, false);
    store.setDefault(DebuggerPreferences.HIDE_INACCESSIBLE_FIELDS_ORIGIN, false);
    store.setDefault(DebuggerPreferences.ACCEPT_ONLY_ASSIGNABLE_TYPES, false);
  }
}
