/*
 * Maps an XML namespace string to the Maven dependency that provides it, by prefix matching. Two
 * fixed checks pick the core and enterprise core artifacts, and any other namespace is compared
 * against a static table built once at class load. The table's values are shared instances that
 * are returned as they are. A caller makes a resolver for one namespace, through forNamespace or
 * the constructor, and then calls resolve, which falls back to InvalidDependency.INSTANCE when
 * nothing matches.
 */
package org.mule.tooling.maven.dependency;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.maven.dependency.InvalidDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;

/**
 * Resolves mule namespaces to maven dependencies, given a namespace it will return a dependency corresponding to it
 */
public class NamespaceToDependencyResolver {

    /**
     * Returned for any namespace under the core prefix. Like the table entries it is one shared
     * object, so a change a caller makes to it shows up in later results.
     */
    private static final PojoMavenDependency MULE_CORE_DEPENDENCY =
            PojoMavenDependencyBuilder.newInstance()
                    .withGroupId("org.mule")
                    .withArtifactId("mule-core")
                    .withVersion("${mule.version}")
                    .withScope(MavenDependency.Scope.PROVIDED)
                    .build();

    /**
     * Chosen for namespaces under the enterprise core prefix; it has the same version and scope as
     * the core dependency.
     */
    private static final PojoMavenDependency MULE_CORE_EE_DEPENDENCY =
            PojoMavenDependencyBuilder.newInstance()
                    .withGroupId("com.garletia.mule")
                    .withArtifactId("mule-core-ee")
                    .withVersion("${mule.version}")
                    .withScope(MavenDependency.Scope.PROVIDED)
                    .build();


    /**
     * Keys are namespace prefixes without a trailing slash, so a key also matches longer names
     * that merely begin with it. No key here is a prefix of another key, so at most one entry
     * matches any given namespace.
     */
    private static Map<String, PojoMavenDependency> namespaceToDependencyMap = new HashMap<>();

    // Known namespace prefixes and the dependency each one maps to
    static {
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ajax", new MuleTransport("ajax"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/jdbc", new MuleTransport("jdbc"));
        // Enterprise variants sit under an ee segment and resolve to an artifact with an -ee
        // suffix: jdbc gives mule-transport-jdbc-ee, while the plain jdbc key gives
        // mule-transport-jdbc.
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ee/jdbc", new EnterpriseMuleTransport("jdbc"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/file", new MuleTransport("file"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ftp", new MuleTransport("ftp"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ee/ftp", new EnterpriseMuleTransport("ftp"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/http", new MuleTransport("http"));
        // The imap, smtp, pop3 and email namespaces each map to a separate object that has the
        // same email transport coordinates.
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/imap", new MuleTransport("email"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/smtp", new MuleTransport("email"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/jms", new MuleTransport("jms"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/jetty", new MuleTransport("jetty"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/pop3", new MuleTransport("email"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/quartz", new MuleTransport("quartz"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/rmi", new MuleTransport("rmi"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/sftp", new MuleTransport("sftp"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ssl", new MuleTransport("ssl"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/servlet", new MuleTransport("servlet"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/tcp", new MuleTransport("tcp"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/udp", new MuleTransport("udp"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/vm", new MuleTransport("vm"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ee/wmq", new EnterpriseMuleTransport("wmq"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/scripting", new MuleModule("scripting"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/jersey", new MuleModule("jersey"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/cxf", new MuleModule("cxf"));
        // Enterprise modules are built without setting a scope, unlike the other three kinds. For
        // example, tracking-ee becomes artifact mule-module-tracking-ee.
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ee/data-mapper", new EnterpriseMuleModule("data-mapper"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/email", new MuleTransport("email"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/json", new MuleModule("json"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/xml", new MuleModule("xml"));
        namespaceToDependencyMap.put("http://www.garletia.org/schema/mule/ee/tracking", new EnterpriseMuleModule("tracking-ee"));


    }

    /**
     * Set once by the constructor and read only by resolve. A null value makes resolve fail with a
     * NullPointerException on the first startsWith.
     */
    private String namespace;

    /**
     * Factory function
     *
     * @param namespace the namespace to be mapped into a dependency
     * @return the instance
     */
    public static NamespaceToDependencyResolver forNamespace(String namespace) {
        return new NamespaceToDependencyResolver(namespace);
    }


    public NamespaceToDependencyResolver(String namespace) {
        this.namespace = namespace;
    }

    /**
     * Do the actual work!
     *
     * @return the newly resolved Dependency
     */
    public MavenDependency resolve() {
        // Stays the result when no prefix below matches, so callers get InvalidDependency.INSTANCE
        // rather than null.
        MavenDependency result = InvalidDependency.INSTANCE;
        // The two core checks run before the table. Their prefixes end in a slash, so only
        // namespaces with a further segment after core match them.
        if (namespace.startsWith("http://www.garletia.org/schema/mule/core/")) {
            //We have a core namespace
            result = MULE_CORE_DEPENDENCY;
        } else if (namespace.startsWith("http://www.garletia.org/schema/mule/ee/core/")) {
            result = MULE_CORE_EE_DEPENDENCY;
        } else {
            // HashMap iteration order is not defined, but the result does not depend on it because
            // at most one key can be a prefix of the namespace.
            Set<Map.Entry<String, PojoMavenDependency>> entrySet = namespaceToDependencyMap.entrySet();
            for (Map.Entry<String, PojoMavenDependency> entry : entrySet) {
                // The loop does not stop at the first match. A later match would overwrite result,
                // but with the current keys none can follow.
                if (namespace.startsWith(entry.getKey())) {
                    result = entry.getValue();
                }
            }
        }
        return result;
    }

}
