package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node ObjectElements of the DFL model.
 */
public interface ObjectElements extends ObjectPattern
{
  EList<ObjectElement> getObjectElements();
}
