/*
 * Parses optional max, min, step and defaultValue numbers from the element and has the group build
 * and register a double helper with them. It then sets the icon according to the required flag and
 * applies an optional output format.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DoubleAttributeHelper;
import org.w3c.dom.Element;

public class DoubleAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		try {
			String attribute = element.getAttribute("max");
			// An absent max becomes the text of Double.MAX_VALUE, which parses back to the same
			// value, so the later ternary always parses it.
			if (attribute.length() == 0) {
				attribute = Double.MAX_VALUE + "";
			}
			String min = element.getAttribute("min");
			double parseLong = min.length() > 0 ? Double.parseDouble(min) : Double.MIN_VALUE;
			String attribute2 = element.getAttribute("step");
			String attribute3 = element.getAttribute("defaultValue");
			// When a field is empty the fallbacks are default 0, min Double.MIN_VALUE, max
			// Double.MAX_VALUE and step 1; for example, only max="10" gives default 0, step 1 and
			// upper bound 10.0.
			DoubleAttributeHelper addIntHelper = gr.addDoubleHelper(name, element.getAttribute("caption"), decription,
					required, attribute3.length() > 0 ? Double.parseDouble(attribute3) : 0, parseLong,
					attribute.length() > 0 ? Double.parseDouble(attribute) : Double.MAX_VALUE,
					attribute2.length() > 0 ? Double.parseDouble(attribute2) : 1);

			if (required) {
				addIntHelper.setImage(AttributeReader.stringReqAtr);
			} else {
				addIntHelper.setImage(AttributeReader.stringAtr);
			}
			String of = element.getAttribute("outputFormat");
			if (of.length() > 0) {
				addIntHelper.setOutputFormat(of);
			}
			return addIntHelper;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("unable to parse one of min,max,defaultValue or step attributes" + name);
		}
	}

}
