/*
 * Builds an expression attribute helper from a metadata XML element, adds it to the given
 * attribute group, and sets its evaluator control and caption from the element's attributes and
 * its description from the argument.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ExpressionAttributeHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class ExpressionAttributeCreator implements AttributeCreator{

	@Override
	public AttributeHelper create(
			String name,
			String decription, 
			boolean required,
			String type,
			AttributeGroup gr, 
			Element element, 
			Artifact bndl) {
        // The helper's value class is String whatever the type argument holds.
        ExpressionAttributeHelper ms=new ExpressionAttributeHelper(name,String.class,required);
        // The evaluator control comes from the element's evaluatorControl attribute, read as a
        // plain string.
        ms.setEvaluatorControl(element.getAttribute("evaluatorControl"));
        gr.add(ms);
        ms.setCaption(element.getAttribute("caption"));
        ms.setDescription(decription);
		return ms;
	}

}
