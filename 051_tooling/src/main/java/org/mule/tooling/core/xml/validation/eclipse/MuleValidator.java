/*
 * Runs Mule XML validation inside the WST validation framework. setupValidation records the
 * preference scopes of the validation context. validate then reads the WST XML core preferences
 * for a missing document element, XInclude and honouring all schema locations from those scopes.
 * It puts them into a fresh configuration and passes it, with the input stream, to the shared
 * MuleXMLValidator instance. validate depends on setupValidation having run first for the same
 * context.
 */
package org.mule.tooling.core.xml.validation.eclipse;

import java.io.InputStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.eclipse.wst.xml.core.internal.validation.XMLValidationConfiguration;
import org.eclipse.wst.xml.core.internal.validation.XMLValidationReport;
import org.eclipse.wst.xml.core.internal.validation.core.NestedValidatorContext;
import org.eclipse.wst.xml.core.internal.validation.core.ValidationReport;
import org.eclipse.wst.xml.core.internal.validation.eclipse.Validator;
import org.mule.tooling.core.MuleCorePlugin;

public class MuleValidator extends Validator {

  // Preference scopes of the current validation, set up in setupValidation.
  private IScopeContext[] myfPreferenceScopes = null;

  @Override
  @SuppressWarnings("rawtypes")
  protected void setupValidation(NestedValidatorContext context) {
    super.setupValidation(context);
    // Kept in a field so that validate can pass the same scopes to each of its preference lookups.
    myfPreferenceScopes = createPreferenceScopes(context);
  }

  @SuppressWarnings("unchecked")
  @Override
  public ValidationReport validate(String uri, InputStream inputstream, NestedValidatorContext context,
      ValidationResult result) {

    MuleXMLValidator validator = MuleXMLValidator.getInstance();
    // A new configuration is built for every call, so features set here never carry over to
    // another validation.
    XMLValidationConfiguration configuration = new XMLValidationConfiguration();

    try {
      // indicateNoGrammar is an inherited value and is not read from the preferences here.
      configuration.setFeature("INDICATE_NO_GRAMMAR", indicateNoGrammar);

      IPreferencesService preferencesService = Platform.getPreferencesService();

      // Set as an int feature, and -1 is used when the preference is absent from the scopes.
      configuration.setFeature("INDICATE_NO_DOCUMENT_ELEMENT",
                               preferencesService.getInt(XMLCorePlugin.getDefault().getBundle().getSymbolicName(),
                                                         "indiciateNoDocumentElement",
                                                         -1,
                                                         myfPreferenceScopes));

      configuration.setFeature("USE_XINCLUDE",
                               preferencesService.getBoolean(XMLCorePlugin.getDefault().getBundle().getSymbolicName(),
                                                             "xinclude", false, myfPreferenceScopes));

      // This lookup defaults to true, unlike the XInclude lookup, which defaults to false.
      configuration.setFeature("HONOUR_ALL_SCHEMA_LOCATIONS",
                               preferencesService.getBoolean(XMLCorePlugin.getDefault().getBundle().getSymbolicName(),
                                                             "honourAllSchemaLocations", true,
                                                             myfPreferenceScopes));
    } catch (Exception e) {
      // A failure here skips the features not yet set, and validation still runs below.
      MuleCorePlugin.logError("Unable to to set preferences: ", e);
    }

    // The report from the shared validator is returned unchanged.
    XMLValidationReport valreport = validator.validate(uri, inputstream, configuration, result, context);

    return valreport;
  }
}
