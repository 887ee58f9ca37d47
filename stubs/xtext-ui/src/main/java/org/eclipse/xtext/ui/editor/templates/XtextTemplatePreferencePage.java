// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.templates.XtextTemplatePreferencePage: the base of a language's
// templates preference page (the stand-in registers none).
package org.eclipse.xtext.ui.editor.templates;

public class XtextTemplatePreferencePage {
}
