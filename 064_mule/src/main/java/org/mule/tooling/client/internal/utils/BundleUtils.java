package org.mule.tooling.client.internal.utils;

import static java.lang.String.format;

import java.io.File;
import java.net.MalformedURLException;

import org.apache.commons.io.FileUtils;
import org.mule.maven.pom.parser.api.model.BundleDependency;

public class BundleUtils {

    /**
     * Returns the plugin dependency bundle file.
     *
     * @param bundleDependency The bundle dependency where the File should be retrieved from.
     * @return The Mule plugin bundle file
     */
    public static File getBundleDependencyFile(BundleDependency bundleDependency) {
        // Commons IO returns null rather than a File when the URL is not a file URL, so callers
        // may receive null.
        try {
            return FileUtils.toFile(bundleDependency.getBundleUri().toURL());
        } catch (MalformedURLException e) {
            // A malformed URI is rethrown unchecked, naming the dependency.
            throw new RuntimeException(format("Error while getting artifact file for %s", bundleDependency), e);
        }
    }

}
