/*
 * Re-indents the text of completion proposals for documents that are not JSON, so that inserted
 * snippets line up with the indentation of the line where completion was requested. The
 * interceptor registers under the "completion" method name with TextDocumentServicePostprocessor.
 * It receives the request parameters and the result the server already computed. It changes each
 * item's edit text and filter text in place and returns the same result object. JSON documents
 * pass through unchanged and are left to JSONIndentationFixInterceptor.
 */
package org.mule.alsp.protocol;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.InsertReplaceEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.format.IndentInformation;
import org.mule.alsp.format.SourceFormatter;
import org.mule.alsp.helpers.LSUtils;

public class IndentationFixInterceptor implements
		TextDocumentServiceInterceptor<CompletionParams, Either<List<CompletionItem>, CompletionList>> {

	@Override
	public String getMethodName() {
		return "completion";
	}

	@Override
	public Either<List<CompletionItem>, CompletionList> intercept(CompletionParams methodArgument,
			Either<List<CompletionItem>, CompletionList> either) {

		if (either == null) {
			return null;
		}
		// The items come from whichever side of the Either is set, and a CompletionList
		// contributes its own item list.
		List<CompletionItem> items = either.isLeft() ? either.getLeft() : either.getRight().getItems();
		if (items == null || items.isEmpty())
			return either;

		// Validation runs only after the empty-result check, so an invalid request that has no
		// items still returns normally instead of throwing.
		if (methodArgument == null || methodArgument.getTextDocument() == null
				|| StringUtils.isBlank(methodArgument.getTextDocument().getUri())) {
			throw new IllegalArgumentException("methodArgument is invalid");
		}

		IDocument currentDocument = LSUtils.getCurrentDocument(methodArgument);
		if (currentDocument == null || LSUtils.isJsonDocument(methodArgument, currentDocument))
			return either;

		try {
			// The indentation of the request's first line is computed once and reused for every
			// item in the loop.
			IndentInformation firstLine = SourceFormatter.getFirstLineIndentInformation(methodArgument,
					currentDocument);

			for (CompletionItem completionItem : items) {
				Either<TextEdit, InsertReplaceEdit> textEditEither = completionItem.getTextEdit();
				if (textEditEither.isLeft()) {
					String text = textEditEither.getLeft().getNewText();
					String textWithCorrectIdentation = SourceFormatter.fixCompletionTextIndent(text, firstLine);

					// The edit object is changed in place, so the returned Either carries the new
					// text without being rebuilt.
					textEditEither.getLeft().setNewText(textWithCorrectIdentation);

					// The filter text is set to the re-indented text so that the filter string
					// matches what will actually be inserted.
					completionItem.setFilterText(textWithCorrectIdentation);
				} else {
					String text = textEditEither.getRight().getNewText();
					String textWithCorrectIdentation = SourceFormatter.fixCompletionTextIndent(text, firstLine);

					textEditEither.getRight().setNewText(textWithCorrectIdentation);

					completionItem.setFilterText(textWithCorrectIdentation);
				}
			}
		} catch (BadLocationException e) {
			// A failed position lookup is only logged; items already processed keep their new
			// text, and any remaining items are returned unchanged.
			ALSPlugin.logError(e);

		}
		return either;

	}
}
