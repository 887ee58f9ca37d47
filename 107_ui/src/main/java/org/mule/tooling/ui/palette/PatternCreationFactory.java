/*
 * GEF creation factory for a palette pattern: getNewObject hands back the PatternDefinition given
 * at construction rather than a new object, and getObjectType reports PatternDefinition.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.PatternDefinition;

public class PatternCreationFactory implements CreationFactory {

  private PatternDefinition pattern;

  public PatternCreationFactory(PatternDefinition pattern) {
    this.pattern = pattern;
  }

  public PatternDefinition getPatternDefinition() {
    return pattern;
  }

  @Override
  public Object getNewObject() {
    return pattern;

  }

  @Override
  public Object getObjectType() {
    return PatternDefinition.class;
  }
}
