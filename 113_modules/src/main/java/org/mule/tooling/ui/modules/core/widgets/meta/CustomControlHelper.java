/*
 * Attribute helper whose editor is built by a pluggable factory; by default this is a
 * reflection-based factory created from a control class name. It holds a free-form property map,
 * read through typed getters that take defaults. It also holds a list of inner helpers that can be
 * copied into an attribute group. The value type is String and the attribute is not required.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class CustomControlHelper extends AttributeHelper {

	private ICustomFieldEditorFactory factory;
	private List<AttributeHelper> innerAttributeHelpers = new ArrayList<>();
	/**
	 * The typed getters cast stored values, so a value of the wrong type throws
	 * ClassCastException.
	 */
	private Map<String, Object> properties;

	public CustomControlHelper(String id, String controlClass, Artifact muleArtifact,
			Map<String, Object> properties) {
		this(id, new ReflectionBasedCustomFieldEditorFactory(controlClass), muleArtifact, properties);
	}

	public CustomControlHelper(String id, ICustomFieldEditorFactory factory, Artifact muleArtifact,
			Map<String, Object> properties) {
		super(id, String.class, false);
		this.factory = factory;
		this.properties = properties;
		setMuleArtifact(muleArtifact);
	}
	
	public CustomControlHelper(String id, String controlClass, Artifact muleArtifact) {
		// Starts with an empty mutable map, so every property lookup falls back to its default.
		this(id, controlClass, muleArtifact, new HashMap<>());
	}

	public IFieldEditor createEditor(AttributesPropertyPage page, AttributeGroup attributeGroup, Composite groupComposite) {
		return factory.createEditor(this, page, attributeGroup, groupComposite);
	}

	public Optional<Object> getProperty(String propertyName) {
		return Optional.ofNullable(properties.get(propertyName));
	}

	public Boolean getBooleanProperty(String propertyName, boolean defaultValue) {
		// A missing key with default false returns false, and a stored Boolean.TRUE returns true.
		return Optional.ofNullable((Boolean) properties.get(propertyName)).orElse(defaultValue);
	}

	public String getStringProperty(String propertyName, String defaultValue) {
		return Optional.ofNullable((String) properties.get(propertyName)).orElse(defaultValue);
	}

	public void addHelpersToGroup(AttributeGroup group) {
		// Helpers are added in list order and the list is kept, so calling this again adds them
		// again.
		for (AttributeHelper innerHelper : innerAttributeHelpers) {
			group.add(innerHelper);
		}
	}

	public List<AttributeHelper> getInnerAttributeHelpers() {
		// Returns the live list, so changes made by callers affect later addHelpersToGroup calls.
		return innerAttributeHelpers;
	}

	public void setInnerAttributeHelpers(List<AttributeHelper> innerAttributeHelpers) {
		this.innerAttributeHelpers = innerAttributeHelpers;
	}

	public void addInnerAttributeHelpers(AttributeHelper... helpers) {
		// Appends to whatever list is current, including one passed to setInnerAttributeHelpers.
		innerAttributeHelpers.addAll(Arrays.asList(helpers));
	}
}
