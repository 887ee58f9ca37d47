package org.mule.tooling.core.builder;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Contributed to org.mule.tooling.core.muleValidatorFactory: gives the validator of a configuration file.
 */
public interface IMuleValidatorFactory {

  IMuleValidator getValidator(IFile file, MuleConfiguration configuration);
}
