/*
 * Chooses which of the three socket-configuration radio options applies to an element by
 * inspecting its properties, for use by the three-way template it extends. A global reference wins
 * on a non-blank reference property. Nested configuration is detected through a
 * property-collection key prefix.
 */
package org.mule.tooling.rest.consumer.editor.global.booleanloaders;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class SocketsLoadedValueModifier extends Abstract3WayLoadedValueModifierTemplate {

	@Override
	protected Boolean haveGlobalRefConfiguration(PropertyCollectionMap props) {
		// A missing property yields the empty default, so absent and blank both count as no
		// reference.
		String socketRef = props.getProperty("clientSocketProperties-ref", "");
		return new Boolean(StringUtils.isNotBlank(socketRef));
	}

	@Override
	protected Boolean haveNestedConfiguration(PropertyCollectionMap props) {
		for (String propertyCollectionName : props.getPropertyCollections().keySet()) {
			if (propertyCollectionName.startsWith("@http://www.garletia.org/schema/mule/tcp/nested-socket-properties;")) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	@Override
	protected String getNestedRadioBooleanId() {
		return "nested-socket";
	}

	@Override
	protected String getGlobalRefRadioBooleanId() {
		return "socket-reference";
	}

	@Override
	protected String getNoneConfigurationRadioBooleanId() {
		return "socket-include-nothing";
	}

}
