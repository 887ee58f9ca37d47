// Stand-in for outside code: org.mule.weave.v2.sdk.ParsingContextFactory, with the members its callers use.
package org.mule.weave.v2.sdk;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.ParsingContext;

public class ParsingContextFactory {

  public static ParsingContext createParsingContext() {
    return new ParsingContext(NameIdentifier.anonymous());
  }

  public static ParsingContext createParsingContext(NameIdentifier nameIdentifier) {
    return new ParsingContext(nameIdentifier);
  }
}
