/*
 * Attribute helper for a text area that holds a language, a width and a height, each set through
 * setters. Before the inherited fillElement runs, it makes sure an attribute-backed property
 * exists in the map.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class TextAttributeMeta extends AttributeHelper {

	private String language;
	private String width;
	private String height;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public TextAttributeMeta(String id, Class<?> type, boolean required) {
		super(id, type, required);
	}

	@Override
	public void fillElement(IElementWrapper el, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap, IFlowTransformerContext context,
			IReadOnlyPropertyCollection collection, HashSet<String> handledElements) {
		if (isAttribute) {
			// Reading with an empty default and then writing back stores a missing property as an
			// empty string, so the inherited fillElement sees a value instead of no entry. An
			// existing value is written back unchanged.
			String property = propertyCollectionMap.getProperty(getId(), "");
			propertyCollectionMap.addProperty(getId(), property);
		}

		super.fillElement(el, node, propertyCollectionMap, context, collection, handledElements);
	}

	public void setWidth(String textAreaWidth) {
		this.width = textAreaWidth;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String textAreaHeight) {
		this.height = textAreaHeight;
	}
}
