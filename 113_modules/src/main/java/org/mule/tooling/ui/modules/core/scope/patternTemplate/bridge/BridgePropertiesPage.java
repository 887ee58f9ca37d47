/*
 * Attribute-driven property page for the bridge that passes the project and parent composite to
 * the base page, while its getAttributes supplies null.
 */
package org.mule.tooling.ui.modules.core.scope.patternTemplate.bridge;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;

public class BridgePropertiesPage extends AttributesPropertyPage {

	public BridgePropertiesPage(IMuleProject muleProject, Composite parent) {
		super(muleProject, parent);
	}

	@Override
	protected Attributes getAttributes() {
		return null;
	}
}
