package org.mule.alsp.extensions.directoryresolver;

import java.util.List;

/**
 * Allow to expose a custom directory resolver to be used by the Language Server Client
 */
public interface IDirectoryResolver {

    boolean exists(String path);

    boolean isDirectory(String path);

    /**
     * Must not return null, because the composite resolver streams over every result.
     */
    List<String> readDir(String path);

}
