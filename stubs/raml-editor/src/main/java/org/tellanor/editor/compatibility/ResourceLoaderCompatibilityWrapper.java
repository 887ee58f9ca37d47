// Stand-in for outside code: a source of the files a RAML document and its includes are read from.
package org.tellanor.editor.compatibility;

import java.io.InputStream;

public interface ResourceLoaderCompatibilityWrapper {

    /**
     * The content at the location, or null when this loader can't reach it.
     */
    InputStream fetchResource(String resourceLocation);
}
