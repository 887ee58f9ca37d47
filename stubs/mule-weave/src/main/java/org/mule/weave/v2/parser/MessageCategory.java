// Stand-in for outside code: org.mule.weave.v2.parser.MessageCategory, with the members its callers use.
package org.mule.weave.v2.parser;

/** The kind of a diagnostic: the script's text (syntax), a name that resolves to nothing, or a type. */
public enum MessageCategory {
  SYNTAX, SCOPE, TYPE
}
