/*
 * Implements the model-generator contract for the CXF configuration element; generate leaves the
 * UI entity untouched.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class CxfConfigurationModelGenerator implements IModelGenerator {

	@Override
	public void generate(Element muleModel, MessageFlowEntity uiModel) {
	}

}
