/*
 * Holds fixed, in-memory file text: the path, content and name identifier are set once in the
 * constructor, and the name identifier is returned as given, even if null. url() returns the same
 * string as path().
 */
package org.mule.tooling.dfl.ui.ls;

import org.mule.weave.v2.editor.VirtualFile;
import org.mule.weave.v2.editor.VirtualFileSystem;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class EclipseSimpleVirtualFile implements VirtualFile {

    private String path;
    private String content;

    private VirtualFileSystem container;
    private NameIdentifier nameIdentifier;

    public EclipseSimpleVirtualFile(String path, String content, VirtualFileSystem container, NameIdentifier nameIdentifier){
        this.path = path;
        this.content = content;
        this.container = container;
        this.nameIdentifier = nameIdentifier;
    }

    @Override
    public VirtualFileSystem fs() {
        return container;
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public String read() {
        return content;
    }

    @Override
    public boolean readOnly() {
        // Paired with write below, which discards its argument but still reports success, so
        // content never changes.
        return true;
    }

    @Override
    public boolean write(String content) {
        return true;
    }

    @Override
    public NameIdentifier getNameIdentifier() {
        return nameIdentifier;
    }

    @Override
    public String url() {
        return path;
    }
}
