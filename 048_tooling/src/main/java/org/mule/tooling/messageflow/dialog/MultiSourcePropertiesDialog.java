/*
 * Properties dialog for multi-source nodes. It only fixes the generic node and definition types
 * and adds no behavior of its own.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class MultiSourcePropertiesDialog extends NodePropertiesDialog<MultiSourceNode, MultiSourceDefinition> {

  public MultiSourcePropertiesDialog(Shell parentShell, IMuleProject project, MultiSourceNode node) {
    super(parentShell, project, node);
  }
}
