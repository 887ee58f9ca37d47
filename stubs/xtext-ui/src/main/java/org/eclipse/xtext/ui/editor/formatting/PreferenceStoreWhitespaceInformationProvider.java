// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.formatting.PreferenceStoreWhitespaceInformationProvider: the
// indentation and line separator a formatter writes, from the platform's preferences.
package org.eclipse.xtext.ui.editor.formatting;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.formatting.IIndentationInformation;
import org.eclipse.xtext.formatting.ILineSeparatorInformation;
import org.eclipse.xtext.formatting.IWhitespaceInformationProvider;

public class PreferenceStoreWhitespaceInformationProvider implements IWhitespaceInformationProvider {

  @Override
  public IIndentationInformation getIndentationInformation(URI uri) {
    // Real Xtext takes the indentation from the preferences, which may give tabs or a number of
    // spaces. This stub always indents with one tab and ignores the URI.
    return () -> "\t";
  }

  @Override
  public ILineSeparatorInformation getLineSeparatorInformation(URI uri) {
    return () -> getLineSeparatorPreference(uri);
  }

  protected String getLineSeparatorPreference(URI uri) {
    // Real Xtext also reads the project scope of the resource's project before the instance scope.
    // This stub reads only the instance scope and falls back to the system line separator.
    IScopeContext[] scopes = {InstanceScope.INSTANCE};
    return Platform.getPreferencesService().getString(Platform.PI_RUNTIME, Platform.PREF_LINE_SEPARATOR,
        System.lineSeparator(), scopes);
  }
}
