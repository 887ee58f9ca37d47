// Stand-in for Xtext UI's org.eclipse.xtext.ui.codetemplates.ui.preferences.AdvancedTemplatesPreferencePage.
package org.eclipse.xtext.ui.codetemplates.ui.preferences;

import org.eclipse.xtext.ui.editor.templates.XtextTemplatePreferencePage;

/**
 * The page has no body here, unlike Xtext's page, which edits templates in an embedded editor of
 * the language.
 */
public class AdvancedTemplatesPreferencePage extends XtextTemplatePreferencePage {
}
