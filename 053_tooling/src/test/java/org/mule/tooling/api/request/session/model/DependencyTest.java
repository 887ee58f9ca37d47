/*
 * Exercises the Dependency model and pins down its contract. It checks the default state: type is
 * "jar", the exclusion list is empty and every other field is null. It also checks that each
 * string setter stores exactly what it is given, including null and "", how exclusions are added,
 * removed and reset, and how the text optional flag becomes a boolean. It fixes the exact text of
 * toString. A new instance is made before every test, so no test sees another test's changes, and
 * the private createExclusion helper builds the Exclusion objects the exclusion tests use.
 */
package org.mule.tooling.api.request.session.model;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for {@link Dependency}
 */
public class DependencyTest {

    /**
     * Shared coordinates reused across tests; only their equality with what the getters return
     * matters, not their meaning.
     */
    private static final String GROUP_ID = "org.mule.test";
    private static final String ARTIFACT_ID = "test-artifact";
    private static final String VERSION = "1.0.0";
    /**
     * testDifferentTypes compares the default type against this constant, so changing it would
     * break that test while testDefaultConstructor, which uses the literal "jar", still passes.
     */
    private static final String TYPE_JAR = "jar";
    private static final String TYPE_POM = "pom";
    private static final String CLASSIFIER = "sources";
    private static final String SCOPE_COMPILE = "compile";
    private static final String SCOPE_TEST = "test";
    private static final String SYSTEM_PATH = "/path/to/system/jar";
    /**
     * Text forms for the optional field; only "true" is expected to make isOptional return true.
     */
    private static final String OPTIONAL_TRUE = "true";
    private static final String OPTIONAL_FALSE = "false";

    /**
     * Replaced before every test by setUp; tests mutate it freely.
     */
    private Dependency dependency;

    @Before
    public void setUp() {
        // JUnit 4 runs this before each @Test method on a fresh test-class instance, so fields set
        // by one test never reach another.
        dependency = new Dependency();
    }

    /**
     * Tests default constructor and initial state
     */
    @Test
    public void testDefaultConstructor() {
        // A local instance is used here, but it starts in the same state as the field built by
        // setUp.
        Dependency newDependency = new Dependency();
        
        assertThat(newDependency, is(notNullValue()));
        assertThat(newDependency.getGroupId(), is(nullValue()));
        assertThat(newDependency.getArtifactId(), is(nullValue()));
        assertThat(newDependency.getVersion(), is(nullValue()));
        // Type is the only string field expected to start non-null; the default is the plain text
        // "jar".
        assertThat(newDependency.getType(), is(equalTo("jar")));
        assertThat(newDependency.getClassifier(), is(nullValue()));
        assertThat(newDependency.getScope(), is(nullValue()));
        assertThat(newDependency.getSystemPath(), is(nullValue()));
        assertThat(newDependency.getOptional(), is(nullValue()));
        // The list must be non-null even when nothing was ever set, so callers can call size or
        // isEmpty without a null check.
        assertThat(newDependency.getExclusions(), is(notNullValue()));
        assertThat(newDependency.getExclusions().isEmpty(), is(true));
    }

    /**
     * Tests that Dependency implements Serializable
     */
    @Test
    public void testImplementsSerializable() {
        // Only checks that the type implements the interface; no object is actually serialized and
        // read back.
        assertThat(dependency instanceof Serializable, is(true));
    }

    /**
     * Tests getGroupId and setGroupId methods
     */
    @Test
    public void testGetAndSetGroupId() {
        // Act
        dependency.setGroupId(GROUP_ID);
        
        // Assert
        assertThat(dependency.getGroupId(), is(equalTo(GROUP_ID)));
    }

    /**
     * Tests getArtifactId and setArtifactId methods
     */
    @Test
    public void testGetAndSetArtifactId() {
        // Act
        dependency.setArtifactId(ARTIFACT_ID);
        
        // Assert
        assertThat(dependency.getArtifactId(), is(equalTo(ARTIFACT_ID)));
    }

    /**
     * Tests getVersion and setVersion methods
     */
    @Test
    public void testGetAndSetVersion() {
        // Act
        dependency.setVersion(VERSION);
        
        // Assert
        assertThat(dependency.getVersion(), is(equalTo(VERSION)));
    }

    /**
     * Tests getType and setType methods
     */
    @Test
    public void testGetAndSetType() {
        // Act
        dependency.setType(TYPE_POM);
        
        // Assert
        assertThat(dependency.getType(), is(equalTo(TYPE_POM)));
    }

    /**
     * Tests getClassifier and setClassifier methods
     */
    @Test
    public void testGetAndSetClassifier() {
        // Act
        dependency.setClassifier(CLASSIFIER);
        
        // Assert
        assertThat(dependency.getClassifier(), is(equalTo(CLASSIFIER)));
    }

    /**
     * Tests getScope and setScope methods
     */
    @Test
    public void testGetAndSetScope() {
        // Act
        dependency.setScope(SCOPE_COMPILE);
        
        // Assert
        assertThat(dependency.getScope(), is(equalTo(SCOPE_COMPILE)));
    }

    /**
     * Tests getSystemPath and setSystemPath methods
     */
    @Test
    public void testGetAndSetSystemPath() {
        // Act
        dependency.setSystemPath(SYSTEM_PATH);
        
        // Assert
        assertThat(dependency.getSystemPath(), is(equalTo(SYSTEM_PATH)));
    }

    /**
     * Tests getOptional and setOptional methods
     */
    @Test
    public void testGetAndSetOptional() {
        // Act
        dependency.setOptional(OPTIONAL_TRUE);
        
        // Assert
        assertThat(dependency.getOptional(), is(equalTo(OPTIONAL_TRUE)));
    }

    /**
     * Tests all setter methods with null values
     */
    @Test
    public void testSetNullValues() {
        // Arrange
        dependency.setGroupId(GROUP_ID);
        // Every field is first given a non-null value, so a null read afterwards proves the setter
        // cleared it rather than the field never having been set.
        dependency.setArtifactId(ARTIFACT_ID);
        dependency.setVersion(VERSION);
        dependency.setType(TYPE_POM);
        dependency.setClassifier(CLASSIFIER);
        dependency.setScope(SCOPE_COMPILE);
        dependency.setSystemPath(SYSTEM_PATH);
        dependency.setOptional(OPTIONAL_TRUE);
        
        // Act
        dependency.setGroupId(null);
        dependency.setArtifactId(null);
        dependency.setVersion(null);
        dependency.setType(null);
        dependency.setClassifier(null);
        dependency.setScope(null);
        dependency.setSystemPath(null);
        dependency.setOptional(null);
        
        // Assert
        assertThat(dependency.getGroupId(), is(nullValue()));
        assertThat(dependency.getArtifactId(), is(nullValue()));
        assertThat(dependency.getVersion(), is(nullValue()));
        // Type is included, so setting it to null must really give null, not a fall back to the
        // "jar" default.
        assertThat(dependency.getType(), is(nullValue()));
        assertThat(dependency.getClassifier(), is(nullValue()));
        assertThat(dependency.getScope(), is(nullValue()));
        assertThat(dependency.getSystemPath(), is(nullValue()));
        assertThat(dependency.getOptional(), is(nullValue()));
    }

    /**
     * Tests getExclusions lazy initialization
     */
    @Test
    public void testGetExclusionsLazyInitialization() {
        // Act
        List<Exclusion> exclusions = dependency.getExclusions();
        
        // Assert
        assertThat(exclusions, is(notNullValue()));
        // An empty result here shows the getter builds the list on demand instead of returning
        // null.
        assertThat(exclusions.isEmpty(), is(true));
        // Pins the concrete class: the returned list must be an ArrayList, not some other List
        // implementation.
        assertThat(exclusions instanceof ArrayList, is(true));
    }

    /**
     * Tests that getExclusions returns equal lists on multiple calls
     */
    @Test
    public void testGetExclusionsMultipleCalls() {
        // Act
        List<Exclusion> exclusions1 = dependency.getExclusions();
        // equalTo compares lists through List.equals, by contents, so this passes for any two
        // empty lists; it does not require both calls to return the same instance.
        List<Exclusion> exclusions2 = dependency.getExclusions();
        
        // Assert
        assertThat(exclusions1, is(equalTo(exclusions2)));
    }

    /**
     * Tests setExclusions with a list of exclusions
     */
    @Test
    public void testSetExclusions() {
        // Arrange
        Exclusion exclusion1 = createExclusion("org.excluded", "artifact1");
        Exclusion exclusion2 = createExclusion("org.excluded", "artifact2");
        // Arrays.asList gives a fixed-size list; the assertions below compare by contents only, so
        // they say nothing about whether the stored list is this object or a copy.
        List<Exclusion> exclusions = Arrays.asList(exclusion1, exclusion2);
        
        // Act
        dependency.setExclusions(exclusions);
        
        // Assert
        assertThat(dependency.getExclusions(), is(equalTo(exclusions)));
        // Two exclusions in, two out: the setter neither drops nor duplicates entries.
        assertThat(dependency.getExclusions().size(), is(equalTo(2)));
    }

    /**
     * Tests setExclusions with null list
     */
    @Test
    public void testSetExclusionsNull() {
        // Arrange
        dependency.setExclusions(Arrays.asList(createExclusion("test", "test")));
        
        // Act
        dependency.setExclusions(null);
        
        // Assert
        assertThat(dependency.getExclusions(), is(notNullValue()));
        // Passing null does not leave a null behind: after a non-empty list is replaced with null,
        // the getter still returns a non-null, empty list.
        assertThat(dependency.getExclusions().isEmpty(), is(true));
    }

    /**
     * Tests addExclusion method
     */
    @Test
    public void testAddExclusion() {
        // Arrange
        Exclusion exclusion = createExclusion("org.excluded", "excluded-artifact");
        
        // Act
        dependency.addExclusion(exclusion);
        
        // Assert
        assertThat(dependency.getExclusions().size(), is(equalTo(1)));
        // contains uses Exclusion.equals, and the same instance is checked, so this holds whether
        // or not Exclusion overrides equals.
        assertThat(dependency.getExclusions().contains(exclusion), is(true));
    }

    /**
     * Tests addExclusion with multiple exclusions
     */
    @Test
    public void testAddMultipleExclusions() {
        // Arrange
        Exclusion exclusion1 = createExclusion("org.excluded", "artifact1");
        Exclusion exclusion2 = createExclusion("org.excluded", "artifact2");
        
        // Act
        dependency.addExclusion(exclusion1);
        // Both adds go to the same list, so the count grows from 0 to 2; the assertions check
        // membership only, not order.
        dependency.addExclusion(exclusion2);
        
        // Assert
        assertThat(dependency.getExclusions().size(), is(equalTo(2)));
        assertThat(dependency.getExclusions().contains(exclusion1), is(true));
        assertThat(dependency.getExclusions().contains(exclusion2), is(true));
    }

    /**
     * Tests removeExclusion method
     */
    @Test
    public void testRemoveExclusion() {
        // Arrange
        Exclusion exclusion1 = createExclusion("org.excluded", "artifact1");
        // The two exclusions share a groupId and differ only in artifactId, so removal must tell
        // them apart.
        Exclusion exclusion2 = createExclusion("org.excluded", "artifact2");
        dependency.addExclusion(exclusion1);
        // Both are added through addExclusion, which builds the list on first use, before one is
        // removed.
        dependency.addExclusion(exclusion2);
        
        // Act
        dependency.removeExclusion(exclusion1);
        
        // Assert
        assertThat(dependency.getExclusions().size(), is(equalTo(1)));
        // Size drops from 2 to 1 and only the removed instance is gone; exclusion2 must survive.
        assertThat(dependency.getExclusions().contains(exclusion1), is(false));
        assertThat(dependency.getExclusions().contains(exclusion2), is(true));
    }

    /**
     * Tests removeExclusion with non-existent exclusion
     */
    @Test
    public void testRemoveNonExistentExclusion() {
        // Arrange
        Exclusion exclusion1 = createExclusion("org.excluded", "artifact1");
        // Never added, and it differs from exclusion1 only by artifactId, so removing it is
        // expected to be a no-op that leaves exclusion1 in place.
        Exclusion exclusion2 = createExclusion("org.excluded", "artifact2");
        dependency.addExclusion(exclusion1);
        
        // Act
        dependency.removeExclusion(exclusion2);
        
        // Assert
        assertThat(dependency.getExclusions().size(), is(equalTo(1)));
        // The list keeps its single entry and no exception is expected for removing an absent
        // element.
        assertThat(dependency.getExclusions().contains(exclusion1), is(true));
    }

    /**
     * Tests removeExclusion from empty list
     */
    @Test
    public void testRemoveExclusionFromEmptyList() {
        // Arrange
        Exclusion exclusion = createExclusion("org.excluded", "artifact1");
        
        // Act
        dependency.removeExclusion(exclusion);
        
        // Assert
        assertThat(dependency.getExclusions().isEmpty(), is(true));
    }

    /**
     * Tests isOptional with null value
     */
    @Test
    public void testIsOptionalWithNullValue() {
        // Arrange - dependency.optional is null by default
        assertThat(dependency.getOptional(), is(nullValue()));
        
        // Act
        boolean result = dependency.isOptional();
        
        // Assert
        assertThat(result, is(false));
    }

    /**
     * Tests isOptional with "true" value
     */
    @Test
    public void testIsOptionalWithTrueString() {
        // Arrange
        dependency.setOptional(OPTIONAL_TRUE);
        
        // Act
        boolean result = dependency.isOptional();
        
        // Assert
        assertThat(result, is(true));
    }

    /**
     * Tests isOptional with "false" value
     */
    @Test
    public void testIsOptionalWithFalseString() {
        // Arrange
        dependency.setOptional(OPTIONAL_FALSE);
        
        // Act
        boolean result = dependency.isOptional();
        
        // Assert
        assertThat(result, is(false));
    }

    /**
     * Tests isOptional with invalid value
     */
    @Test
    public void testIsOptionalWithInvalidString() {
        // Arrange
        dependency.setOptional("invalid");
        
        // Act
        boolean result = dependency.isOptional();
        
        // Assert
        assertThat(result, is(false));
    }

    /**
     * Tests isOptional with empty string
     */
    @Test
    public void testIsOptionalWithEmptyString() {
        // Arrange
        dependency.setOptional("");
        
        // Act
        boolean result = dependency.isOptional();
        
        // Assert
        assertThat(result, is(false));
    }

    /**
     * Tests setOptional with boolean true value
     */
    @Test
    public void testSetOptionalBoolean() {
        // Act
        dependency.setOptional(true);
        
        // Assert
        assertThat(dependency.getOptional(), is(equalTo("true")));
        // The boolean overload stores the text "true", so getOptional and isOptional agree.
        // Together with the string tests above, null, "false", "invalid" and "" give false and
        // "true" gives true, which matches how Boolean.parseBoolean treats those inputs.
        assertThat(dependency.isOptional(), is(true));
    }

    /**
     * Tests setOptional with boolean false value
     */
    @Test
    public void testSetOptionalBooleanFalse() {
        // Act
        dependency.setOptional(false);
        
        // Assert
        assertThat(dependency.getOptional(), is(equalTo("false")));
        // false is stored as the text "false", not as null, so getOptional is non-null after this
        // call.
        assertThat(dependency.isOptional(), is(false));
    }

    /**
     * Tests setOptional with boolean overwrites previous value
     */
    @Test
    public void testSetOptionalBooleanOverride() {
        // Arrange
        dependency.setOptional("invalid");
        
        // Act
        dependency.setOptional(true);
        
        // Assert
        assertThat(dependency.getOptional(), is(equalTo("true")));
        // The boolean overload fully replaces an earlier unparseable string: "invalid" becomes
        // "true", and isOptional flips from false to true.
        assertThat(dependency.isOptional(), is(true));
    }

    /**
     * Tests toString with all values set
     */
    @Test
    public void testToStringWithAllValues() {
        // Arrange
        dependency.setGroupId(GROUP_ID);
        dependency.setArtifactId(ARTIFACT_ID);
        dependency.setVersion(VERSION);
        dependency.setType(TYPE_JAR);
        
        // Act
        String result = dependency.toString();
        
        // Assert
        assertThat(result, is(notNullValue()));
        // containsString checks pieces only; testToStringFormat below fixes the exact layout.
        assertThat(result, containsString("Dependency {"));
        assertThat(result, containsString("groupId=" + GROUP_ID));
        assertThat(result, containsString("artifactId=" + ARTIFACT_ID));
        assertThat(result, containsString("version=" + VERSION));
        // TYPE_JAR is also the default, so this line would pass even if setType were ignored; the
        // other fields carry the check.
        assertThat(result, containsString("type=" + TYPE_JAR));
        assertThat(result, containsString("}"));
    }

    /**
     * Tests toString with null values
     */
    @Test
    public void testToStringWithNullValues() {
        // Arrange
        dependency.setType(null); // Override default value
        
        // Act
        String result = dependency.toString();
        
        // Assert
        assertThat(result, is(notNullValue()));
        assertThat(result, containsString("Dependency {"));
        // Null fields are expected to print as the word null, as Java string concatenation does,
        // not to be skipped or throw.
        assertThat(result, containsString("groupId=null"));
        assertThat(result, containsString("artifactId=null"));
        assertThat(result, containsString("version=null"));
        // Type was explicitly set to null above, so the default "jar" must not be printed in its
        // place.
        assertThat(result, containsString("type=null"));
        assertThat(result, containsString("}"));
    }

    /**
     * Tests toString with partial values
     */
    @Test
    public void testToStringWithPartialValues() {
        // Arrange
        dependency.setGroupId(GROUP_ID);
        dependency.setArtifactId(ARTIFACT_ID);
        // version remains null, type uses default "jar"
        
        // Act
        String result = dependency.toString();
        
        // Assert
        assertThat(result, is(notNullValue()));
        // Only groupId and artifactId were set; version keeps its null start and type its "jar"
        // default.
        assertThat(result, containsString("groupId=" + GROUP_ID));
        assertThat(result, containsString("artifactId=" + ARTIFACT_ID));
        assertThat(result, containsString("version=null"));
        // The default type shows up in the text without setType ever being called.
        assertThat(result, containsString("type=jar"));
    }

    /**
     * Tests toString format
     */
    @Test
    public void testToStringFormat() {
        // Arrange
        dependency.setGroupId("com.example");
        dependency.setArtifactId("example-lib");
        dependency.setVersion("2.0.0");
        dependency.setType("war");
        
        // Act
        String result = dependency.toString();
        
        // Assert
        String expected = "Dependency {groupId=com.example, artifactId=example-lib, version=2.0.0, type=war}";
        // Exact match: the four fields appear in the order groupId, artifactId, version, type,
        // joined by ", " inside "Dependency {" and "}". Classifier, scope, systemPath and optional
        // are null here and have no entries in the expected text, and neither do the exclusions.
        assertThat(result, is(equalTo(expected)));
    }

    /**
     * Tests complete dependency workflow with all fields
     */
    @Test
    public void testCompleteWorkflow() {
        // Arrange
        dependency.setGroupId(GROUP_ID);
        // Sets every field through its setter, then reads them all back, so fields that interfere
        // with one another would show up here.
        dependency.setArtifactId(ARTIFACT_ID);
        dependency.setVersion(VERSION);
        dependency.setType(TYPE_JAR);
        dependency.setClassifier(CLASSIFIER);
        dependency.setScope(SCOPE_COMPILE);
        dependency.setSystemPath(SYSTEM_PATH);
        // The boolean overload is used here, so the later getOptional check expects the text
        // "true".
        dependency.setOptional(true);
        
        Exclusion exclusion1 = createExclusion("org.excluded", "artifact1");
        Exclusion exclusion2 = createExclusion("org.excluded", "artifact2");
        // Exclusions are added after the scalar fields; the list and the string fields are
        // independent, so this order should not matter to the assertions.
        dependency.addExclusion(exclusion1);
        dependency.addExclusion(exclusion2);
        
        // Act & Assert
        assertThat(dependency.getGroupId(), is(equalTo(GROUP_ID)));
        assertThat(dependency.getArtifactId(), is(equalTo(ARTIFACT_ID)));
        assertThat(dependency.getVersion(), is(equalTo(VERSION)));
        assertThat(dependency.getType(), is(equalTo(TYPE_JAR)));
        assertThat(dependency.getClassifier(), is(equalTo(CLASSIFIER)));
        assertThat(dependency.getScope(), is(equalTo(SCOPE_COMPILE)));
        assertThat(dependency.getSystemPath(), is(equalTo(SYSTEM_PATH)));
        assertThat(dependency.getOptional(), is(equalTo("true")));
        assertThat(dependency.isOptional(), is(true));
        // Two adds on a fresh instance give exactly two entries; any earlier list would have
        // leaked in only if setUp were not run.
        assertThat(dependency.getExclusions().size(), is(equalTo(2)));
        assertThat(dependency.getExclusions().contains(exclusion1), is(true));
        assertThat(dependency.getExclusions().contains(exclusion2), is(true));
        
        String toStringResult = dependency.toString();
        // These toString checks use containsString only. Classifier, scope and systemPath are not
        // checked because the exact-format test shows toString prints only the four coordinates.
        assertThat(toStringResult, containsString(GROUP_ID));
        assertThat(toStringResult, containsString(ARTIFACT_ID));
        assertThat(toStringResult, containsString(VERSION));
        assertThat(toStringResult, containsString(TYPE_JAR));
    }

    /**
     * Tests different scope values
     */
    @Test
    public void testDifferentScopes() {
        // Test compile scope
        dependency.setScope(SCOPE_COMPILE);
        // Each setScope replaces the previous value; nothing keeps earlier scopes.
        assertThat(dependency.getScope(), is(equalTo(SCOPE_COMPILE)));
        
        // Test test scope
        dependency.setScope(SCOPE_TEST);
        assertThat(dependency.getScope(), is(equalTo(SCOPE_TEST)));
        
        // Test provided scope
        dependency.setScope("provided");
        // "provided" is not among the constants, yet it is stored verbatim: the setter does not
        // check scopes against a fixed set.
        assertThat(dependency.getScope(), is(equalTo("provided")));
    }

    /**
     * Tests different type values
     */
    @Test
    public void testDifferentTypes() {
        // Test jar type (default)
        assertThat(dependency.getType(), is(equalTo(TYPE_JAR)));
        
        // Test pom type
        dependency.setType(TYPE_POM);
        // Overriding the default "jar" with "pom" is a plain replacement.
        assertThat(dependency.getType(), is(equalTo(TYPE_POM)));
        
        // Test war type
        dependency.setType("war");
        assertThat(dependency.getType(), is(equalTo("war")));
        
        // Test bundle type
        dependency.setType("bundle");
        // Any text is accepted as a type, including values the tests never name as constants, such
        // as "bundle".
        assertThat(dependency.getType(), is(equalTo("bundle")));
    }

    /**
     * Tests edge case with empty string values
     */
    @Test
    public void testEmptyStringValues() {
        // Act
        dependency.setGroupId("");
        // Empty strings are expected to be stored as given, not turned into null or defaults.
        dependency.setArtifactId("");
        dependency.setVersion("");
        dependency.setType("");
        dependency.setClassifier("");
        dependency.setScope("");
        dependency.setSystemPath("");
        dependency.setOptional("");
        
        // Assert
        assertThat(dependency.getGroupId(), is(equalTo("")));
        assertThat(dependency.getArtifactId(), is(equalTo("")));
        assertThat(dependency.getVersion(), is(equalTo("")));
        // An empty type stays empty; it does not revert to the "jar" default.
        assertThat(dependency.getType(), is(equalTo("")));
        assertThat(dependency.getClassifier(), is(equalTo("")));
        assertThat(dependency.getScope(), is(equalTo("")));
        assertThat(dependency.getSystemPath(), is(equalTo("")));
        // getOptional returns the raw text even when it cannot be read as a boolean; only
        // isOptional interprets it.
        assertThat(dependency.getOptional(), is(equalTo("")));
        
        // isOptional should return false for empty string
        assertThat(dependency.isOptional(), is(false));
    }

    /**
     * Creates an exclusion with specified groupId and artifactId for testing
     */
    private Exclusion createExclusion(String groupId, String artifactId) {
        // Each call makes a new instance with just groupId and artifactId set, so two calls always
        // give distinct objects, even with identical arguments.
        Exclusion exclusion = new Exclusion();
        exclusion.setGroupId(groupId);
        exclusion.setArtifactId(artifactId);
        return exclusion;
    }
}
