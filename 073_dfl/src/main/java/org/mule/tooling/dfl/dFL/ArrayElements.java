/*
 * ArrayPattern variant that holds further array elements in a live list.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface ArrayElements extends ArrayPattern
{
  EList<ArrayElement> getElements();

} // ArrayElements
