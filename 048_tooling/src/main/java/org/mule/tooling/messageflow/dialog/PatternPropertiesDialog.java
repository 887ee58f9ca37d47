/*
 * Gives pattern nodes a properties dialog by binding the generic node properties dialog to
 * PatternNode and PatternDefinition, so all of its behaviour comes from NodePropertiesDialog.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.module.PatternDefinition;

public class PatternPropertiesDialog extends NodePropertiesDialog<PatternNode, PatternDefinition>{
	
	public PatternPropertiesDialog(Shell parentShell,IMuleProject project,PatternNode node) {
		super(parentShell,project,node);
	}

}
