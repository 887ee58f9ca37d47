/*
 * Wraps a palette creation factory so that, before its element is created, proceed() makes sure
 * the Exchange modules the element needs are in the current project at a usable version. proceed
 * resolves each stored module id against the project's server definition and chooses, through
 * dialogs, which module (if any) the supplier hands to AddModulesHelper, which adds it or upgrades
 * the version already there. The boolean result tells the caller whether creation should go on,
 * and it turns false only when the user cancels one of the dialogs. The element's name for the
 * warning text comes from the inherited getNewObject, cast to NodeDefinition.
 */
package org.mule.tooling.ui.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.messageflow.editor.Interruptible;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.palette.view.SelectModuleVersionDialog;
import org.mule.tooling.utils.ObjectHolder;

public class AddModuleCreationFactoryDecorator extends CreationFactoryDecorator implements Interruptible {

  /**
   * Ids of the modules the wrapped element needs; an empty set makes proceed add nothing and
   * return true.
   */
  private Set<String> modulesIdSet;

  public AddModuleCreationFactoryDecorator(CreationFactory decorated, Set<String> modulesIds) {
    super(decorated);
    modulesIdSet = modulesIds;
  }

  @Override
  public boolean proceed() {
    // A holder is used because the supplier lambda cannot assign a captured local, yet it must
    // report a cancel back to proceed.
    ObjectHolder<Boolean> shouldContinue = new ObjectHolder<>();
    shouldContinue.set(true);

    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    // AddModulesHelper calls this supplier only when the project model is valid; otherwise the
    // lambda never runs and proceed returns true.
    AddModulesHelper.create(muleProject, () -> {
      if (!modulesIdSet.isEmpty()) {
        List<ExternalContributionMuleModule> externalModuleList = new ArrayList<>();
        // Ids that match no external module are skipped, so the list can end up shorter than the
        // id set, or empty.
        for (String module : modulesIdSet) {
          Optional<ExternalContributionMuleModule> externalModule =
              MuleCorePlugin.getModuleContributionManager().getExternalModule(muleProject.getServerDefinition(), module);
          if (externalModule.isPresent()) {
            externalModuleList.add(externalModule.get());
          }
        }
        if (!externalModuleList.isEmpty()) {
          // Only the first resolved module is used to find the declared module with the same
          // group:artifact and to fill in the warning text.
          ExternalContributionMuleModule module = externalModuleList.get(0);
          Optional<ExternalContributionMuleModule> declaredModuleWithSameGA =
              getDeclaredModuleWithSameGA(muleProject, module);
          if (!declaredModuleWithSameGA.isPresent()) {
            // With two or more resolved versions the user picks one, and Cancel stops creation;
            // with exactly one, it is added without asking.
            if (externalModuleList.size() > 1) {
              SelectModuleVersionDialog dialog =
                  new SelectModuleVersionDialog(Display.getCurrent().getActiveShell(), muleProject, externalModuleList);
              int open = dialog.open();
              if (open == Window.OK) {
                ExternalContributionMuleModule muleModule = dialog.getSelectedModule();
                return Arrays.asList(muleModule);
              } else {
                shouldContinue.set(false);
                return Collections.emptyList();
              }
            } else {
              return Arrays.asList(module);
            }
          } else {
            // The project already declares this group:artifact; if the declared module equals one
            // of the resolved modules, nothing is returned and creation goes on unchanged.
            Optional<ExternalContributionMuleModule> declaredModuleWithSameGAAndVersion =
                getDeclaredModuleWithSameGAAndVersion(declaredModuleWithSameGA.get(), externalModuleList);
            if (!declaredModuleWithSameGAAndVersion.isPresent()) {
              MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(),
                                                       "Operation not available",
                                                       null,
                                                       String.format("The %s operation is available in version %s, but your project currently has version %s.\n\n"
                                                           + "Do you want to modify the module version to use this operation?",
                                                              getOperationName(((NodeDefinition) getNewObject())),
                                                              module.getVersion(),
                                                              declaredModuleWithSameGA.get().getVersion()),
                                                       MessageDialog.WARNING, new String[] {"Confirm", "Cancel"}, 0);

              // MessageDialog.open returns the index of the pressed button, and "Confirm" is index
              // 0, which equals Window.OK.
              if (dialog.open() == Window.OK) {
                return Arrays.asList(module);
              } else {
                shouldContinue.set(false);
              }
            }
          }
        }
      }
      // Reached when no id resolved, when the declared version already matches, or after the
      // warning was cancelled; addModules ignores an empty list.
      return Collections.emptyList();
    }).addModules();

    // False only if the user cancelled the version choice or the version change.
    return shouldContinue.get();
  }

  /**
   * Uses List.contains, so the match depends on ExternalContributionMuleModule.equals, not only on
   * the id.
   */
  private Optional<ExternalContributionMuleModule> getDeclaredModuleWithSameGAAndVersion(ExternalContributionMuleModule moduleInProject,
                                                                                         List<ExternalContributionMuleModule> externalModuleList) {
    if (externalModuleList.contains(moduleInProject)) {
      return Optional.of(moduleInProject);
    } else {
      return Optional.empty();
    }
  }

  /**
   * Compares group:artifact taken from each module id's plugin dependency, ignoring version; with
   * several matches the first in the module manager's order wins.
   */
  private Optional<ExternalContributionMuleModule> getDeclaredModuleWithSameGA(IMuleProject muleProject,
                                                                               ExternalContributionMuleModule module) {
    String moduleGA = MavenUtils.getGA(MavenUtils.getPluginDependency(module.getId()));
    List<ExternalContributionMuleModule> externalModules = muleProject.getModuleManager().getExternalModules();
    return externalModules.stream().filter(x -> MavenUtils.getGA(MavenUtils.getPluginDependency(x.getId())).equals(moduleGA)).findFirst();
  }

  private String getOperationName(NodeDefinition nodeDefinition) {
    return nodeDefinition.getName();
  }

}
