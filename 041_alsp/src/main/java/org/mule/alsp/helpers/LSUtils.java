/*
 * Static helpers for the editor's language-server bridge. The URI functions put jar and zip
 * archive URIs into the jar:file:/ form. The fixParams overloads apply that rewrite in place to
 * LSP request objects, and the Object overload finds the document reference by reflection. The
 * other methods locate editor state: the IDocument for an editor or a completion request, its
 * supported content type, the caret offset of a command event, and one line of text. No method
 * keeps state between calls; only LOG and the constants are shared.
 */
package org.mule.alsp.helpers;

import amf.core.internal.remote.JvmPlatform;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.resources.VirtualFileStore;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.SupportedContentTypes;

/**
 * Helper class to expose different utils that are used across the project
 */

public class LSUtils {
	/**
	 * Used only to report reflection failures in fixParams(Object).
	 */
	private static final Logger LOG = Logger.getLogger(LSUtils.class.getName());

	/**
	 * Produces "jar:<archive file URI>!/<entry path>"; the entry path must not start with a slash
	 * because the format already puts one after the separator.
	 */
	private static final String JAR_SCHEME_FORMAT = "jar:%s!/%s";
	
	private static final String JAR_FILE_PREFIX = "jar:file:/";
	private static final String JAR_PREFIX = "jar:/";
	/**
	 * Names of the public no-argument accessors that fixParams(Object) looks up by reflection,
	 * tried in this order.
	 */
	private static final String GET_TEXT_DOCUMENT = "getTextDocument";
	private static final String GET_ITEM = "getItem";
	
	public static final String FILE_URL_PREFIX = "file://";
	
	public static final String NEWLINE_LF = "\n";
	public static final String NEWLINE_CRLF = "\r\n";

	public static final char SPACE = ' ';
	public static final char TAB = '\t';
	public static final String TAB_STRING = "\t";
	
	public static final String JSON_EXTENSION = ".json";
	public static final String SPACE_ESCAPE = "%20";
	public static final String SLASH = "/";
	public static final String WHITESPACE_REGEXP = "\\s";

	/**
	 * Holds static members only and is never instantiated.
	 */
	private LSUtils() {}
	
	/**
	 * Requires a non-null URI; the rewritten text must still parse, or URI.create throws
	 * IllegalArgumentException.
	 */
	public static URI fixURI(URI uri) {
		return URI.create(fixURI(uri.toString()));
	}

	public static boolean isJarURI(URI uri) {
		return isJarURI(uri.toString());
	}

	/**
	 * Detection is by substring alone: true only when the text contains ".zip!/" or ".jar!/"
	 * anywhere; null or blank text gives false.
	 */
	public static boolean isJarURI(String uriPath) {
		if(!StringUtils.isBlank(uriPath) && (uriPath.contains(".zip!/") || uriPath.contains(".jar!/"))) {
			return true;
		}
		return false;
	}

	public static String fixURI(String uriPath) {
		String newUri = uriPath;
		if(isJarURI(newUri)) {
			if(newUri.contains(JAR_FILE_PREFIX)) {
				newUri = newUri.substring(newUri.lastIndexOf(JAR_FILE_PREFIX));
			}
			if(newUri.contains(JAR_PREFIX)) {
				newUri = newUri.substring(newUri.lastIndexOf(JAR_PREFIX));
			}
			newUri = newUri.replaceFirst("^file://jar:","jar:");
			newUri = newUri.replaceFirst("^file:/","jar:file:/");
			newUri = newUri.replaceFirst("^jar:/","jar:file:/");
		}
		return newUri;
	}
	
	public static String findURIParent(String uriPath) {
		String newUri = fixURI(uriPath);
		// uriPath must be non-null. The result keeps everything up to and including the last
		// slash: "jar:file:/a/lib.jar!/dir/x.raml" gives "jar:file:/a/lib.jar!/dir/". Text with no
		// slash gives "" because lastIndexOf returns -1.
		newUri = newUri.substring(0, newUri.lastIndexOf('/') + 1);
		return newUri;
	}
	
	public static String getNameInArchive(URI uri) {
		return  uri == null? null : getNameInArchive(uri.toString());
	}
	
	public static String getNameInArchive(String uri) {
		// Returns the entry's last path segment, e.g. "x.raml" for ".../lib.jar!/dir/x.raml". It
		// returns null for null or non-archive URIs, and "" when the URI ends in a slash.
		return uri != null && isJarURI(uri)? uri.substring(1 + uri.lastIndexOf('/')) : null;
	}

	/**
	 * Rewrites, in place, the URI of the document that the params object refers to. A public
	 * getTextDocument is preferred, then getItem; if neither exists, nothing happens. The branch
	 * is chosen from the getter's declared return type, so a getter typed as any other class is
	 * left alone. Identifiers go to the TextDocumentIdentifier overload, and items have their URI
	 * set here. Reflection errors are logged at SEVERE and not rethrown.
	 */
	public static void fixParams(Object params) {
		Method method;
		try {
			method = params.getClass().getMethod(GET_TEXT_DOCUMENT);
		} catch (NoSuchMethodException e) {
			try {
				method = params.getClass().getMethod(GET_ITEM);
			} catch (NoSuchMethodException e1) {
				return;
			}
		}
		try {
			if (TextDocumentIdentifier.class.isAssignableFrom(method.getReturnType())) {
				TextDocumentIdentifier documentId = (TextDocumentIdentifier) method.invoke(params);
				// The static type of documentId selects the TextDocumentIdentifier overload rather
				// than recursing into this method; because the check uses isAssignableFrom, any
				// subclass lands here too.
				fixParams(documentId);
			} else if (TextDocumentItem.class.isAssignableFrom(method.getReturnType())) {
				TextDocumentItem result = (TextDocumentItem) method.invoke(params);
				result.setUri(fixURI(result.getUri()));
			} else if (TypeHierarchyItem.class.isAssignableFrom(method.getReturnType())) {
				TypeHierarchyItem result = (TypeHierarchyItem) method.invoke(params);
				result.setUri(fixURI(result.getUri()));
			}
		} catch (SecurityException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			LOG.severe(e.getMessage());
		}		
	}

	/**
	 * A call site reaches this overload only when its argument's static type is
	 * PublishDiagnosticsParams; otherwise Java picks fixParams(Object).
	 */
	public static void fixParams(PublishDiagnosticsParams params) {
		params.setUri(fixURI(params.getUri()));
	}

	/**
	 * Rewrites the link's target, not a document URI.
	 */
	public static void fixParams(DocumentLink params) {
		params.setTarget(fixURI(params.getTarget()));
	}

	/**
	 * Builds an archive entry URI from a file-system path and an entry path. Example: "/tmp/a.jar"
	 * with "/x.raml" becomes "jar:file:/tmp/a.jar!/x.raml", or "jar:/tmp/a.jar!/x.raml" when
	 * shortSchemePrefix is set.
	 */
	public static URI createArchiveURI(String pathToArchive, String pathToItem, boolean shortSchemePrefix) {
		String pathToItemNormalized = pathToItem;
		// Only one leading slash is removed, so the result has no "!//" after the separator.
		if(pathToItem.startsWith(SLASH)) {
			pathToItemNormalized = pathToItem.replaceFirst(SLASH, "");
		}
		String uriString = fixURI(String.format(JAR_SCHEME_FORMAT, new File(pathToArchive).toURI().toString(), pathToItemNormalized));
		if(shortSchemePrefix) {
			uriString = uriString.replaceFirst(JAR_FILE_PREFIX, JAR_PREFIX);
		}
		// Each whitespace character, tabs and newlines included, becomes %20 so that URI.create
		// accepts entry names containing spaces.
		return URI.create(uriString.replaceAll(WHITESPACE_REGEXP, SPACE_ESCAPE));
	}

	public static void fixParams(TextDocumentIdentifier documentId) {
		documentId.setUri(fixURI(documentId.getUri()));
	}
	
	public static IPath getResourcePathFromString(final String path) {
		return Path.fromOSString(JvmPlatform.instance().decodeURI(path.replaceFirst(FILE_URL_PREFIX, "")));
	}	
	
	
	/**
	 * Returns the line's text including its delimiter, because IDocument.getLineLength counts the
	 * delimiter. A null document or a negative number gives null; a line past the end throws
	 * BadLocationException.
	 */
	public static String getLine(IDocument document, int lineNum) throws BadLocationException {
		if (document == null || lineNum < 0) {
			return null;
		}
		int offsetAtStart = document.getLineOffset(lineNum);
		int lineLength = document.getLineLength(lineNum);
		return document.get(offsetAtStart, lineLength);
	}
	
	/**
	 * Asks LSP4E first and falls back to the editor's document provider; textEditor must be
	 * non-null.
	 */
	public static IDocument getCurrentDocument(ITextEditor textEditor) {
		IDocument currentDocument = LSPEclipseUtils.getDocument(textEditor);
		if(currentDocument == null) {
			currentDocument = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		} 
		return currentDocument;
	}
	
	/**
	 * Content types take precedence over the file name, and the first type that maps to a
	 * supported one is returned. If either call in the try block throws IllegalStateException,
	 * contentTypes stays null and only the extension is used.
	 */
	public static SupportedContentTypes getContentType(IDocument currentDocument, ITextEditor textEditor) {
		List<IContentType> contentTypes = null;
		try {
			ResourcesPlugin.getWorkspace(); //Force workspace initialization
			contentTypes = LSPEclipseUtils.getDocumentContentTypes(currentDocument);
		}
		catch(IllegalStateException e) {
			//Ok, no big deal, we'll use the extension
		}
		
		if(contentTypes != null) {
			SupportedContentTypes supported = null;
			supported = contentTypes.stream().map(c -> SupportedContentTypes.fromContentTypeId(c.getId()))
					.filter(sct -> sct != SupportedContentTypes.UNSUPPORTED).findFirst()
					.orElse(SupportedContentTypes.UNSUPPORTED);
			
			if(!supported.equals(SupportedContentTypes.UNSUPPORTED)){
				return supported;
			}
		}
		
		//Attempting with extensions now
		int extensionOffset = textEditor.getEditorInput().getName().lastIndexOf('.');
		// The extension includes its dot, so "api.raml" is looked up as ".raml"; a name without a
		// dot is UNSUPPORTED.
		if(extensionOffset < 0) {
			return SupportedContentTypes.UNSUPPORTED;
		}
		String extension = textEditor.getEditorInput().getName().substring(extensionOffset);
		return SupportedContentTypes.fromExtension(extension);
	}
	
	/**
	 * Returns the caret offset of the StyledText that triggered the command, or -1 when there is
	 * no trigger event or no widget; a trigger of any other type fails the casts with
	 * ClassCastException.
	 */
	public static int getCurrentCursorOffset(ExecutionEvent event) {
		Event swtEvent = (Event) event.getTrigger();
		if(swtEvent == null) {
			return -1;
		}
		StyledText styleText = (StyledText) swtEvent.widget;
		if(styleText == null) {
			return -1;
		}
		return styleText.getCaretOffset();
	}
	
	/**
	 * Returns true when the only content type is "org.apieditor.sjson". Otherwise, because &&
	 * binds tighter than ||, it returns false when exactly one content type is known or when the
	 * URI does not end in ".json". A ".json" URI therefore counts as JSON only when no content
	 * types, zero, or several were found.
	 */
	public static boolean isJsonDocument(CompletionParams methodArgument, IDocument currentDocument) {
		List<IContentType> ct = null;
		try {
			ResourcesPlugin.getWorkspace(); //Force workspace initialization
			ct = LSPEclipseUtils.getDocumentContentTypes(currentDocument);
		}
		catch(IllegalStateException e) {
			//Ok, no big deal, we'll use the extension
		}
		
		if(ct != null && ct.size() == 1 && "org.apieditor.sjson".equals(ct.get(0).getId())) {
			return true;
		}
		
		if(ct != null && ct.size() == 1 || !methodArgument.getTextDocument().getUri().endsWith(JSON_EXTENSION)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Tries four sources in order and stops at the first non-null document: the workspace resource
	 * through LSP4E, the file read from disk, a file buffer at the URI used as a location, and a
	 * buffer for a virtual file store. Returns null when all four fail.
	 */
	public static IDocument getCurrentDocument(CompletionParams methodArgument) {
		IDocument document = null;

		try {
			document = LSPEclipseUtils.getDocument(LSPEclipseUtils.findResourceFor(methodArgument.getTextDocument().getUri()));
		}
		catch(IllegalStateException e) {
			
		}
		
		if(document == null) {
			try {
				java.io.File file = new java.io.File(new URI(methodArgument.getTextDocument().getUri()));
				if(file.exists()) {
					// The disk copy is a new, detached Document read in the platform default
					// charset, so it does not reflect unsaved editor changes.
					document = new Document(FileUtils.readFileToString(file, Charset.defaultCharset()));
				}
			} catch (IOException | URISyntaxException e1) {
				ALSPlugin.logError(e1);
			}
		}

		if(document == null) {
			// The whole URI string, scheme included, is used as the path.
			IPath path = new Path(methodArgument.getTextDocument().getUri());
			ITextFileBufferManager textFileBufferManager = ITextFileBufferManager.DEFAULT;
			// Only a buffer already managed for this location is returned; no buffer is connected
			// here.
			ITextFileBuffer textFileBuffer = textFileBufferManager.getTextFileBuffer(path, LocationKind.LOCATION);
			if(textFileBuffer != null){
				document = textFileBuffer.getDocument();
			}
		}
		
		if(document == null) {
			try {
				IFileStore fileStore = new VirtualFileStore(new URI(methodArgument.getTextDocument().getUri()));
				ITextFileBufferManager textFileBufferManager = ITextFileBufferManager.DEFAULT;
				ITextFileBuffer textFileBuffer = textFileBufferManager.getFileStoreTextFileBuffer(fileStore);
				if(textFileBuffer != null){
					document = textFileBuffer.getDocument();
				}
			} catch (URISyntaxException e) {
				ALSPlugin.logError(e);
			}
		}
		return (IDocument) document;
	}
}
