/*
 * Fills the palette table's context menu from its first selected entry each time the menu opens.
 * The favorites entry gets a restore-defaults action, and the core and local entries get nothing.
 * Any other entry gets a remove action, but only when the viewer's project lists an external
 * module with the same id. For application projects whose domain also defines that module, the
 * action is swapped for one that opens the domain's module settings, or disabled when the domain
 * is external.
 */
package org.mule.tooling.ui.palette.view;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.command.OpenManageModulesPropertyPage;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;

class ModulesViewerMenuListener implements IMenuListener {
  final ModulesViewer modulesViewer;


  ModulesViewerMenuListener(ModulesViewer viewer) {
    this.modulesViewer = viewer;
  }

  @Override
  public void menuAboutToShow(IMenuManager manager) {
    // An empty selection leaves the menu empty, since the manager removes all items before it is
    // shown.
    if (modulesViewer.tableViewer.getSelection().isEmpty()) {
      return;
    }
    if (modulesViewer.tableViewer.getSelection() instanceof IStructuredSelection) {
      IStructuredSelection selection = (IStructuredSelection) modulesViewer.tableViewer.getSelection();
      Object object = selection.getFirstElement();
      if (object instanceof PaletteMainEntry) {
        PaletteMainEntry paletteEntry = (PaletteMainEntry) object;
        if (paletteEntry.getId().equals("org.mule.tooling.favorites")) {
          manager.add(new Action("Restore defaults") {

            @Override
            public void run() {
              PaletteManager.restoreDefaults();
            }
          });
        } else if (!paletteEntry.getId().equals("org.mule.tooling.core")
            && !paletteEntry.getId().equals("org.mule.tooling.local")) {
          // Reads the viewer's input field directly. The project's external modules are matched to
          // the entry by id, and the first match wins.
          IMuleProject muleProject = modulesViewer.input.getMuleProject();
          IMuleModuleManager moduleManager = muleProject.getModuleManager();
          Optional<ExternalContributionMuleModule> module = moduleManager.getExternalModules().stream()
              .filter(x -> x.getId().equals(paletteEntry.getId())).findFirst();
          // No matching module means no action is added for this entry.
          module.ifPresent(extension -> {
            Action removeAction = new Action("Remove module") {

              @Override
              public void run() {
                try {
                  // A CoreException while removing is logged together with the entry id.
                  muleProject.removeMuleExtension(extension);
                } catch (CoreException e) {
                  MuleCorePlugin.logError("Unexpected error removing [" + paletteEntry.getId() + "]", e);
                }
              }
            };

            // Only application projects are checked for a domain; other project kinds keep the
            // plain remove action.
            if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
              IMuleApplicationProject applicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
              IMuleDomain domain = applicationProject.getDomain();
              // The domain override applies only when the module is defined in the domain's
              // project model; otherwise the plain remove action stays.
              if (domain != null
                  && CoreUtils.isExternalContributionDefinedInProjectModel(extension, domain.getMuleProjectModel())) {
                if (!domain.isExternal()) {
                  // A domain that is not external gets an action that opens the module management
                  // property page on the domain's project, passing 1 as the last argument.
                  removeAction = new Action("Manage modules from domain") {

                    @Override
                    public void run() {
                      module.ifPresent(extension -> {
                        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                        OpenManageModulesPropertyPage
                            .openManageModulesPropertyPage(shell, ((IMuleDomainProject) domain).getProject(), 1);
                      });
                    }
                  };
                } else {
                  // For an external domain the remove action stays visible but disabled, and its
                  // text states the reason.
                  removeAction.setEnabled(false);
                  removeAction.setText("Remove module (module defined in external domain)");
                }

              }
            }
            // Whichever variant was chosen is added as the only item for this entry.
            manager.add(removeAction);
          });
        }
      }
    }
  }
}
