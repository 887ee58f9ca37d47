// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.preferences.TemplatesLanguageConfiguration: the
// configuration of the code templates language.
package org.eclipse.xtext.ui.codetemplates.ui.preferences;

public class TemplatesLanguageConfiguration {
}
