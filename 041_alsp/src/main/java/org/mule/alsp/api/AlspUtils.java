/*
 * Connects workspace files to the language servers attached to their documents. executeCommand
 * finds the document executor for a file and hands each server to a caller-supplied consumer.
 * reloadProjectDependendencies walks a project, collects files with RAML extensions and sends each
 * file's full current text as a didChange through that same executeCommand path. File and
 * traversal errors are logged, not thrown.
 */
package org.mule.alsp.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4e.LanguageServers;
import org.eclipse.lsp4e.LanguageServers.LanguageServerDocumentExecutor;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.ide.ResourceUtil;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.SupportedContentTypes;
import org.mule.alsp.exception.IllegalCreationException;

public class AlspUtils {

  private AlspUtils() {
    throw new IllegalCreationException();
  }

  private static final String SLASH = "/";
  private static final String THERE_WAS_AN_ISSUE_GETTING_THE_CONTENTS_OF_A_FILE = "There was an issue getting the contents of a file";
  private static final String THERE_WAS_AN_ISSUE_WHILE_TRAVERSING_THE_PROJECTS_RESOURCES = "There was an issue while traversing the projects resources";
  
  public static Optional<LanguageServerDocumentExecutor> getLanguageServersList(IFile file, Predicate<ServerCapabilities> predicate) {
    IDocument document;

    try {

      // A fresh provider is connected only long enough to obtain the file's document; disconnect
      // runs in finally so the connection is released even if getDocument throws.
      var documentProvider = new TextFileDocumentProvider();

      try {
        documentProvider.connect(file);
        document = documentProvider.getDocument(file);
      } finally {
        documentProvider.disconnect(file);
      }

      LanguageServerDocumentExecutor lsDocExecutor = LanguageServers.forDocument(document);
      // ofNullable turns a null executor into an empty Optional; a CoreException from connect also
      // yields empty, after logging.
      return Optional.ofNullable(lsDocExecutor);
    } catch (final CoreException e) {
      ALSPlugin.logError(e);
    }

    return Optional.empty();
  }
  
  public static void executeCommand(IPathEditorInput editorInput, Predicate<ServerCapabilities> serverCapabilities, Consumer<LanguageServer> languageServerConsumer) {
    // The editor input must resolve to an IFile; the cast fails for other resource types.
    executeCommand((IFile) ResourceUtil.getResource(editorInput), serverCapabilities, languageServerConsumer);
  }

  public static void executeCommand(IFile file, Predicate<ServerCapabilities> serverCapabilities,
      Consumer<LanguageServer> languageServerConsumer) {
    
    Optional<LanguageServerDocumentExecutor> lsDocExecutor = getLanguageServersList(file, serverCapabilities);
    
    if (lsDocExecutor.isEmpty()) {
      ALSPlugin.logWarning("No document executor found to execute command over file: " + file.getLocationURI(), null);
      return;
    }
    
    // Adapts the consumer to the future-returning form collectAll expects. The consumer runs
    // synchronously, and an already-completed future is returned, so no per-server result is
    // gathered.
    Function<LanguageServer, ? extends @NonNull CompletableFuture<?>> f = new Function<LanguageServer, CompletableFuture<?>>() {
      
      @Override
      public CompletableFuture<?> apply(LanguageServer t) {
        languageServerConsumer.accept(t);
        CompletableFuture<Object> completableFuture = new CompletableFuture<>();
        completableFuture.complete(null);
        return completableFuture;
      }
    };
    
      // The combined future from collectAll is discarded, so this method does not wait for the
      // servers.
      lsDocExecutor
          .get()
          .collectAll(t -> f.apply(t));
  }

  public static void reloadProjectDependendencies(IProject project) {
    
    // getDefault() is dereferenced here, so the plug-in must be started; an inaccessible project
    // or uninitialized ALS makes the call a no-op.
    if(!project.isAccessible() || !ALSPlugin.getDefault().isAlsInitialized()) {
      return;
    }
    
    try {
      FileCollectorVisitor visitor = new FileCollectorVisitor();
      project.accept(visitor);
      // Notifications are sent from a parallel stream, so files go out in no fixed order and
      // executeCommand may run on several threads at once.
      visitor.getFiles()
             .parallelStream()
             .forEach(AlspUtils::fireDidChangeNotification);
    } catch (CoreException e) {
      ALSPlugin.logError(THERE_WAS_AN_ISSUE_WHILE_TRAVERSING_THE_PROJECTS_RESOURCES, e);
    }
  }
  
  private static String toUri(IFile file) {
    String normalizedURI = file.getRawLocation().toFile().getAbsolutePath().replace(File.separatorChar, '/');
    
    normalizedURI = normalizedURI.startsWith("/") ? normalizedURI : SLASH + normalizedURI;
    return "file://" + normalizedURI;
  }
  
  private static Optional<String> getTextContent(IFile file) {
    String text = null;
    try (InputStream contents = file.getContents()){
      // Decodes with the platform default charset; on failure text stays null and the result is
      // empty.
      text = IOUtils.toString(contents, Charset.defaultCharset());
    } catch (IOException | CoreException e) {
      ALSPlugin.logError(THERE_WAS_AN_ISSUE_GETTING_THE_CONTENTS_OF_A_FILE, e);
    }
    return Optional.ofNullable(text);
  }
  
  private static DidChangeTextDocumentParams buildDidChangeParams(String uri, String textContent) {
    // A null version and a single change event without a range make this a full-text replacement
    // of the document.
    VersionedTextDocumentIdentifier docId = new VersionedTextDocumentIdentifier(uri, null);
    TextDocumentContentChangeEvent textDoc = new TextDocumentContentChangeEvent();
    textDoc.setText(textContent);
    DidChangeTextDocumentParams params = new DidChangeTextDocumentParams();
    params.setTextDocument(docId);
    params.setContentChanges(Arrays.asList(textDoc));
    return params;
  }
  
  private static void fireDidChangeNotification(IFile file) {
    String uri = toUri(file);
    Optional<String> textContent = getTextContent(file);
    
    if(!textContent.isPresent()) {
      return;
    }
    
    DidChangeTextDocumentParams params = buildDidChangeParams(uri, textContent.get());
    
    Consumer<LanguageServer> serverConsumer = languageServer -> languageServer.getTextDocumentService().didChange(params);
    
    // The capability predicate accepts every server.
    executeCommand(file, capabilities -> true, serverConsumer);
  }
  
  private static final class FileCollectorVisitor implements IResourceVisitor {

    /**
     * Only raml, yaml and yml files are collected; json files are skipped because JSON's extension
     * is not in this list.
     */
    private static final List<String> VALID_EXTENSIONS = SupportedContentTypes.RAML.getExtensions();

    private ArrayList<IFile> files = new ArrayList<>();

    public FileCollectorVisitor() {
    }

    @Override
    public boolean visit(IResource resource) throws CoreException {
      // Returning true makes the traversal descend into folders and projects; for files and other
      // resources it returns false.
      boolean visit = false;

      IFile file = (IFile) resource.getAdapter(IFile.class);
      if (file != null && file.isAccessible() && isFileExtensionSupported(file)) {
        files.add(file);
      }

      IFolder folder = (IFolder) resource.getAdapter(IFolder.class);
      if (folder != null) {
        visit = true;
      }

      IProject project = (IProject) resource.getAdapter(IProject.class);
      if (project != null) {
        visit = true;
      }

      return visit;
    }

    /**
     * Returns the files collected by {@link #visit}.
     * 
     * @return the visited files
     */
    public List<IFile> getFiles() {
      return files;
    }

    private boolean isFileExtensionSupported(IFile file) {

      // The extension is lower-cased first, so API.RAML is accepted; a file with no extension is
      // rejected.
      if (file.getFileExtension() != null && VALID_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
        return true;
      } else {
        return false;
      }
    }
  }
}
