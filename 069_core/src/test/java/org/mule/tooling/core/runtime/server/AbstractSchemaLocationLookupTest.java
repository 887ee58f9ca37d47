/*
 * Resolves schema locations against a fake bundle laid out in a temporary folder. Resolution tries
 * a spring.schemas-style mapping first, then a file-to-namespace index, then a scan for a file of
 * the requested name whose indexed namespace starts the location. Unknown, unmatched or null
 * locations give null. Registered entries answer by namespace, by URI alone and by prefix.
 */
package org.mule.tooling.core.runtime.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.Namespace;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

class AbstractSchemaLocationLookupTest {

    @TempDir
    Path bundleRoot;

    private AbstractSchemaLocationLookup lookup;

    @BeforeEach
    void createBundle() throws IOException {
        // Three schema files sit under the bundle's schemas folder; only the core one is named in
        // spring.schemas, and only the http and db ones in the index.
        Path schemas = Files.createDirectories(bundleRoot.resolve("schemas/mule/http"));
        Files.createDirectories(bundleRoot.resolve("schemas/mule/core"));
        Files.writeString(bundleRoot.resolve("schemas/mule/core/mule.xsd"), "<schema/>");
        Files.writeString(schemas.resolve("mule-http.xsd"), "<schema/>");
        Files.writeString(bundleRoot.resolve("schemas/mule/core/mule-db.xsd"), "<schema/>");
        // Properties syntax: the colon is escaped with a backslash, and the value is a path
        // relative to the schemas folder.
        Files.writeString(bundleRoot.resolve("schemas/spring.schemas"),
                "http\\://www.example.org/schema/mule/core/current/mule.xsd=mule/core/mule.xsd\n");
        // Each line maps a schema file, relative to the schemas folder, to the target namespace it
        // defines.
        Files.writeString(bundleRoot.resolve("schemas/targetNamespace.index"),
                "mule/http/mule-http.xsd=http\\://www.example.org/schema/mule/http\n"
                        + "mule/core/mule-db.xsd=http\\://www.example.org/schema/mule/db\n");
        // The empty braces make an anonymous subclass; all resolution comes from the base class.
        lookup = new AbstractSchemaLocationLookup(folderBundle(bundleRoot.toFile())) {
        };
    }

    @Test
    void resolvesThroughSpringSchemasThenNamespaceIndexThenFileScan() {
        assertEquals(url("schemas/mule/core/mule.xsd"), lookup.getSchemaUrl("config.xml",
                "http://www.example.org/schema/mule/core", "http://www.example.org/schema/mule/core/current/mule.xsd"));
        // The location is not in spring.schemas and names a different file, so this resolves only
        // through the indexed namespace.
        assertEquals(url("schemas/mule/http/mule-http.xsd"), lookup.getSchemaUrl("config.xml",
                "http://www.example.org/schema/mule/http", "http://www.example.org/schema/mule/http/current/other-name.xsd"));
        // the namespace is not indexed: a file of that name whose indexed namespace starts the location
        assertEquals(url("schemas/mule/core/mule-db.xsd"), lookup.getSchemaUrl("config.xml",
                "http://unindexed", "http://www.example.org/schema/mule/db/current/mule-db.xsd"));
    }

    @Test
    void unknownOrMissingLocationsGiveNull() {
        // mule-db.xsd exists, but its indexed namespace does not start this location, so the file
        // scan rejects it.
        assertNull(lookup.getSchemaUrl("config.xml", "http://unindexed", "http://elsewhere.invalid/x/mule-db.xsd"));
        assertNull(lookup.getSchemaUrl("config.xml", "http://unindexed", "http://elsewhere.invalid/none.xsd"));
        assertNull(lookup.getSchemaUrl("config.xml", "http://www.example.org/schema/mule/http", null));
    }

    @Test
    void registeredEntriesAnswerByNamespaceUriAndPrefix() {
        SchemaLocationEntry entry = new SchemaLocationEntry();
        entry.setPrefix("http");
        entry.setNamespace("http://www.example.org/schema/mule/http");
        entry.setSchemaLocation("http://www.example.org/schema/mule/http/current/mule-http.xsd");
        entry.register(lookup);

        assertEquals(entry.getSchemaLocation(),
                lookup.getSchemaLocation(Namespace.get("http", "http://www.example.org/schema/mule/http")));
        assertEquals(entry.getSchemaLocation(), lookup.getSchemaLocationByUri("http://www.example.org/schema/mule/http"));
        assertEquals("http://www.example.org/schema/mule/http", lookup.getNamespaceUriByPrefix("http"));
        assertNull(lookup.getNamespaceUriByPrefix("db"));
        // Same URI under another prefix: lookups by Namespace key on both parts, so there is no
        // match.
        assertNull(lookup.getSchemaLocation(Namespace.get("other", "http://www.example.org/schema/mule/http")));
    }

    /**
     * Builds the same file URL form that the proxy's getEntry answers, so the expected and actual
     * strings compare equal.
     */
    private String url(String relative) {
        try {
            return bundleRoot.resolve(relative).toUri().toURL().toExternalForm();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A bundle laid out as a folder: only the entry lookups the resolver makes are answered. */
    private static Bundle folderBundle(File root) {
        // Only the methods the lookup needs are answered; any other Bundle method returns null.
        return (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getEntry": {
                        // Bundle entry paths start with a slash, which is stripped so they resolve
                        // under the root; a missing file gives null, as a real bundle's getEntry
                        // does.
                        File file = new File(root, ((String) args[0]).replaceFirst("^/", ""));
                        return file.exists() ? file.toURI().toURL() : null;
                    }
                    case "getSymbolicName":
                        return "test.bundle";
                    case "getBundleId":
                        return 1L;
                    case "getState":
                        return Bundle.RESOLVED;
                    // Identity hash and equality keep the proxy usable as a map key or set member.
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return null;
                    }
                });
    }
}
