/*
 * Exposes a workspace IFile as a DataWeave VirtualFile. Reads decode the file's contents as UTF-8,
 * writes replace those contents and keep local history, and failures go through SilentRunner,
 * where read and url pass an empty-string default. The name identifier is resolved against the
 * Java project's source folders and cached once it is found.
 */
package org.mule.tooling.dfl.ui.ls;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.xtext.util.StringInputStream;
import org.mule.tooling.utils.SilentRunner;
import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.editor.VirtualFileSystem;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.sdk.NameIdentifierHelper;

public class EclipseResourceVirtualFile implements VirtualFile {


    /**
     * path() reports this file's workspace full path, while url() reports its file-system
     * location.
     */
    private IFile resource;

    private VirtualFileSystem vfs;

    private NameIdentifier nameIdentifier;
    private IJavaProject project;


    public EclipseResourceVirtualFile(IJavaProject project, IFile resource, VirtualFileSystem vfs, NameIdentifier nameIdentifier) {
        this.project = project;
        this.resource = resource;
        this.vfs = vfs;
        this.nameIdentifier = nameIdentifier;
    }

    @Override
    public VirtualFileSystem fs() {
        return vfs;
    }

    @Override
    public String path() {
        return resource.getFullPath().toString();
    }

    @Override
    public String read() {
        return SilentRunner.run(() -> {
            // With force set to true, the read goes ahead even if the workspace is out of sync
            // with disk, and try-with-resources closes the stream.
            try (InputStream contents = this.resource.getContents(true)) {
                // UTF-8 is always used, whatever charset the workspace sets for the file.
                return IOUtils.toString(contents, StandardCharsets.UTF_8);
            }


        }, "");

    }

    @Override
    public boolean readOnly() {
        return resource.isReadOnly();
    }

    @Override
    public boolean write(String content) {
        // The result is true whatever SilentRunner does with a failure from setContents.
        SilentRunner.run(() -> resource.setContents(new StringInputStream(content), IFile.KEEP_HISTORY, new NullProgressMonitor()));
        return true;
    }

    @Override
    public String url() {
        return SilentRunner.run(() -> {
            // getFile keeps only the path part of the location URL.
            return resource.getLocationURI().toURL().getFile();
        }, "");
    }

    @Override
    public NameIdentifier getNameIdentifier() {
        if (nameIdentifier != null) {
            return nameIdentifier;
        }
        return SilentRunner.runOrElse(() -> {
            IPath resourcePath = resource.getFullPath();
            IPackageFragmentRoot[] rootFragments = this.project.getAllPackageFragmentRoots();
            for (IPackageFragmentRoot fragmentRoot : rootFragments) {
                if (fragmentRoot.getKind() == IPackageFragmentRoot.K_SOURCE && fragmentRoot.getResource() instanceof IFolder) {
                    IPath sourceFolderPath = fragmentRoot.getResource().getFullPath();
                    String folderPath = sourceFolderPath.toString();
                    // Unlike the document variant, this requires a prefix match; for
                    // "/p/src/main/resources/mod/x.dwl" under "/p/src/main/resources",
                    // makeRelativeTo yields "mod/x.dwl".
                    if (resourcePath.toString().startsWith(folderPath)) {
                        final IPath relativePath = resourcePath.makeRelativeTo(sourceFolderPath);
                        this.nameIdentifier = NameIdentifierHelper.fromWeaveFilePath(relativePath.toString(), "/");
                        return nameIdentifier;
                    }
                }
            }
            // This fallback, built from the file-system url, is not cached.
            return NameIdentifierHelper.fromWeaveFilePath(this.url());
        }, () -> {
            return NameIdentifierHelper.fromWeaveFilePath(this.url(), "/");
        });
    }
}
