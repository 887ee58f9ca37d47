// Stand-in for outside code: org.mule.weave.v2.model.EvaluationContext, with the members its callers use.
package org.mule.weave.v2.model;

/** The context a lookup of the data formats runs in; the stand-in's formats need nothing of it. */
public class EvaluationContext {

  public static EvaluationContext apply() {
    return new EvaluationContext();
  }
}
