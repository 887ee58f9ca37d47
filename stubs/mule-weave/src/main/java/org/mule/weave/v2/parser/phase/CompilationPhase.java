// Stand-in for outside code: org.mule.weave.v2.parser.phase.CompilationPhase, the type of a parser's phases.
package org.mule.weave.v2.parser.phase;

/** How far a parse goes; the stand-in has one phase, the canonical tree. */
public class CompilationPhase {
}
