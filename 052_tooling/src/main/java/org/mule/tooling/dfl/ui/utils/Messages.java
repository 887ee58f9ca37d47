/*
 * Holds localized UI strings for the editor, wizards, preference page, content assist and
 * confirmation dialogs as public static fields. Eclipse NLS fills these fields from the
 * resources.Messages bundle when the class is first loaded. Callers read the fields directly.
 * getResourceBundle returns the same bundle through the standard Java lookup, for code that needs
 * a ResourceBundle object.
 */
package org.mule.tooling.dfl.ui.utils;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
	
	/**
	 * Base name of the properties bundle. Both NLS initialization and getResourceBundle resolve
	 * it, so the keys in that file must match the field names below.
	 */
	private static final String BUNDLE_NAME = "resources.Messages";

	// DFLTextEditor
	public static String DFLTextEditor_emptyInputs;
	public static String DFLTextEditor_chkExecuteDfl;
	public static String DFLTextEditor_lblAddInputAction;
	public static String DFLTextEditor_lblAddConstantAction;
	public static String DFLTextEditor_lblEditInputAction;
	public static String DFLTextEditor_lblRemoveInputAction;
	public static String DFLTextEditor_lblAttachSampleDataAction;
	public static String DFLTextEditor_lblExecuteAction;
	public static String DFLTextEditor_lblScaffolding;
	
	// DropdownInputAction
	public static String DropdownInputAction_inputs;
	public static String DropdownInputAction_clearInputs;
	
	// HeaderTemplateProposal
	public static String HeaderTemplateProposal_name;
	public static String HeaderTemplateProposal_description;
	
	// MapTemplateProposal
	public static String MapTemplateProposal_name;
	public static String MapTemplateProposal_description;
	
	// PluginPreferencePage
	public static String PluginPreferencePage_Description;
	public static String PluginPreferencePage_Matchingbrackets;
	public static String PluginPreferencePage_MatchingbracketsColor;
	
	// NewDFLWizardPage
	public static String NewDFLWizardPage_PageTitle;
	public static String NewDFLWizardPage_Description;
	
	// DFLSourceViewerConfiguration
	public static String DFLSourceViewerConfiguration_contentAssistantEmptyMessage;
	
	// DFLTextHover
	public static String DFLTextHover_invalidExpression;
	
	// CategorizedContentAssistProcessor
	public static String CategorizedContentAssistProcessor_statusMessages;
	
	// DFLExampleToc
	public static String DFLExampleToc_label;
	
	// InputViewer
	public static String InputViewer_configTitle;

	// Other messages
	public static String scaffolding_title;
	/**
	 * Keys without a class prefix hold the titles and questions of shared confirmation and error
	 * dialogs.
	 */
	public static String scaffolding_question;
	public static String remove_target_title;
	public static String remove_target_question;
	public static String RegenerateSampleData_title;
	public static String RegenerateSampleData_question;
	public static String ToggleComment_error_title;
	public static String ToggleComment_error_message;
	public static String error_not_in_classpath_question;
	public static String file_exist_title;
	public static String file_exist_question;
	
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

	/**
	 * Private constructor, because only the static fields are meant to be used.
	 */
	private Messages() {}

	public static ResourceBundle getResourceBundle() {
		// Goes through ResourceBundle.getBundle on each call, which caches loaded bundles, rather
		// than reading the NLS-populated fields.
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}
	
	

}
