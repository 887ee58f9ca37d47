/*
 * Builds display labels for transformation targets, prefixing "Variable - " for variable targets;
 * for example, a variable labelled "x" becomes "Variable - x".
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;

public class LabelUtils {

  public static String setActionLabel(ITransformationTarget target) {

    // Payload targets keep their bare label.
    if (target.isPayload()) {
      return target.getLabel();
    }

    StringBuilder label = new StringBuilder();
    appendType(label, target);
    label.append(target.getLabel());
    return label.toString();
  }

  public static void appendType(StringBuilder label, ITransformationTarget target) {
    if (target.isVariable()) {
      label.append("Variable - ");
    }
  }
}
