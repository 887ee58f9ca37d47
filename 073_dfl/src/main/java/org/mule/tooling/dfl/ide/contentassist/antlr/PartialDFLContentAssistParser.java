package org.mule.tooling.dfl.ide.contentassist.antlr;

/**
 * The content-assist parser that the DataWeave editor binds for partial editing, where an embedded editor holds a
 * part of a script that starts at a given rule: the generated DFLParser, whose base starts at the rule that
 * initializeFor names.
 */
public class PartialDFLContentAssistParser extends DFLParser {
}
