/*
 * A completion interceptor that blanks the documentation and detail of every item, whether the
 * result is a plain list or a CompletionList. It returns the same Either it received, changed in
 * place.
 */
package org.mule.alsp.protocol;

import java.util.List;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class ALSPContentAssistDocumentationRemover implements TextDocumentServiceInterceptor<CompletionParams, Either<List<CompletionItem>, CompletionList>>{

	public ALSPContentAssistDocumentationRemover() {
	}

	@Override
	public Either<List<CompletionItem>, CompletionList> intercept(CompletionParams position,
			Either<List<CompletionItem>, CompletionList> either) {
		
		List<CompletionItem> items = either.isLeft() ? either.getLeft() :  either.getRight().getItems();

		items.forEach(
			i -> {
				// The (String) cast picks the String overload of setDocumentation; a bare null
				// would be ambiguous between overloads.
				i.setDocumentation((String) null);
				i.setDetail(null);
			}
		);
		
		 return either;
	}

	@Override
	public String getMethodName() {
		return "completion";
	}
}
