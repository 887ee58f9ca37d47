/*
 * Describes the bridge element in the pattern-template namespace, filling its attribute groups
 * from a bridge.xml resource found beside this class.
 */
package org.mule.tooling.ui.modules.core.scope.patternTemplate.bridge;

import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

public class BridgeAttributes extends Attributes {

	public BridgeAttributes() {
		super("bridge", IMuleNamespaces.NS_PATTERN_TEMPLATE);
		read("bridge.xml");

	}
}
