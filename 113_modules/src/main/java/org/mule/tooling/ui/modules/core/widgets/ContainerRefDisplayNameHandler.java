/*
 * Copies a new flow-ref name into the display-name text field of the parent attributes page, when
 * that page exists.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.swt.widgets.Text;

public class ContainerRefDisplayNameHandler {

  private AttributesPropertyPage parentPage;

  public ContainerRefDisplayNameHandler(AttributesPropertyPage parentPage) {
    this.parentPage = parentPage;
  }

  /**
   * Does nothing when no text field can be found.
   */
  public void changeDisplayName(String newFlowRefName, String value) {
    final Text displayNameText = getDisplayNameText();
    if (displayNameText != null) {
      displayNameText.setText(newFlowRefName);
    }
  }

  /**
   * Null only when no parent page was given; the lookup needs at least two children with a Text
   * second, or the index or cast throws.
   */
  private Text getDisplayNameText() {
    if (parentPage != null) {
      // The text field is the second child of the display name group
      Text displayNameText = (Text) parentPage.getDisplayNameGroup().getChildren()[1];
      return displayNameText;
    } else {
      return null;
    }
  }

}
