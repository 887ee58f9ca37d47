/*
 * Variable subtype whose tokens are held as a live list of strings.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface DollarVariable extends Variable
{
  EList<String> getTokens();

} // DollarVariable
