// Stand-in for outside code: org.mule.tooling.client.api.artifact.ast.ComponentGenerationInformation, with the members its callers use.
package org.mule.tooling.client.api.artifact.ast;

import java.io.Serializable;
import java.util.Optional;

import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;

/** How a component or parameter is written in the DSL (none when that is not known). */
public class ComponentGenerationInformation implements Serializable {

  private DslElementSyntax syntax;

  public ComponentGenerationInformation() {}

  public ComponentGenerationInformation(DslElementSyntax syntax) {
    this.syntax = syntax;
  }

  public Optional<DslElementSyntax> getSyntax() {
    return Optional.ofNullable(syntax);
  }
}
