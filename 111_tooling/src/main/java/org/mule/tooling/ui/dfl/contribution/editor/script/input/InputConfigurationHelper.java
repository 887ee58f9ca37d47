/*
 * Static helpers that classify input tree items by the prefix of their label and cut configuration
 * names out of labels.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputType;

public final class InputConfigurationHelper {

  private InputConfigurationHelper() {}

  /**
   * A null item or null label counts as no match; the prefix test is case-sensitive.
   */
  public static boolean isInputPayload(TreeItem currentItem) {
    String name = currentItem != null ? currentItem.getText() : null;
    if (name != null && name.startsWith("Payload")) {
      return true;
    }
    return false;
  }

  public static boolean isInputAttributes(TreeItem currentItem) {
    String name = currentItem != null ? currentItem.getText() : null;
    if (name != null && name.startsWith("Attributes")) {
      return true;
    }
    return false;
  }

  public static boolean isInputVariables(TreeItem currentItem) {
    String name = currentItem != null ? currentItem.getText() : null;
    if (name != null && name.startsWith("Variables")) {
      return true;
    }
    return false;
  }

  public static boolean isAdditionalInputSource(TreeItem currentItem) {
    return isInputVariables(currentItem);
  }

  /**
   * The item must not be null, because once the payload and attributes checks fail it reads the
   * parent item. Only children of a "Variables" item count as variables; anything else throws
   * RuntimeException.
   */
  public static InputType getInputType(TreeItem currentItem) {
    if (isInputPayload(currentItem)) {
      return InputType.PAYLOAD;
    }
    if (isInputAttributes(currentItem)) {
      return InputType.ATTRIBUTES;
    }
    if (isInputVariables(currentItem.getParentItem())) {
      return InputType.VARIABLES;
    }
    throw new RuntimeException("Invalid input type");
  }

  public static String getInputConfigurationName(TreeItem item) {
    return getInputConfigurationName(item.getText());
  }

  /**
   * Keeps the text up to two characters before the first colon, so "payload : String" gives
   * "payload". The string needs a colon at index 1 or later, or substring throws.
   */
  public static String getInputConfigurationName(String str) {
    return str.substring(0, str.indexOf(":") - 1);
  }

}
