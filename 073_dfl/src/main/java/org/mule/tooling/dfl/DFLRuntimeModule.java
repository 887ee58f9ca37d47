/*
 * Extends the generated module and replaces its default Lexer binding with DFLOverridingLexer. It
 * adds bindings for the formatter, the hidden-token helper and the partial parsing helper. The
 * superclass's reflective configure picks these methods up the same way as its own bind methods.
 */
package org.mule.tooling.dfl;

import org.eclipse.xtext.formatting2.IFormatter2;
import org.eclipse.xtext.parser.antlr.IPartialParsingHelper;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parsetree.reconstr.IHiddenTokenHelper;
import org.mule.tooling.dfl.formatting.DFLFormatter2;
import org.mule.tooling.dfl.parser.antlr.lexer.DFLOverridingLexer;
import org.mule.tooling.dfl.parser.helper.PartialParsingHelper;
import org.mule.tooling.dfl.tokens.DFLHiddenTokenHelper;

public class DFLRuntimeModule extends AbstractDFLRuntimeModule {

	@Override
	public Class<? extends Lexer> bindLexer() {
		return DFLOverridingLexer.class;
	}

	public Class<? extends IFormatter2> bindIFormatter2() {
		return DFLFormatter2.class;
	}

	public Class<? extends IHiddenTokenHelper> bindIHiddenTokenHelper() {
		return DFLHiddenTokenHelper.class;
	}

	/**
	 * The binding key comes from the return type IPartialParsingHelper, not from the method name.
	 */
	public Class<? extends IPartialParsingHelper> bindIPartialParserHelper() {
		return PartialParsingHelper.class;
	}
}
