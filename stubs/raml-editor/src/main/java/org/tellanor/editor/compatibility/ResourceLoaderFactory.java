// Stand-in for outside code: makes the resource loader that one parse reads through.
package org.tellanor.editor.compatibility;

public interface ResourceLoaderFactory {

    ResourceLoaderCompatibilityWrapper createResourceLoader();
}
