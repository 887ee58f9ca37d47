// Stand-in for outside code: org.mule.weave.v2.sdk.WeaveResourceResolver, with the members its callers use.
package org.mule.weave.v2.sdk;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

/** Finds the text of a module by its name. */
public interface WeaveResourceResolver {

  Option<WeaveResource> resolve(NameIdentifier name);
}
