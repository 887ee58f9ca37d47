/*
 * Registers an Eclipse help context on a composite's shell, using a context id built from the node
 * definition's id.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class HelpSystemConnector {

  private static final String ORG_MULE_TOOLING_UI_MODULES_CORE = "org.mule.tooling.ui.modules.core./";

  public static void connect(Composite parent, NodeDefinition definition) {
    // Dots in the definition id become underscores, and global definitions get a trailing "$". So
    // id "a.b" ends in "a_b", or "a_b$" for a global definition.
    String contextId = ORG_MULE_TOOLING_UI_MODULES_CORE + definition.getId().replace('.', '_');
    if (definition instanceof GlobalDefinition) {
      contextId += "$";
    }

    PlatformUI.getWorkbench().getHelpSystem().setHelp(parent.getShell(), contextId);
  }
}
