/*
 * Adapts an open editor IDocument into a DataWeave VirtualFile, so reads and writes go straight to
 * the live document text. The object registers itself as a listener on its document and reports
 * every edit to the owning EclipseVirtualFileSystem through fireFileChanged. That registration
 * follows the current document: it is added in the constructor, moved by setDocument and removed
 * only by dispose. getNameIdentifier tries, in order, a synthetic URI, the cached identifier, the
 * project's source folders, the DataWeave jar index, and finally the raw URI.
 */
package org.mule.tooling.dfl.ui.ls;

import java.net.URI;
import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.SilentRunner;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.editor.VirtualFileSystem;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;

public class EclipseDocumentVirtualFile implements VirtualFile, IDocumentListener {

    /**
     * URIs with this prefix get their identifier from their path alone, and that result is never
     * cached.
     */
    public static final String SYNTHETIC_PROTOCOL = "synthetic:";
    private EclipseVirtualFileSystem vfs;
    private IDocument document;
    private String uri;
    /**
     * Can be given to the constructor or filled in lazily by getNameIdentifier.
     */
    private NameIdentifier nameIdentifier;
    private IMuleProject project;

    public EclipseDocumentVirtualFile(IMuleProject project, EclipseVirtualFileSystem vfs, IDocument document, String uri, NameIdentifier nameIdentifier) {
        this.project = project;
        this.vfs = vfs;
        this.document = document;
        this.uri = uri;
        this.nameIdentifier = nameIdentifier;
        // Registering here means a new instance reports edits at once, and it keeps doing so until
        // dispose or setDocument removes it.
        this.document.addDocumentListener(this);
    }

    public IDocument getDocument() {
        return document;
    }

    @Override
    public VirtualFileSystem fs() {
        return vfs;
    }

    @Override
    public String path() {
        return uri;
    }

    @Override
    public String read() {
        return document.get();
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public boolean write(String content) {
        // Replacing the whole text raises a document change, so documentChanged also notifies the
        // file system for writes made through this method.
        document.set(content);
        return true;
    }

    @Override
    public String url() {
        return uri;
    }

    @Override
    public NameIdentifier getNameIdentifier() {
        // URI.create runs outside SilentRunner, so a malformed uri throws here instead of reaching
        // the fallback.
        URI parsedURI = URI.create(uri);
        // This check comes before the cache check, so synthetic files always re-derive their
        // identifier.
        if(uri.startsWith(SYNTHETIC_PROTOCOL)){
            final IPath resourcePath = Path.fromOSString(parsedURI.getPath());
            final NameIdentifier fromWeaveFilePath = NameIdentifierHelper.fromWeaveFilePath(resourcePath.toString(), "/");
            return fromWeaveFilePath;
        }
        if(nameIdentifier!=null){
            return nameIdentifier;
        }
        return SilentRunner.runOrElse(() -> {
            final IPath resourcePath = Path.fromOSString(parsedURI.getPath());
            IPackageFragmentRoot[] rootFragments = project.getJavaProject().getAllPackageFragmentRoots();
            for (IPackageFragmentRoot fragmentRoot : rootFragments) {
                if(fragmentRoot.getKind()==IPackageFragmentRoot.K_SOURCE && fragmentRoot.getResource() instanceof IFolder){
                    final IPath sourceFolderPath = fragmentRoot.getResource().getFullPath();
                    final String folderPath = sourceFolderPath.toString();
                    // contains, not startsWith, so the folder path may appear anywhere in the
                    // resource path; for "/p/src/main/resources/a/b.dwl" and folder
                    // "/p/src/main/resources", the relative path is "/a/b.dwl".
                    if(resourcePath.toString().contains(folderPath)){
                        final int indexOf = resourcePath.toString().indexOf(folderPath);
                        // Everything after the first occurrence of the folder path becomes the
                        // relative path.
                        final String relativePath = resourcePath.toString().substring(indexOf + folderPath.length());
                        this.nameIdentifier = NameIdentifierHelper.fromWeaveFilePath(relativePath, "/");
                        return nameIdentifier;
                    }
                }
            }
            // Not inside a source folder: try the indexed jars
            final Optional<NameIdentifier> resolveResource = DataWeaveJarIndexer.getInstance(project).resolveResource(this.uri);
            // Only a name found in the jar index is cached; the URI-derived fallback is recomputed
            // on every call.
            resolveResource.ifPresent(name -> this.nameIdentifier = name);
            return resolveResource.orElse(NameIdentifierHelper.fromWeaveFilePath(this.uri));
        }, () -> {
            // This is the alternative supplier handed to SilentRunner.runOrElse, built from the
            // raw uri with "/" as the separator.
            return NameIdentifierHelper.fromWeaveFilePath(uri, "/");
        });
    }

    public void setDocument(IDocument document) {
        // The listener is removed from the old document first, so that document stops reporting
        // changes for this file.
        this.document.removeDocumentListener(this);
        this.document = document;
        this.document.addDocumentListener(this);
    }

    public void dispose(){
        // After this call, edits to the document are no longer forwarded, but read and write still
        // work on it.
        this.document.removeDocumentListener(this);
    }

    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
        vfs.fireFileChanged(this);
    }
}
