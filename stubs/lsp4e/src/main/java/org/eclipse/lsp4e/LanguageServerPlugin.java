// Stand-in for outside code: the Eclipse LSP client (lsp4e), its plug-in and preference store.
package org.eclipse.lsp4e;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/** The client's settings, kept in memory for the life of the program. */
public final class LanguageServerPlugin {

  private static final LanguageServerPlugin DEFAULT = new LanguageServerPlugin();

  private final IPreferenceStore preferenceStore = new PreferenceStore();

  private LanguageServerPlugin() {
  }

  public static LanguageServerPlugin getDefault() {
    return DEFAULT;
  }

  public IPreferenceStore getPreferenceStore() {
    return preferenceStore;
  }
}
