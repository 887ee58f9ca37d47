/*
 * Satisfies the model generator interface without reading or changing either model passed to it.
 */
package org.mule.tooling.ui.modules.core;

import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class PlaceholderModelGenerator implements IModelGenerator {

	public void generate(Element muleModel, MessageFlowEntity uiModel) {
	}

}
