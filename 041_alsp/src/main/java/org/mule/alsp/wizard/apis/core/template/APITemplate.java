package org.mule.alsp.wizard.apis.core.template;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.alsp.ALSPlugin;

/**
 * Encapsulates a template for either a API specification or a fragment
 * template.<br>
 * The template is just a {@link String} which can be written into multiple
 * targets of different types (files for instance).
 */
public class APITemplate {

    private String template;

    /**
     * Creates an APITemplate with the provided {@link String} as the template
     * for this API Template
     * 
     * @param template
     *            the template for this APITemplate
     */
    public APITemplate(String template) {
        Objects.requireNonNull(template, "The template cannot be null");
        this.template = template;
    }

    /**
     * Writes the template contained in this instance to the given file
     * 
     * @param file
     *            destination file. It may be either an existent or a
     *            non-existent file. It must not be {@code null}
     */
    public void writeTo(IFile file) {
        Objects.requireNonNull(file, "The destination file cannot be null");
        // getBytes() uses the platform default charset, so non-ASCII text may encode differently
        // between machines. try-with-resources closes the stream.
        try (InputStream templateStream = new ByteArrayInputStream(this.template.getBytes())) {
            if (file.exists()) {
                // An existing file is overwritten, and its previous contents are kept in local
                // history.
                file.setContents(templateStream, IFile.KEEP_HISTORY, new NullProgressMonitor());
            } else {
                // force is true, so the file is created even if the workspace is out of sync with
                // the file system.
                file.create(templateStream, true, null);
            }
        } catch (CoreException | IOException e) {
            // Failures are only logged, never rethrown, so callers cannot tell whether the write
            // succeeded.
            ALSPlugin.logError("Couldn't write the template to file", e);
        }
    }

    /**
     * Writes this template to the given {@link Writer}.
     * 
     * @param writer
     *            the writer where we would to write the template value. It must
     *            not be {@code null}
     * @return the same given writer for convenience purposes.
     */
    public Writer writeTo(Writer writer) {
        Objects.requireNonNull(writer, "The writer cannot be null");
        try {
            // The writer is neither flushed nor closed here; that stays with the caller.
            writer.write(this.template);
        } catch (IOException e) {
            // The writer is returned even after a logged failure.
            ALSPlugin.logError("Couldn't write the template to writer", e);
        }
        return writer;
    }

}
