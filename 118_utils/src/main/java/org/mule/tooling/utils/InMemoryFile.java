/*
 * Presents text held by an IContentHandler as an Eclipse IFile, so code written against workspace
 * files can read and edit it. Every write decodes the incoming stream with the current charset
 * through toString and passes the complete new text to the handler. Every read encodes the
 * handler's text back into bytes. The file always reports that it exists, is writable and is in
 * sync, and it keeps no history or persistent properties. The static factories give it a path
 * under the temp directory, and FileContentHandler mirrors edits to a real file on disk.
 */
package org.mule.tooling.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFileState;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;

/**
 * An in memory {@link IFile} whose contents are read and written through an {@link IContentHandler}.
 *
 */
public class InMemoryFile extends Resource implements IFile {

    /**
     * Charset name used both to decode incoming streams and to encode getContents. It starts as
     * the JVM default and changes only through setCharset.
     */
    private String newCharset = Charset.defaultCharset().name();
    /**
     * Holds the actual text; every read and write of this file goes through it.
     */
    private IContentHandler content;

    protected InMemoryFile(IPath path, IWorkspace workspace, IContentHandler content) {
        // The cast requires the workspace to be Eclipse's internal Workspace class; any other
        // implementation throws ClassCastException here.
        super(path, (Workspace) workspace);
        this.content = content;
    }

    public IContentHandler getHandler() {
        return content;
    }

    public void appendContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor)
            throws CoreException {
        // Appends by reading the handler's full text and writing back the old text plus the
        // decoded new text. The monitor must be non-null because done() is called on it.
        content.setContent(content.getContent() + toString(source));
        monitor.done();
    }

    @Override
    public void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException {
        // its all in memory
        monitor.done();
    }

    @Override
    public boolean exists() {
        // Reports existence without consulting the handler, so the result stays true even after
        // delete.
        return true;
    }

    @Override
    public boolean exists(int flags, boolean checkType) {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isSynchronized(int depth) {
        return true;
    }

    public String toString(final InputStream source) {
        // Decodes with the current charset and always closes the stream. On any exception
        // SilentRunner logs it and returns "", so a failed read stores empty text.
        return SilentRunner.run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                try {
                    return IOUtils.toString(source, newCharset);
                } finally {
                    IOUtils.closeQuietly(source);
                }
            }
        }, "");
    }

    @Override
    public void appendContents(InputStream source, int updateFlags, IProgressMonitor monitor)
            throws CoreException {
        content.setContent(content.getContent() + toString(source));
        monitor.done();
    }

    @Override
    public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
        content.setContent(toString(source));
        monitor.done();
    }

    @Override
    public void create(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException {
        content.setContent(toString(source));
        monitor.done();
    }

    @Override
    public String getCharset() throws CoreException {
        return newCharset;
    }

    @Override
    public String getCharset(boolean checkImplicit) throws CoreException {
        return newCharset;
    }

    @Override
    public String getCharsetFor(Reader reader) throws CoreException {
        return newCharset;
    }

    @Override
    public IContentDescription getContentDescription() throws CoreException {
        return new DummyContentDescription();
    }

    @Override
    public InputStream getContents() throws CoreException {
        try {
            // Encodes with the current charset; if that name is unsupported, the platform default
            // encoding is used instead.
            return new ByteArrayInputStream(content.getContent().getBytes(getCharset()));
        } catch (UnsupportedEncodingException ex) {
            return new ByteArrayInputStream(content.getContent().getBytes());
        }
    }

    @Override
    public String getPersistentProperty(QualifiedName key) throws CoreException {
        // Looks the key up in a fresh empty map, so the result is always null.
        return getPersistentProperties().get(key);
    }

    @Override
    public Map<QualifiedName, String> getPersistentProperties() throws CoreException {
        return new HashMap<>();
    }

    @Override
    public InputStream getContents(boolean force) throws CoreException {
        return getContents();
    }

    @Override
    public int getEncoding() throws CoreException {
        return 3;
    }

    @Override
    public IFileState[] getHistory(IProgressMonitor monitor) throws CoreException {
        // not historical place
        return new IFileState[0];
    }

    @Override
    public void setCharset(String newCharset) throws CoreException {
        this.newCharset = newCharset;
    }

    @Override
    public void setCharset(String newCharset, IProgressMonitor monitor) throws CoreException {
        this.newCharset = newCharset;
    }

    @Override
    public void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor)
            throws CoreException {
        // Replaces the whole text. Unlike create and appendContents, the monitor is not touched
        // here, so null is accepted.
        content.setContent(toString(source));
    }

    @Override
    public void setContents(IFileState source, boolean force, boolean keepHistory, IProgressMonitor monitor)
            throws CoreException {
        // The charset is copied first so that the state's contents are decoded with it.
        setCharset(source.getCharset());
        content.setContent(toString(source.getContents()));
    }

    @Override
    public void setContents(InputStream source, int updateFlags, IProgressMonitor monitor) throws CoreException {
        content.setContent(toString(source));
    }

    @Override
    public void setContents(IFileState source, int updateFlags, IProgressMonitor monitor)
            throws CoreException {
        setCharset(source.getCharset());
        content.setContent(toString(source.getContents()));
    }

    @Override
    public void delete(boolean force, IProgressMonitor monitor) throws CoreException {
        // Each delete overload funnels into delete(int, IProgressMonitor), ignoring the flags and
        // the monitor and leaving removal to the handler.
        delete(force, false, null);
    }

    @Override
    public void delete(boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {
        delete(0, null);
    }

    @Override
    public void delete(int updateFlags, IProgressMonitor monitor) throws CoreException {
        // The handler decides what deletion means: the default clears the text, and
        // FileContentHandler removes its file from disk.
        content.delete();
    }

    @Override
    public int getType() {
        return IResource.FILE;
    }

    @Override
    public IPath getLocation() {
        File file = content.getContentFile();
        // A handler with a backing file gives that file's absolute path; otherwise Resource's
        // location for the workspace path is used.
        return file != null ? Path.fromOSString(file.getAbsolutePath()) : super.getLocation();
    }

    /**
     * Description with no charset, content type or properties; getContentDescription builds a new
     * one on each call.
     */
    private class DummyContentDescription implements IContentDescription {

        @Override
        public String getCharset() {
            return null;
        }

        @Override
        public IContentType getContentType() {
            return null;
        }

        @Override
        public Object getProperty(QualifiedName key) {
            return null;
        }

        @Override
        public boolean isRequested(QualifiedName key) {
            return false;
        }

        @Override
        public void setProperty(QualifiedName key, Object value) {
        }

    }

    /**
     * Storage behind an InMemoryFile: setContent receives the complete new text, and
     * getContentFile returns null when nothing is on disk.
     */
    public interface IContentHandler extends IContentReader {

        void setContent(String content);

        File getContentFile();

        /**
         * Clearing the text counts as deletion unless an implementation overrides this.
         */
        default void delete() {
            setContent("");
        }
    }

    /**
     * Mirrors a real file: the text is read once at construction and then served from memory,
     * while each write goes to disk.
     */
    private static class FileContentHandler implements IContentHandler {

        private final File file;
        private String contents;

        public FileContentHandler(File file) throws IOException {
            this.file = file;
            // Reads the whole file eagerly, so a missing or unreadable file makes construction
            // throw IOException.
            this.contents = FileUtils.readFileToString(file);
        }

        @Override
        public void setContent(String content) {
            try {
                // Writes to disk first and updates the cached text only after the write succeeds.
                // A failed write leaves the cache unchanged and surfaces as a RuntimeException.
                FileUtils.write(file, content);
                this.contents = content;
            } catch (IOException exception) {
                throw new RuntimeException(exception);
            }
        }

        @Override
        public void delete() {
            // Removes the file quietly but keeps the cached text, so getContent still returns the
            // old contents.
            FileUtils.deleteQuietly(file);
        }

        @Override
        public String getContent() {
            return contents;
        }

        @Override
        public String toString() {
            return "FileContentHandler [file=" + file + "]";
        }

        @Override
        public File getContentFile() {
            return file;
        }
    }

    public static IFile createInMemoryFile(File file) throws IOException {
        // Backs the in-memory file with the given disk file, names it after that file, and places
        // it in the platform's running workspace.
        return createInMemoryFile(file.getName(), new FileContentHandler(file), ResourcesPlugin.getWorkspace());
    }

    public static IFile createInMemoryFile(String name, IContentHandler content, IProject project) {
        IWorkspace workspace = project.getWorkspace();
        return createInMemoryFile(name, content, workspace);
    }

    public static IFile createInMemoryFile(String name, IContentHandler content, IWorkspace workspace) {
        // The path is the temp directory plus the name; for example, /tmp and a.xml give
        // /tmp/a.xml.
        return new InMemoryFile(Path.fromOSString(FileUtils.getTempDirectoryPath() + "/" + name), workspace, content);
    }
}
