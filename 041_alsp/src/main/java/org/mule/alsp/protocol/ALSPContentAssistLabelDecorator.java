/*
 * A completion interceptor that replaces each line feed in every item's label with code point
 * 8629, so that multi-line labels show on one line. The Either is changed in place and returned.
 */
package org.mule.alsp.protocol;

import java.util.List;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class ALSPContentAssistLabelDecorator implements TextDocumentServiceInterceptor<CompletionParams, Either<List<CompletionItem>, CompletionList>>{
	
	public ALSPContentAssistLabelDecorator() {
	}

	@Override
	public Either<List<CompletionItem>, CompletionList> intercept(CompletionParams position,
			Either<List<CompletionItem>, CompletionList> either) {
		
		List<CompletionItem> items = either.isLeft() ? either.getLeft() :  either.getRight().getItems();
		
		items.forEach(i ->{
			// Only line feeds are replaced, so a label with CRLF endings keeps its carriage
			// returns.
			i.setLabel(i.getLabel().replace('\n', (char) 8629));//8629 is the unicode character for the enter symbol
		});
		
		return either;
	}

	@Override
	public String getMethodName() {
		return "completion";
	}
}
