/*
 * Bridge property holder whose load and save methods leave the given property map untouched.
 */
package org.mule.tooling.ui.modules.core.scope.patternTemplate.bridge;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class BridgeProperties {

	public void loadFrom(PropertyCollectionMap props) {
	}

	public void saveTo(PropertyCollectionMap props) {
	}
}
