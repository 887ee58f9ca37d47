// Stand-in for outside code: org.mule.runtime.ast.api.ComponentGenerationInformation, with the members its callers use.
package org.mule.runtime.ast.api;

import java.util.Optional;

import org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax;

/** How a component or parameter is written in the DSL. */
public interface ComponentGenerationInformation {

  Optional<DslElementSyntax> getSyntax();
}
