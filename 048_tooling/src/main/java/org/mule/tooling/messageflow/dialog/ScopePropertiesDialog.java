/*
 * Binds the generic node properties dialog to ScopeNode and ScopeDefinition, so scope nodes are
 * edited with the same behaviour and nothing is added here.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.module.ScopeDefinition;

public class ScopePropertiesDialog extends NodePropertiesDialog<ScopeNode, ScopeDefinition> {
	
	public ScopePropertiesDialog(Shell parentShell,IMuleProject project,ScopeNode node) {
		super(parentShell,project,node);

	}

}
