/*
 * Specializes the node properties dialog for endpoints. The title gains an inbound or outbound
 * suffix, and only property pages that match the node's direction, or declare none, become tabs.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;

public class EndpointPropertiesDialog extends NodePropertiesDialog<EndpointNode, EndpointDefinition> {

  public EndpointPropertiesDialog(Shell parentShell, IMuleProject project, EndpointNode node) {
    super(parentShell, project, node);
  }

  protected Control createDialogArea(Composite parent) {
    Control createDialogArea = super.createDialogArea(parent);
    // Overrides the title the superclass set, so it must come after super.createDialogArea. Any
    // direction other than OUTBOUND, including null, is labeled inbound.
    setTitle(template.getName() + " " + (getNode().getDirection() == EndpointDirection.OUTBOUND ? "(Outbound Endpoint)" : "(Inbound Endpoint)"));
    return createDialogArea;
  }


  public List<PropertyPageDefinition> getPropertyPages(IMuleProject prj) {
    List<PropertyPageDefinition> results = new ArrayList<PropertyPageDefinition>();
    List<PropertyPageDefinition> all = template.getPropertyPages(prj);
    tp:
      for (PropertyPageDefinition page : all) {

        EndpointDirection direction = getNode().getDirection();
        // A page with a null direction applies to both directions. For example, an INBOUND node
        // keeps INBOUND and null pages and skips OUTBOUND ones.
        if (direction != page.getDirection() && page.getDirection() != null) {
          continue tp;
        }

        results.add(page);

      }
    return results;
  }
}
