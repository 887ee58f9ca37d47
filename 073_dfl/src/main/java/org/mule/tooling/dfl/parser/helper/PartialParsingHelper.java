package org.mule.tooling.dfl.parser.helper;

/**
 * The partial parsing helper that DFLRuntimeModule binds: re-parses the smallest node around an edit of a
 * DFL document, or the whole document where no node can be re-parsed alone (Xtext's algorithm).
 */
public class PartialParsingHelper extends org.eclipse.xtext.parser.impl.PartialParsingHelper {
}
