// Stand-in for outside code: org.mule.weave.v2.model.EvaluationContext, with the members its callers use.
package org.mule.weave.v2.model;

/** The context an evaluation runs in; the stand-in's data formats need nothing from it. */
public class EvaluationContext {

  public static EvaluationContext apply() {
    return new EvaluationContext();
  }
}
