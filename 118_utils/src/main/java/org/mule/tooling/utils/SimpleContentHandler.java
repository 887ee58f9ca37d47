/*
 * A content handler with fixed text and no backing file. Writes, including the clear done by the
 * default delete, are ignored, and InMemoryFile.getLocation falls back to the workspace location.
 */
package org.mule.tooling.utils;

import java.io.File;

public class SimpleContentHandler implements InMemoryFile.IContentHandler {

    private final String weaveScript;

    public SimpleContentHandler(String weaveScript) {
        this.weaveScript = weaveScript;
    }

    @Override
    public void setContent(String content) {
    }

    @Override
    public String getContent() {
        return weaveScript;
    }

    @Override
    public File getContentFile() {
        return null;
    }

}
