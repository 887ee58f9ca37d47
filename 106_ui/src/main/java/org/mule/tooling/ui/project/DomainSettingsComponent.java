/*
 * Shows a domain project's name in a read-only field with a "Change..." link that opens
 * EditDomainNameDialog. When the dialog is confirmed, the new name is set on the project and the
 * field is reloaded from it. createContent must run before loadFromMuleProject, which writes to
 * the text field, and changeDomainName needs a project to have been loaded.
 */
package org.mule.tooling.ui.project;

import com.google.common.base.Optional;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;

public class DomainSettingsComponent {

  private Text domainIdText;
  private IMuleDomainProject muleProject;

  public void loadFromMuleProject(IMuleDomainProject muleProject) {
    this.muleProject = muleProject;
    // Falls back to the Eclipse project name when no domain name is set; for example, a project
    // named "my-domain" with a null domain name shows "my-domain".
    this.domainIdText.setText(Optional.fromNullable(muleProject.getDomainName()).or(muleProject.getProject().getName()));
  }

  public void createContent(Composite client) {
    // The three columns hold the label, the name field and the change link.
    GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).margins(5, 5).applyTo(client);

    Label label1 = new Label(client, SWT.NONE);
    label1.setText("Domain name:");
    label1.setToolTipText(DomainSettingsSection.DOMAIN_NAME_TOOLTIP);
    // A width hint of 120 with -1 keeps the label column fixed and leaves its height at the
    // default.
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(120, -1).applyTo(label1);
    // Read-only, so the name changes only through the dialog.
    domainIdText = new Text(client, SWT.BORDER | SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(domainIdText);

    Link changeLink = new Link(client, SWT.NONE);
    changeLink.setText("<a>Change...</a>");
    changeLink.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        changeDomainName();
      }
    });
    GridDataFactory.fillDefaults().applyTo(changeLink);
  }

  public void changeDomainName() {
    // The dialog starts with the name currently shown.
    EditDomainNameDialog editDomainNameDialog =
        new EditDomainNameDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), domainIdText.getText());
    editDomainNameDialog.setBlockOnOpen(true);
    int open = editDomainNameDialog.open();

    // 0 is the dialog's OK code; on cancel the project is left unchanged.
    if (open == 0) {
      if (editDomainNameDialog.getUpdateReferences()) {
        try {
          List<IMuleApplicationProject> childProjects = muleProject.getChildProjects();
          for (IMuleApplicationProject project : childProjects) {
            // TODO: need to update refs
          }
        } catch (CoreException e) {
          // An error while listing child projects is logged, and the rename still goes ahead.
          MuleCorePlugin.logError("There was a problem updating references to domain project " + muleProject.getName(), e);
        }
      }
      muleProject.setDomainName(editDomainNameDialog.getDomainName());
      // Reloading shows the name as the project now returns it.
      loadFromMuleProject(muleProject);
    }
  }
}
