/*
 * Gives the builder a MuleXMLValidator each time one is requested.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.builder.IMuleValidator;
import org.mule.tooling.core.builder.IMuleValidatorFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.validation.MuleXMLValidator;

public class MuleXmlValidatorFactory implements IMuleValidatorFactory {

	@Override
	public IMuleValidator getValidator(IFile flowFile, MuleConfiguration config) {
		// Both arguments are ignored; each call builds a separate validator instance.
		return new MuleXMLValidator();
	}

}
