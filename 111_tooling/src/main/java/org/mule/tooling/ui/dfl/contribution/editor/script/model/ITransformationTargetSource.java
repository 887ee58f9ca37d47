/*
 * Describes where a transformation script lives: inline or in a named resource backed by a
 * workspace file. The default methods read and write that file's whole content. They also derive a
 * file name from the resource path.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.io.ByteArrayInputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.IFileProvider;

public interface ITransformationTargetSource extends IFileProvider {

    default String getSourceContent() {
        String content;
        try (Scanner scanner = new Scanner(getFile().getContents())) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; the try-with-resources closes the scanner and its stream.
            content = scanner.useDelimiter("\\A").next();
        } catch (NoSuchElementException | CoreException e) {
            // An empty file makes next() throw NoSuchElementException, and a workspace read
            // failure throws CoreException; both yield "".
            content = "";
        }
        return content;
    }

    default void setSourceContent(String newContent) {
        try {
            // Bytes use the platform default charset. The flags mean not forced and keep local
            // history; a NullProgressMonitor is passed because no progress is reported.
            getFile().setContents(new ByteArrayInputStream(newContent.getBytes()), false, true, new NullProgressMonitor());
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers do not have to handle CoreException.
            throw new RuntimeException("Error saving resource", e);
        }
    }

    boolean isInline();

    boolean isResource();

    String getResource();

    default String getFileName() {
        return CoreUtils.toFileName(getResource());
    }

    void asInline();

    void asResource(String resource);

    void setResource(String newResourcePath);
    
    IFile getFile();

}
