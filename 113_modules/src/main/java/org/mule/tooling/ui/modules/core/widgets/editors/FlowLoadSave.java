/*
 * Loads and saves flow elements by delegating model generation, namespaces and element creation to
 * one Attributes description read from flow.xml. A static initializer builds that description
 * once, and every instance shares it; finish adds nothing after start.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

public class FlowLoadSave implements IModelGenerator, INodeXmlGenerator {

	/**
	 * Starts with an empty local name and no primary namespace, then flow.xml is read into it.
	 */
	static Attributes atrs = new Attributes("", null);
	static {
		// Resolves flow.xml relative to UnparentedGlobalRefEditor's package, which is this class's
		// own package.
		AttributeReader.readAttributes(atrs, UnparentedGlobalRefEditor.class.getResourceAsStream("flow.xml"), null,
				null);
	}

	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		atrs.generate(muleModel, uiModel);
	}

	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		return atrs.getNamespaces(entity);
	}

	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {

		return atrs.start(entity, context);
	}

	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
	}
}
