// Stand-in for outside code: org.mule.weave.v2.scaffolding.ScaffoldingFilter, with the members its callers use.
package org.mule.weave.v2.scaffolding;

import org.mule.weave.v2.ts.WeaveType;

/** Chooses the parts of a type that scaffolding writes. */
public interface ScaffoldingFilter {

  boolean accepts(WeaveTypePath elementPath, WeaveType value);
}
