// Stand-in for outside code: org.mule.datasense.enrichment.model.IdComponentModelSelector, with the members its callers use.
package org.mule.datasense.enrichment.model;

import org.mule.runtime.ast.api.ComponentAst;

/** Names components by their documentation id (the {@code doc:id} attribute), which the studio gives every component. */
public class IdComponentModelSelector {

  private static final String DOC_ID = "id";

  public static String getComponentId(ComponentAst component) {
    return component.getMetadata() == null ? null : component.getMetadata().getDocAttributes().get(DOC_ID);
  }
}
