/*
 * Checks the private toMuleDependencies conversion by calling it through reflection on a handler
 * built with its no-argument constructor. Before each test, setUp looks up that method and makes
 * it accessible, so every test reuses the same handle. The tests cover three inputs: a fully
 * populated dependency with one exclusion, an empty input list, and a dependency whose exclusions
 * are null. Each converted Mule dependency is checked field by field against the values that were
 * set.
 */
package org.mule.tooling.internal.handler.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.module.tooling.api.ArtifactAgnosticServiceBuilder;
import org.mule.tooling.api.request.session.model.Dependency;
import org.mule.tooling.api.request.session.model.Exclusion;

public class DeclarationSessionsAgentHandlerTestCase {

    private DeclarationSessionsAgentHandler handler;
    private Method toMuleDependenciesMethod;

    @Before
    public void setUp() throws NoSuchMethodException {
        // toMuleDependencies doesn't touch injected services, so a plain instance is enough
        handler = new DeclarationSessionsAgentHandler();

        // getDeclaredMethod matches the exact parameter type List.class. If the private method's
        // signature changes, every test fails here with NoSuchMethodException before any assertion
        // runs.
        toMuleDependenciesMethod = DeclarationSessionsAgentHandler.class.getDeclaredMethod("toMuleDependencies", List.class);
        // The method is private, so invoke would throw IllegalAccessException without this call.
        toMuleDependenciesMethod.setAccessible(true);
    }

    @Test
    public void testToMuleDependencies_Success() throws Exception {
        // Setup a toolingDependency
        Dependency toolingDep = new Dependency();
        toolingDep.setArtifactId("artifact-1");
        toolingDep.setClassifier("classifier-1");
        toolingDep.setGroupId("group-1");
        // Optional is passed here as a boolean, while the converted dependency exposes it as a
        // String. The assertion below therefore only requires that string to parse to true.
        toolingDep.setOptional(true);
        toolingDep.setScope("compile");
        toolingDep.setSystemPath("/path/to/artifact");
        toolingDep.setType("jar");
        toolingDep.setVersion("1.0.0");

        // Add exclusions to toolingDependency
        Exclusion toolingExcl = new Exclusion();
        toolingExcl.setArtifactId("excluded-artifact");
        toolingExcl.setGroupId("excluded-group");
        toolingDep.setExclusions(Collections.singletonList(toolingExcl));

        // Method.invoke returns Object, hence the unchecked cast. Any exception thrown inside
        // toMuleDependencies reaches the test wrapped in InvocationTargetException.
        List<ArtifactAgnosticServiceBuilder.Dependency> convertedDeps =
            (List<ArtifactAgnosticServiceBuilder.Dependency>) toMuleDependenciesMethod.invoke(handler, Collections.singletonList(toolingDep));

        assertEquals(1, convertedDeps.size());
        ArtifactAgnosticServiceBuilder.Dependency convertedDep = convertedDeps.get(0);

        assertEquals("artifact-1", convertedDep.getArtifactId());
        assertEquals("classifier-1", convertedDep.getClassifier());
        assertEquals("group-1", convertedDep.getGroupId());
        assertEquals("compile", convertedDep.getScope());
        assertEquals("/path/to/artifact", convertedDep.getSystemPath());
        assertEquals("jar", convertedDep.getType());
        assertEquals("1.0.0", convertedDep.getVersion());
        assertTrue(Boolean.parseBoolean(convertedDep.getOptional())); // Optional is a String in Mule Dep

        // Check exclusions
        assertEquals(1, convertedDep.getExclusions().size());
        ArtifactAgnosticServiceBuilder.Exclusion convertedExcl = convertedDep.getExclusions().get(0);
        assertEquals("excluded-artifact", convertedExcl.getArtifactId());
        assertEquals("excluded-group", convertedExcl.getGroupId());
    }

    @Test
    public void testToMuleDependencies_EmptyList() throws Exception {
        // An empty input must give back a non-null empty list. A null result would fail with a
        // NullPointerException on isEmpty rather than with an assertion message.
        List<ArtifactAgnosticServiceBuilder.Dependency> convertedDeps =
            (List<ArtifactAgnosticServiceBuilder.Dependency>) toMuleDependenciesMethod.invoke(handler, Collections.emptyList());
        assertTrue(convertedDeps.isEmpty());
    }

    @Test
    public void testToMuleDependencies_NullExclusions() throws Exception {
        Dependency toolingDep = new Dependency();
        toolingDep.setArtifactId("artifact-2");
        toolingDep.setGroupId("group-2");
        toolingDep.setVersion("2.0.0");
        // Null exclusions must be turned into an empty, non-null list, as the last two assertions
        // require. The fields left unset here, such as classifier, scope and type, are not
        // checked.
        toolingDep.setExclusions(null); // Test null exclusions

        List<ArtifactAgnosticServiceBuilder.Dependency> convertedDeps =
            (List<ArtifactAgnosticServiceBuilder.Dependency>) toMuleDependenciesMethod.invoke(handler, Collections.singletonList(toolingDep));

        assertEquals(1, convertedDeps.size());
        ArtifactAgnosticServiceBuilder.Dependency convertedDep = convertedDeps.get(0);

        assertEquals("artifact-2", convertedDep.getArtifactId());
        assertEquals("group-2", convertedDep.getGroupId());
        assertEquals("2.0.0", convertedDep.getVersion());
        assertNotNull(convertedDep.getExclusions());
        assertTrue(convertedDep.getExclusions().isEmpty());
    }
}
