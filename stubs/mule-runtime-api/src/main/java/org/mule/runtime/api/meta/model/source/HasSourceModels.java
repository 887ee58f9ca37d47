// Stand-in for outside code: org.mule.runtime.api.meta.model.source.HasSourceModels, with the members its callers use.
package org.mule.runtime.api.meta.model.source;

import java.util.List;

/** A model that holds SourceModels. */
public interface HasSourceModels {

  List<SourceModel> getSourceModels();
}
