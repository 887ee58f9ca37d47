/*
 * Connects WST source-validation delegation for XML to the validator registered under the id
 * org.mule.tooling.core.xml. That validator is looked up from the ValidationFramework on first use
 * and cached. When no validator is registered, no delegate is returned and delegation is reported
 * as disabled.
 */
package org.mule.tooling.core.xml.validation.eclipse;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.eclipse.wst.xml.ui.internal.validation.DelegatingSourceValidator;

@SuppressWarnings("restriction")
public class MuleDelegatingSourceValidatorForXML extends DelegatingSourceValidator {

  private static final String Id = "org.mule.tooling.core.xml";
  private Validator _validator;

  @SuppressWarnings("unchecked")
  private Validator getValidator() {
    // A lookup that finds nothing leaves the field null, so the lookup is tried again on the next
    // call.
    if (_validator == null) {
      _validator = ValidationFramework.getDefault().getValidator(Id);
    }

    return _validator;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected IValidator getDelegateValidator() {
    Validator v = getValidator();

    if (v == null) {
      return null;
    }

    return v.asIValidator();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected boolean isDelegateValidatorEnabled(IFile file) {
    Validator v = getValidator();

    if (v == null) {
      return false;
    }

    // Delegation is enabled only when the file is in sync with the file system, the validator's
    // settings accept the file, and either build or manual validation is turned on. Any check that
    // fails returns false.
    if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
      return false;
    }

    if (!v.shouldValidate(file, false, false)) {
      return false;
    }

    if (!v.isBuildValidation() && !v.isManualValidation()) {
      return false;
    }

    return true;
  }
}
