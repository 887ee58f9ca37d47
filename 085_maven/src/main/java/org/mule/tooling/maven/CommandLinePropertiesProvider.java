/*
 * Serves the properties given on a Maven command line to MavenPropertyResolver: the constructor
 * copies them once into a map, and lookups read only that map.
 */
package org.mule.tooling.maven;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.cmdline.MavenProperty;

public class CommandLinePropertiesProvider implements MavenPropertyResolver.PropertiesProvider {

    private Map<String, String> propertiesMap;

    public CommandLinePropertiesProvider(MavenCommandLine commandLine) {
        List<MavenProperty> properties = commandLine.getProperties();
        propertiesMap = new HashMap<String, String>(properties.size());
        for (MavenProperty mavenProperty : properties) {
            // A key given more than once keeps its last value, because put overwrites the earlier
            // entry.
            propertiesMap.put(mavenProperty.getKey(), mavenProperty.getValue());
        }
    }

    @Override
    public Optional<String> getProperty(String key) {
        // A key that is missing, or that maps to null, yields an absent Optional.
        return Optional.fromNullable(propertiesMap.get(key));
    }

}
