package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.PatternDefinition;

/**
 * {@link CreationFactory} implementation used as a template for creating diagram elements
 */
public class PatternCreationFactory implements CreationFactory {

  /**
   * The definition handed out unchanged by getNewObject.
   */
  private PatternDefinition pattern;

  /**
   * Creates a factory given a PatternDefinition pattern.
   *
   * @param pattern
   */
  public PatternCreationFactory(PatternDefinition pattern) {
    this.pattern = pattern;
  }

  /**
   * Gets the associated flow pattern.
   *
   * @return the flow pattern definition.
   */
  public PatternDefinition getPatternDefinition() {
    return pattern;
  }

  /**
   * Gets the associated flow pattern.
   *
   * @return the flow pattern definition.
   */
  public Object getNewObject() {
    // Returns the same definition on every call rather than a new instance.
    return pattern;
  }

  /**
   * Gets the object type. In this case, the object type is a PatternDefinition.
   *
   * @return the PatternDefinition.class
   */
  public Object getObjectType() {
    // The definition class, not the element built from it.
    return PatternDefinition.class;
  }
}
