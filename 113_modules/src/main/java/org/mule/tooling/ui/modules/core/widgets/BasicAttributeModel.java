/*
 * A minimal AttributeModel for an attribute known only by its name. The type defaults to "String"
 * and the description to empty, and withClass, withDescription and withValidator change them
 * fluently on the same instance. Every other query returns a constant: not required, no completion
 * or hyperlinks, priority 0, not complex, and not limited to inbound or outbound.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeCompletionProvider;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicElementModel;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

public class BasicAttributeModel implements AttributeModel {

	private final String name;
	private String klass;
	private String description;
	/**
	 * Stays null until withValidator is called, so getValidator may return null.
	 */
	private ITypeValidator validator;

	public boolean isRequired() {
		return false;
	}

	public boolean isAcceptsEmptyValue() {
		return false;
	}

	public ITypeValidator getValidator() {
		return validator;
	}

	public String getTypeSpecialization() {
		return null;
	}

	public String getType() {
		return klass;
	}

	public BasicAttributeModel(String name) {
		this.name = name;
		// These defaults hold until withClass or withDescription replaces them.
		klass = "String";
		description = "";
	}

	/**
	 * Returns this for chaining, for example new
	 * BasicAttributeModel("x").withClass("int").withDescription("Count").
	 */
	public BasicAttributeModel withClass(String klass) {
		this.klass = klass;
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	public Image getIcon() {
		return AttributeReader.stringAtr;
	}

	public ITypeHyperlinkProvider getHyperlinkProvider() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public BasicAttributeModel withDescription(String description) {
		this.description = description;
		return this;
	}

	public ITypeCompletionProvider getCompletionProvider(String type) {
		return null;
	}

	public boolean isAppearsAsRequired() {
		return false;
	}

	public int priority() {
		return 0;
	}

	public BasicAttributeModel withValidator(ITypeValidator validator) {
		this.validator = validator;
		return this;
	}

	@Override
	public boolean isComplex() {
		return false;
	}

	public ElementModel asElement(ElementModel parent) {

		DynamicElementModel dynamicElementModel = new DynamicElementModel();
		String fullName = getName();
		// Example: "a:b" becomes prefix "a" and short name "b". A name without a colon, or
		// starting with one, becomes the short name unchanged.
		int indexOf = fullName.indexOf(':');
		if (indexOf > 0) {
			dynamicElementModel.setPrefix(fullName.substring(0, indexOf));
			dynamicElementModel.setShortName(fullName.substring(indexOf + 1));
		} else {
			dynamicElementModel.setShortName(fullName);
		}
		// parent must be non-null; the new element takes its URL.
		dynamicElementModel.setUrl(parent.getUrl());
		return dynamicElementModel;
	}

	public boolean onlyInInbound() {
		return false;
	}

	public boolean onlyInOutbound() {
		return false;
	}

	@Override
	public String toString() {
		return "BasicAttributeModel [name=" + name + ", klass=" + klass + "]";
	}
}
