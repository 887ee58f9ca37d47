/*
 * Unchecked exception raised when no DSL element syntax is found for a named element inside a
 * container syntax. It keeps both values for callers and embeds them in the message through their
 * toString forms.
 */
package org.mule.tooling.extension.api.generation;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;

public class UnexpectedDslElementSyntaxError extends RuntimeException {

  private static final long serialVersionUID = 849061387058203254L;
  private final String elementName;
  private final DslElementSyntax dslElementContainer;

  public UnexpectedDslElementSyntaxError(String elementName, DslElementSyntax dslElementContainer) {
    super("No DslElementSyntax found for [" + elementName + "] at [" + dslElementContainer
        + "]. This is most propably a bug in the SDK.");
    this.elementName = elementName;
    this.dslElementContainer = dslElementContainer;
  }

  public String getElementName() {
    return elementName;
  }

  public DslElementSyntax getDslElementContainer() {
    return dslElementContainer;
  }

  /**
   * Lists the raw fields instead of the message.
   */
  @Override
  public String toString() {
    return "UnexpectedDslElementSyntaxError [elementName=" + elementName + ", dslElementContainer=" + dslElementContainer + "]";
  }

}
