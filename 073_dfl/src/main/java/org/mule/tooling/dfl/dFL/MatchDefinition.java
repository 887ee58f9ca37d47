/*
 * Patterns definition holding an ordered EMF list of pattern definitions.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface MatchDefinition extends PatternsDefinition
{
  EList<PatternDefinition> getPatterns();
}
