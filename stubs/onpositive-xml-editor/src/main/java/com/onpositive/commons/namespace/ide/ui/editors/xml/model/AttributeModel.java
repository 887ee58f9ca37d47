// Stand-in for outside code: what the XML editor knows of one attribute of an element.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import org.eclipse.swt.graphics.Image;

public interface AttributeModel {

	String getName();

	String getType();

	String getTypeSpecialization();

	String getDescription();

	Image getIcon();

	boolean isRequired();

	/** Whether a required attribute is shown as required in the proposals. */
	boolean isAppearsAsRequired();

	boolean isAcceptsEmptyValue();

	/** The check of the attribute's value, or null. */
	ITypeValidator getValidator();

	/** The proposals for the attribute's value, or null. */
	ITypeCompletionProvider getCompletionProvider(String type);

	/** The links from the attribute's value, or null. */
	ITypeHyperlinkProvider getHyperlinkProvider();

	/** Proposals of higher priority are listed first. */
	int priority();

	/** Whether the attribute may also be written as a child element. */
	boolean isComplex();

	/** The attribute written as a child element of parent. */
	ElementModel asElement(ElementModel parent);

	boolean onlyInInbound();

	boolean onlyInOutbound();
}
