/*
 * Validates that the declaration gives a complete metadata key before a call that needs one. It
 * resolves the key from the component model and the declaration. Any error or an incomplete key
 * ends in a SessionCallValidationException with the INVALID_METADATA_KEY code.
 */
package org.mule.tooling.client.internal.session.validation;

import java.util.Optional;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyDeclarationResolver;
import org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyResult;

/** Checks that the component declaration gives every level of the component's metadata key. */
public class ComponentMetadataKeyValidator implements Validators.ComponentValidator {

  /**
   * The declaration whose key levels are read; it is set when the validator is built, not taken
   * from the context.
   */
  private final ComponentElementDeclaration componentElementDeclaration;

  public ComponentMetadataKeyValidator(ComponentElementDeclaration componentElementDeclaration) {
    this.componentElementDeclaration = componentElementDeclaration;
  }

  @Override
  public void validate(ComponentValidationContext<?> context) throws SessionCallValidationException {
    Optional<ComponentModel> componentModel = context.getComponentModel();
    // A context without a component model, as for a configuration, is not checked.
    if (!componentModel.isPresent()) {
      return;
    }
    MetadataKeyResult keyResult;
    // Any exception while resolving becomes a validation failure; String.valueOf turns a null
    // message into the text "null" rather than failing.
    try {
      keyResult = new MetadataKeyDeclarationResolver(componentModel.get(), componentElementDeclaration).resolveKeyResult();
    } catch (Exception e) {
      throw new SessionCallValidationException("Error while resolving the metadata key of the component",
                                               String.valueOf(e.getMessage()), FailureCode.INVALID_METADATA_KEY.getName());
    }
    // An incomplete key is reported with the resolver's partial reason as the failure reason.
    if (!keyResult.isComplete()) {
      throw new SessionCallValidationException("The metadata key of the component is not complete",
                                               String.valueOf(keyResult.getPartialReason()),
                                               FailureCode.INVALID_METADATA_KEY.getName());
    }
  }
}
