// Stand-in for outside code: org.mule.runtime.api.meta.model.ModelProperty, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.io.Serializable;

/** An extra piece of information attached to a model. */
public interface ModelProperty extends Serializable {

  String getName();

  boolean isPublic();
}
