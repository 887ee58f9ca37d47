// Stand-in for outside code: org.mule.weave.v2.parser.phase.CompilationPhase, with the members its callers use.
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.sdk.WeaveResource;

/** A phase of the compilation of a script, from its source to what the phase gives. */
public interface CompilationPhase<T> {

  PhaseResult<T> call(WeaveResource resource, ParsingContext context);
}
