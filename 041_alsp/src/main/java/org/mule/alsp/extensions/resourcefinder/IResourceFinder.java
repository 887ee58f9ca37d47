package org.mule.alsp.extensions.resourcefinder;

import java.io.IOException;

/**
 * Finds the text of resources the workspace does not hold (contributed through extension point
 * 'org.mule.alsp.resourceFinder').
 */
public interface IResourceFinder {

    boolean accepts(String resource);

    String find(String resource) throws IOException;

}
