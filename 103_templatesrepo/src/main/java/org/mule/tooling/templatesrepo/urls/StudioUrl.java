/*
 * Contract for a Studio URL that reports whether it is valid and runs its action; constants name
 * the host id and the http and https protocols.
 */
package org.mule.tooling.templatesrepo.urls;

import java.util.Arrays;
import java.util.List;

public interface StudioUrl {

    public static final String STUDIO_HOST_ID = "org.mule.tooling.templatesrepo";
    public static final List<String> STUDIO_COMMAND_PROTOCOLS = Arrays.asList(new String[] { "http", "https" });

    boolean isValidStudioUrl();

    void execute();
}
