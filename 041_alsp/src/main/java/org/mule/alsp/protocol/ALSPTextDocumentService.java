/*
 * Wraps another TextDocumentService and forwards every call to it. Before forwarding, every method
 * except resolveCompletionItem rewrites archive URIs in its request through LSUtils.fixParams, so
 * the delegate receives jar:file:/ URIs. Completion results then pass through a postprocessor
 * holding four interceptors. Document link results also have their targets rewritten. Only the
 * constructor assigns the fields; after that they are only read.
 */
package org.mule.alsp.protocol;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.ColorInformation;
import org.eclipse.lsp4j.ColorPresentation;
import org.eclipse.lsp4j.ColorPresentationParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DeclarationParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentColorParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeDefinitionParams;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchyPrepareParams;
import org.eclipse.lsp4j.TypeHierarchySubtypesParams;
import org.eclipse.lsp4j.TypeHierarchySupertypesParams;
import org.eclipse.lsp4j.WillSaveTextDocumentParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.Either3;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.mule.alsp.helpers.LSUtils;

public class ALSPTextDocumentService implements TextDocumentService {
	
	/**
	 * The delegate that does the actual work; each request reaches it after its params have been
	 * rewritten.
	 */
	private TextDocumentService tds;
	/**
	 * Created per instance and used only on the completion path.
	 */
	private TextDocumentServicePostprocessor postProcessor;

	public ALSPTextDocumentService(TextDocumentService tds) {
		this.tds = tds;
		// The postprocessor must exist before interceptors are added to it. They are registered in
		// this order: documentation remover, label decorator, JSON indentation fix, indentation
		// fix.
		this.postProcessor = new TextDocumentServicePostprocessor();
		
		//Add interceptors into the processor
		this.postProcessor.addInterceptor(new ALSPContentAssistDocumentationRemover());
		this.postProcessor.addInterceptor(new ALSPContentAssistLabelDecorator());
		this.postProcessor.addInterceptor(new JSONIndentationFixInterceptor());
		this.postProcessor.addInterceptor(new IndentationFixInterceptor());
	}

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams position) {
		// CompletionParams has no overload of its own, so fixParams(Object) finds getTextDocument
		// reflectively and rewrites that identifier's URI. This must happen before the delegate
		// reads the params.
		LSUtils.fixParams(position);
		CompletableFuture<Either<List<CompletionItem>, CompletionList>> completionFuture = tds.completion(position);
				
		//Pipe through interceptor/postprocesors
		completionFuture = postProcessor.process("completion", position, completionFuture);

		// Callers receive the future returned by process, not the delegate's original one.
		return completionFuture;
	}

	@Override
	public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
		// Forwarded without any URI rewrite.
		return tds.resolveCompletionItem(unresolved);
	}

	@Override
	public CompletableFuture<Hover> hover(HoverParams position) {
		// HoverParams, like most params below, resolves to fixParams(Object); its getTextDocument
		// returns an identifier whose URI is rewritten in place.
		LSUtils.fixParams(position);
		return tds.hover(position);
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> declaration(
			DeclarationParams params) {
		// The declaration, definition, type definition and implementation requests below get the
		// same identifier rewrite.
		LSUtils.fixParams(params);
		return tds.declaration(params);
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			DefinitionParams position) {
		LSUtils.fixParams(position);
		return tds.definition(position);
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> typeDefinition(
			TypeDefinitionParams position) {
		LSUtils.fixParams(position);
		return tds.typeDefinition(position);
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
			ImplementationParams position) {
		LSUtils.fixParams(position);
		return tds.implementation(position);
	}

	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		LSUtils.fixParams(params);
		return tds.references(params);
	}

	@Override
	public CompletableFuture<List<? extends DocumentHighlight>> documentHighlight(DocumentHighlightParams position) {
		LSUtils.fixParams(position);
		return tds.documentHighlight(position);
	}

	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(DocumentSymbolParams params) {
		LSUtils.fixParams(params);
		return tds.documentSymbol(params);
	}

	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		// Only the document URI is rewritten; the range and context in the params are left as
		// sent.
		LSUtils.fixParams(params);
		return tds.codeAction(params);
	}

	@Override
	public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
		LSUtils.fixParams(params);
		return tds.codeLens(params);
	}

	@Override
	public CompletableFuture<CodeLens> resolveCodeLens(CodeLens unresolved) {
		// CodeLens goes to fixParams(Object); if it exposes neither getTextDocument nor getItem,
		// the call returns without any change.
		LSUtils.fixParams(unresolved);
		return tds.resolveCodeLens(unresolved);
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		LSUtils.fixParams(params);
		return tds.formatting(params);
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
		LSUtils.fixParams(params);
		return tds.rangeFormatting(params);
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
		LSUtils.fixParams(params);
		return tds.onTypeFormatting(params);
	}

	@Override
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		// Only the request's document URI is rewritten; the WorkspaceEdit from the delegate is
		// passed on as is.
		LSUtils.fixParams(params);
		return tds.rename(params);
	}

	@Override
	public void didOpen(DidOpenTextDocumentParams params) {
		// Here getTextDocument returns a TextDocumentItem, so fixParams sets the item's URI
		// directly and the delegate opens the document under the jar:file:/ form.
		LSUtils.fixParams(params);
		tds.didOpen(params);
	}

	@Override
	public void didChange(DidChangeTextDocumentParams params) {
		// The versioned identifier is a TextDocumentIdentifier subtype, so it takes the identifier
		// branch.
		LSUtils.fixParams(params);
		tds.didChange(params);
	}

	@Override
	public void didClose(DidCloseTextDocumentParams params) {
		LSUtils.fixParams(params);
		tds.didClose(params);
	}

	@Override
	public void didSave(DidSaveTextDocumentParams params) {
		LSUtils.fixParams(params);
		tds.didSave(params);
	}

	@Override
	public void willSave(WillSaveTextDocumentParams params) {
		LSUtils.fixParams(params);
		tds.willSave(params);
	}

	@Override
	public CompletableFuture<List<TextEdit>> willSaveWaitUntil(WillSaveTextDocumentParams params) {
		// Same URI rewrite as willSave; the edit list is returned untouched.
		LSUtils.fixParams(params);
		return tds.willSaveWaitUntil(params);
	}

	@Override
	public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params) {
		// DocumentLinkParams goes through fixParams(Object), not the DocumentLink overload, so its
		// document URI is what gets rewritten.
		LSUtils.fixParams(params);
		CompletableFuture<List<DocumentLink>> future = tds.documentLink(params);
		future.thenApply(dl-> {
			for (DocumentLink documentLink : dl) {
				String uriTarget = LSUtils.fixURI(documentLink.getTarget());
				documentLink.setTarget(uriTarget);
			}
			return dl;
		});
		return future;
	}

	@Override
	public CompletableFuture<DocumentLink> documentLinkResolve(DocumentLink params) {
		// DocumentLink has its own overload, so the incoming link's target is rewritten before the
		// delegate resolves it.
		LSUtils.fixParams(params);
		CompletableFuture<DocumentLink> future = tds.documentLinkResolve(params);
		// The resolved link's target is rewritten in place by the same rule.
		future.thenApply(dl-> {
				String uriTarget = LSUtils.fixURI(dl.getTarget());
				dl.setTarget(uriTarget);
			return dl;
		});
		return future;
	}

	@Override
	public CompletableFuture<List<ColorInformation>> documentColor(DocumentColorParams params) {
		// The color and folding requests take the identifier branch of fixParams(Object), as hover
		// does.
		LSUtils.fixParams(params);
		return tds.documentColor(params);
	}

	@Override
	public CompletableFuture<List<ColorPresentation>> colorPresentation(ColorPresentationParams params) {
		LSUtils.fixParams(params);
		return tds.colorPresentation(params);
	}

	@Override
	public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {
		LSUtils.fixParams(params);
		return tds.foldingRange(params);
	}

	@Override
	public CompletableFuture<Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>> prepareRename(
			PrepareRenameParams params) {
		LSUtils.fixParams(params);
		return tds.prepareRename(params);
	}

	@Override
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySubtypes(TypeHierarchySubtypesParams params) {
		// These params are read through getItem rather than getTextDocument, so fixParams takes
		// the TypeHierarchyItem branch and rewrites the item's URI.
		LSUtils.fixParams(params);
		return tds.typeHierarchySubtypes(params);
	}

	@Override
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySupertypes(TypeHierarchySupertypesParams params) {
		// Same getItem path as the subtypes request.
		LSUtils.fixParams(params);
		return tds.typeHierarchySupertypes(params);
	}

	@Override
	public CompletableFuture<List<TypeHierarchyItem>> prepareTypeHierarchy(TypeHierarchyPrepareParams params) {
		// These params have a getTextDocument, which fixParams tries first, so the identifier's
		// URI is rewritten.
		LSUtils.fixParams(params);
		return tds.prepareTypeHierarchy(params);
	}
}
