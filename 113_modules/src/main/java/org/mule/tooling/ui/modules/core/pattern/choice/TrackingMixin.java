/*
 * Handles the single "tracking:enable-default-events" setting in three places. In the editor, a
 * "Business Events" checkbox group is synced with a property map through loadFrom and saveTo. When
 * XML is generated, static helpers add the attribute and its namespace. When XML is imported,
 * generateModel copies the attribute back into node properties. The group is created only through
 * create, which checks the project's runtime first.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.osgi.framework.Version;

public class TrackingMixin {

	private final Button checkbox;
	private static final String enableDefaultEvents = "tracking:enable-default-events";

	public TrackingMixin(Composite parent) {
		Group group = new Group(parent, SWT.SHADOW_NONE);
		final GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(groupData);
		group.setLayout(new GridLayout());
		group.setText("Business Events");

		Label label = new Label(group, SWT.WRAP);
		final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalIndent = 5;
		label.setLayoutData(labelData);
		label.setText("Enabling this option will activate event tracking feature for this element and its children.");

		this.checkbox = new Button(group, SWT.CHECK);
		final GridData checkboxData = new GridData();
		checkboxData.verticalIndent = 8;
		checkboxData.horizontalIndent = 5;
		this.checkbox.setSelection(false);
		this.checkbox.setLayoutData(checkboxData);
		this.checkbox.setText("Enable default events tracking");
	}

	private boolean isSelected() {
		return this.checkbox.getSelection();
	}

	public void loadFrom(PropertyCollectionMap props) {
		// If the key is absent, the checkbox keeps its initial unchecked state.
		boolean hasProperty = props.hasProperty(enableDefaultEvents);
		if (hasProperty) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other value
			// unchecks the box.
			final boolean enabled = Boolean.parseBoolean(props.getProperty(enableDefaultEvents, null));
			this.checkbox.setSelection(enabled);
		}
	}

	public void saveTo(PropertyCollectionMap props) {
		// Always writes the key, as "true" or "false", so after a save the key is present even
		// when tracking is off.
		final String propertyValue = Boolean.toString(isSelected());
		props.addProperty(enableDefaultEvents, propertyValue);
	}

	public static void addAttributeToElement(MessageFlowEntity entity, Element element) {
		if (entity instanceof PatternNode) {
			PatternNode pattern = (PatternNode) entity;
			IReadOnlyPropertyCollection properties = pattern.getProperties();
			String enable = (properties != null) ? PropertiesUtils.getPropertyValue(properties.getProperties(),
					enableDefaultEvents) : null;
			// Only the exact string "true" adds the attribute; "false" or "TRUE" add nothing.
			if ((enable != null) && enable.equals("true")) {
				element.addAttribute(enableDefaultEvents, "true");
			}
		}
	}

	public static List<Namespace> getNamespaces(MessageFlowEntity entity) {
		if (entity instanceof PatternNode) {
			PatternNode pattern = (PatternNode) entity;
			IReadOnlyPropertyCollection properties = pattern.getProperties();
			String enable = (properties != null) ? PropertiesUtils.getPropertyValue(properties.getProperties(),
					enableDefaultEvents) : null;
			Namespace namespace = IMuleNamespaces.NS_TRACKINGEE;
			// The namespace is requested whenever the property exists, even when its value is
			// "false". Otherwise the method returns null rather than an empty list, and
			// ChoiceXmlGenerator passes that null on.
			if (enable != null) {
				List<Namespace> result = new ArrayList<Namespace>();
				result.add(namespace);
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns null unless the server is an enterprise runtime whose version lies in the inclusive
	 * range 3.3 to 9.0, so callers must check for null. For example, "3.5.0" gives a new group and
	 * "3.2.0" gives null.
	 */
	public static TrackingMixin create(Composite outer, IMuleProject project) {
		final IServerDefinition serverDefinition = project.getServerDefinition();
		final String serverVersion = serverDefinition.getVersion();

		final VersionRange versionRange = new VersionRange("[3.3, 9.0]");
		final boolean includeTracking = serverDefinition.isEnterpriseRuntime()
				&& versionRange.isIncluded(new Version(serverVersion));

		if (includeTracking) {
			return new TrackingMixin(outer);
		}
		return null;
	}

	/**
	 * Each matching attribute adds an entry to a SplitterNode's properties, creating the
	 * collection if the node has none. Other entity types are ignored.
	 */
	public static void generateModel(Element muleModel, MessageFlowEntity uiModel) {
		final List<Attribute> attributes = muleModel.attributes();

		for (Attribute attribute : attributes) {
			if (attribute.getQualifiedName().equals(enableDefaultEvents)) {
				if (uiModel instanceof SplitterNode) {
					SplitterNode node = (SplitterNode) uiModel;
					PropertyCollection properties = node.getPropertiesForEdit(null);
					if (properties == null) {
						properties = new PropertyCollection();
						node.setProperties(properties);
					}
					properties.getProperties()
							.add(PropertiesUtils.create(enableDefaultEvents, attribute.getValue()));
				}
			}
		}
	}

}
