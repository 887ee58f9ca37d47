/*
 * Shows a modal, single-selection list dialog of compatible external contributions and returns the
 * one the user confirms, or null if the dialog is closed any other way. The nested label provider
 * draws each entry with the module's icon. It labels each entry with its name, a version with
 * fallbacks and an optional minimum ESB version. The ID constant is what getId reports for this
 * strategy.
 */
package org.mule.tooling.ui.preferences;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;

/**
 * Implementation of a {@link MultipleCompatibleContributionsDecisionStrategy} that offers the possibility to select a single
 * {@link ExternalContributionMuleModule} from a list of possibilities.
 */
public class ChooseFromListDecisionStrategy implements MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> {

  private static final String ID = "choose-from-list-decision-strategy";

  /**
   * Every element is cast to ExternalContributionMuleModule, so the dialog must hold only such
   * modules or a ClassCastException follows.
   */
  static final class ExternalContributionMuleModuleLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
      ExternalContributionMuleModule extModule = (ExternalContributionMuleModule) element;
      return extModule.getIconImage();
    }

    @Override
    public String getText(Object element) {
      ExternalContributionMuleModule extModule = (ExternalContributionMuleModule) element;
      // Example: name "Foo", contribution version "1.2" and minimum version "3.5" give "Foo
      // [version 1.2, ESB version 3.5+]". With no minimum version, the label is "Foo [version
      // 1.2]".
      String label = extModule.getName()
          + " [version "
          + getDisplayVersion(extModule);
      String minimumVersion = extModule.getMinimumVersion();
      if (StringUtils.isNotEmpty(minimumVersion)) {
        label += ", ESB version "
            + minimumVersion
            + "+";
      }
      label += "]";
      return label;
    }

    /**
     * Prefers the contribution version, then the module version. It falls back to the literal
     * "unknown version" when both are null or empty.
     */
    String getDisplayVersion(ExternalContributionMuleModule extModule) {
      String version;
      if (!StringUtils.isEmpty(extModule.getContributionVersion())) {
        version = extModule.getContributionVersion();
      } else if (!StringUtils.isEmpty(extModule.getVersion())) {
        version = extModule.getVersion();
      } else {
        version = "unknown version";
      }
      return version;
    }
  }

  @Override
  public ExternalContributionMuleModule decide(List<ExternalContributionMuleModule> possibilities) {
    ElementListSelectionDialog elementListSelectionDialog = new ElementListSelectionDialog(null,
                                                                                           new ExternalContributionMuleModuleLabelProvider());
    elementListSelectionDialog.setElements(possibilities.toArray());
    // The title reads the first element, so the list must not be empty or get(0) throws
    // IndexOutOfBoundsException.
    elementListSelectionDialog.setTitle("Adding " + possibilities.get(0).getName() + " to the project...");
    elementListSelectionDialog
        .setMessage("There are multiple extensions installed for this message processor\n that are compatible for usage in this project. Please choose one:");
    // Blocking makes open() return only after the dialog closes, so the selection can be read
    // straight afterwards.
    elementListSelectionDialog.setBlockOnOpen(true);
    elementListSelectionDialog.setMultipleSelection(false);
    elementListSelectionDialog.setHelpAvailable(false);
    // Sizes the list in characters, with a height one row more than the entry count, so three
    // modules give four rows.
    elementListSelectionDialog.setSize(0, possibilities.size() + 1);

    int result = elementListSelectionDialog.open();
    // Zero is the JFace OK code. Cancel or any other close yields null instead of a module.
    if (result == 0) {
      return (ExternalContributionMuleModule) elementListSelectionDialog.getFirstResult();
    }
    return null;
  }

  @Override
  public String getId() {
    return ID;
  }
}
