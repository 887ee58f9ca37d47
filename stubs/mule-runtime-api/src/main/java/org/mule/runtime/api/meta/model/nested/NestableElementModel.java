// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestableElementModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

import org.mule.runtime.api.meta.model.ComponentModel;

/** An element that goes inside a component (a nested component, chain or route). */
public interface NestableElementModel extends ComponentModel<NestableElementModel> {

  void accept(NestableElementModelVisitor visitor);
}
