/*
 * Expands ${...} placeholders in three passes. The first takes artifactId, groupId and version,
 * plain or with a project. prefix, from the provider. The second takes JVM system properties. The
 * last takes any other name the provider knows, and each such value is itself resolved
 * recursively. A depth counter stops the recursion at MAX_DEPTH.
 */
package org.mule.tooling.maven;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MavenPropertyResolver {

    /**
     * Nesting limit: going past it throws, instead of recursing forever when properties refer to
     * each other.
     */
    private static final int MAX_DEPTH = 128;
    private PropertiesProvider propertiesProvider;

    public MavenPropertyResolver(PropertiesProvider propertiesProvider) {
        this.propertiesProvider = propertiesProvider;
    }

    public String resolveProperties(String string) {
        if (string != null) {
            return doResolve(0, string);
        } else {
            // A null input yields an empty string, not null.
            return "";
        }
    }

    private String doResolve(int depth, String string) {
        if (depth > MAX_DEPTH) {
            throw new RuntimeException("Cannot resolve property " + string + " since it appears to be in a recursive loop");
        }

        // Project keys go first, so ${version} comes from the provider even when a system property
        // of that name exists.
        string = replaceProjectProperties(string);
        string = replaceSystemProperties(string);
        string = resolveUnknownProperties(depth, string);
        return string;
    }

    private String resolveUnknownProperties(int depth, String string) {
        // The matcher scans the string as it stood on entry, while replacements build a new
        // string. Names brought in by an expansion are therefore not rescanned here; the recursive
        // call has already resolved them.
        final Matcher matcher = Pattern.compile("\\$\\{([^\\}]+)\\}").matcher(string);
        while (matcher.find()) {
            final String propertyName = matcher.group(1);
            final Optional<String> property = propertiesProvider.getProperty(propertyName);
            if (property.isPresent()) {
                // Depth grows with every expanded name, siblings included. Three known
                // placeholders recurse with depths 1, 2 and 3. Unknown names stay as written.
                depth++;
                final String replacement = doResolve(depth, property.get());
                // Every occurrence of the placeholder is replaced, and quoteReplacement keeps $
                // and \ in the value literal.
                string = string.replaceAll(property(propertyName), Matcher.quoteReplacement(replacement));
            }
        }

        return string;
    }

    private String replaceSystemProperties(String string) {
        Set<Map.Entry<Object, Object>> properties = System.getProperties().entrySet();
        for (Map.Entry<Object, Object> property : properties) {
            String toReplace;
            if ((toReplace = containsProperty(string, property((String) property.getKey()))) != null) {
                string = string.replaceAll(toReplace, Matcher.quoteReplacement((String) property.getValue()));
            }
        }
        return string;
    }

    private String replaceProjectProperties(String string) {
        String[] keys = { "artifactId", "groupId", "version" };

        for (String key : keys) {
            String toReplace;
            if ((toReplace = containsProjectProperty(string, key)) != null) {
                Optional<String> property = propertiesProvider.getProperty(key);
                if (property.isPresent()) {
                    string = string.replaceAll(toReplace, Matcher.quoteReplacement(property.get()));
                }
            }
        }
        return string;
    }

    private String containsProjectProperty(String string, String key) {
        return containsProperty(string, property(key), property("project." + key));
    }

    private String containsProperty(String string, String... properties) {
        for (String prop : properties) {
            if (string.matches(".*" + prop + ".*")) {
                // The first pattern found wins, so with both ${artifactId} and
                // ${project.artifactId} present, only the plain form is replaced in that pass.
                return prop;
            }

        }
        return null;
    }

    /**
     * Builds the regex for a literal placeholder; "version" gives \$\{version\}.
     */
    private String property(String name) {
        return new StringBuilder().append("\\$\\{").append(name).append("\\}").toString();
    }

    /**
     * Source of property values; an absent value leaves that placeholder unresolved.
     */
    public static interface PropertiesProvider {

        Optional<String> getProperty(String name);
    }

}
