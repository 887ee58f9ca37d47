/*
 * Re-indents completion edit text for JSON documents only, in the same way
 * IndentationFixInterceptor does for other documents. It registers under the "completion" method
 * name. It rewrites each item's edit text and filter text in place using
 * SourceFormatter.fixTextIndent, based on the indentation of the request's first line. It returns
 * the original result object.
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

public class JSONIndentationFixInterceptor implements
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
		// The items come from the list side of the Either or from the CompletionList, whichever is
		// present.
		List<CompletionItem> items = either.isLeft() ? either.getLeft() : either.getRight().getItems();
		if (items == null || items.isEmpty())
			return either;

		if (methodArgument == null || methodArgument.getTextDocument() == null
				|| StringUtils.isBlank(methodArgument.getTextDocument().getUri())) {
			// A missing document identifier or a blank URI is rejected, but only when there are
			// items to adjust.
			throw new IllegalArgumentException("methodArgument is invalid");
		}

		IDocument currentDocument = LSUtils.getCurrentDocument(methodArgument);
		// A missing document, empty document text or non-JSON document leaves the result
		// untouched.
		if (currentDocument == null || currentDocument.get().isEmpty()
				|| !LSUtils.isJsonDocument(methodArgument, currentDocument))
			return either;

		try {
			IndentInformation firstLine = SourceFormatter.getFirstLineIndentInformation(methodArgument,
					currentDocument);

			for (CompletionItem completionItem : items) {
				Either<TextEdit, InsertReplaceEdit> textEditEither = completionItem.getTextEdit();
				if (textEditEither.isLeft()) {
					String text = textEditEither.getLeft().getNewText();
					// fixTextIndent returns a builder, and its string is used both as the new edit
					// text and as the filter text.
					StringBuilder builder = SourceFormatter.fixTextIndent(text, firstLine);

					textEditEither.getLeft().setNewText(builder.toString());
					completionItem.setFilterText(builder.toString());

				} else {
					String text = textEditEither.getRight().getNewText();
					StringBuilder builder = SourceFormatter.fixTextIndent(text, firstLine);

					textEditEither.getRight().setNewText(builder.toString());
					completionItem.setFilterText(builder.toString());

				}
			}
		} catch (BadLocationException e) {
			// A failed position lookup is logged and the partly adjusted result is still returned.
			ALSPlugin.logError(e);

		}
		return either;

	}

}
