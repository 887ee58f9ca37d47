/*
 * Sets up an attribute helper for attributes that hold a Java class name, wiring a validator,
 * content proposals, a value factory and a hyperlink provider that share the same interface and
 * superclass constraints.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.widgets.utils.JavaContentProposalProvierFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.JavaFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.JavaValidator;

public class ClassNameAttributeHelper extends AttributeHelper {

	/**
	 * Kept for getAssignableFrom and also handed to the JavaFactory built in the constructor.
	 */
	private String assignableFrom;
	public ClassNameAttributeHelper(String id, String caption, Class<?> type, boolean required, String mustImplement,
			String mustExtend, String assignableFrom, Image classAtr) {
		super(id,type, required);
		setCaption(caption);
		setValidator(new JavaValidator(mustImplement,mustExtend));
		setProposalProvider(new JavaContentProposalProvierFactory(mustImplement, mustExtend));
		setAssignableFrom(assignableFrom);
		// getCaption is read after setCaption, so the factory gets the caption passed in.
		setValueFactory(new JavaFactory(getCaption(),mustImplement, mustExtend, assignableFrom, 256));
		setHyperLinkProvider(new JavaHyperLinkProvider());
		setImage(classAtr);
	}

	public String getAssignableFrom() {
		return assignableFrom;
	}

	public void setAssignableFrom(String assignableFrom) {
		this.assignableFrom = assignableFrom;
	}

	

}
