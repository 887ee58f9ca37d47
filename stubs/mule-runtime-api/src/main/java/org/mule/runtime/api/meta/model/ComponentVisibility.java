// Stand-in for outside code: org.mule.runtime.api.meta.model.ComponentVisibility, with the members its callers use.
package org.mule.runtime.api.meta.model;

/** Who may use a component. */
public enum ComponentVisibility {
  PUBLIC, PRIVATE
}
