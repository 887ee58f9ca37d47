/*
 * Hands out a new CommentInXmlValidator for each request and ignores the file and configuration
 * arguments.
 */
package org.mule.tooling.ui.modules.core.validation;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.builder.IMuleValidator;
import org.mule.tooling.core.builder.IMuleValidatorFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class CommentInXmlValidatorFactory implements IMuleValidatorFactory {

  @Override
  public IMuleValidator getValidator(IFile flowFile, MuleConfiguration config) {
    // Each instance keeps its own connected document.
    return new CommentInXmlValidator();
  }

}
