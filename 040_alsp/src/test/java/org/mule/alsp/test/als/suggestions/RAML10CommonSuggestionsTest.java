/*
 * Checks the suggestion lists returned for RAML 1.0 fixtures covering bodies, enum values,
 * examples, includes, master references, resource type and trait references, and type references.
 * One shared TestApi is built before the first test and closed after the last, and every test goes
 * through the private helper, which turns a fixture path into a resolved URI and hands the
 * expected proposals to TestApi.suggestionsTest. The class runs under PerformanceRunner, so test00
 * also carries timing expectations read from its annotations.
 */
package org.mule.alsp.test.als.suggestions;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.performance.PerformanceRunner;
import org.mule.alsp.testapi.performance.TimingTest;
import org.mule.alsp.testapi.performance.TimingTestValue;
import org.mule.alsp.testapi.performance.UsePerformanceRunnerConfiguration;

/**
 * PerformanceRunner executes this class with the thread count taken from the configuration
 * annotation below, here a single thread.
 */
@RunWith(PerformanceRunner.class)
@UsePerformanceRunnerConfiguration(threads = 1)
public class RAML10CommonSuggestionsTest
{
    /**
     * Static, so all tests share one TestApi; it stays null until startup runs and is assigned
     * only there.
     */
    protected static TestApi api = null;

    /**
     * Runs once before any test; the checked exceptions declared here reach the runner and would
     * fail the whole class instead of a single test.
     */
    @BeforeClass
    public static void startup() throws URISyntaxException, IOException, InterruptedException
    {
        api = new TestApi();
    }

    @AfterClass
    public static void cleanup()
    {
        // Runs once after all tests and releases the shared TestApi; it needs startup to have
        // assigned api first.
        api.close();
    }

    /**
     * The fixture path is relative to suggestions/raml10/, so "body/test001.raml" resolves to
     * suggestions/raml10/body/test001.raml; the varargs become the expected list, and a call with
     * no proposals passes an empty list.
     */
    private static void test(String uri, String... proposals)
    {
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/raml10/" + uri), null, Arrays.asList(proposals), null, false);
    }

    /**
     * Two timing entries: the first pairs a value of 266 with count 10 and avgTime 110, the second
     * pairs a value of 100 with the PARSE telemetry event.
     */
    @Test
    @TimingTestValue( {
            @TimingTest(value = 266L, count = 10, avgTime = 110F),
            @TimingTest(value = 100L, telemetryEvent = TelemetryType.PARSE) })
    public void test00()
    {
        // Each expected proposal carries its trailing text, here a newline plus eight spaces for
        // block keys and "- " for enum, so the strings must match the indentation the fixture
        // calls for.
        test("body/test001.raml", "application/json:\n        ", "application/xml:\n        ", "xml:\n        ", "enum:\n        - ", "example:\n        ",
                "examples:\n        ", "default: ", "displayName: ", "description: ", "facets:\n        ", "type: ", "properties:\n        ", "items:\n        ");
    }

    @Ignore("Bug on ALS 3.2.4. It's already fixed on 3.2.5 - Still present in 4.1.1-1")
    @Test
    public void test01()
    {
        test("body/test002.raml", "application/json:\n        ");
    }

    @Test
    public void test02()
    {
        // Nearly the same keys as test00 in a different order, but block keys end with twelve
        // spaces instead of eight, matching a deeper nesting in this fixture.
        test("body/test003.raml", "xml:\n            ", "example:\n            ", "examples:\n            ", "enum:\n            - ", "default: ", "displayName: ",
                "description: ", "facets:\n            ", "type: ", "properties:\n            ", "items:\n            ", "application/json:\n            ", "application/xml:\n            ");
    }

    @Test
    public void test03()
    {
        test("body/test004.raml", "application/json:\n            ");
    }

    @Test
    public void test04()
    {
        // Besides the built-in type names, the list expects A and B, so this list and the
        // fixture's declared types must change together.
        test("body/test005.raml", "boolean", "integer", "datetime", "date-only", "datetime-only", "file", "any", "number", "string", "time-only", "nil", "array", "object", "A", "B");
    }

    @Test
    public void test05()
    {
        // The expected values include "x-" next to the named security scheme kinds.
        test("enums/test001.raml", "OAuth 1.0", "OAuth 2.0", "Basic Authentication", "Digest Authentication", "Pass Through", "x-");
    }

    @Test
    public void test06()
    {
        // Expects the eight numeric format names as bare values with no trailing text.
        test("enums/test002.raml", "int32", "int64", "int", "long", "float", "double", "int16", "int8");
    }

    @Test
    public void test07()
    {
        // Proposals here end with ": ", unlike the bare names expected from the ignored test08.
        test("examples/test01.raml", "valueSeven: ", "valueEight: ");
    }

    @Ignore("No previous reason - Still present in 4.1.1-1")
    @Test
    public void test08()
    {
        test("examples/test02.raml", "valueSeven", "valueEight");
    }

    @Test
    public void test09()
    {
        test("includeTag/test001.raml", "!include ");
    }

    @Test
    public void test15()
    {
        // A directory entry is expected with its trailing slash, "fragments/".
        test("includes/testGroup01/test04.raml", "fragments/");
    }

    @Test
    public void test16()
    {
        // Within testGroup02 the first fixture expects three file names, including a sibling
        // fixture, while test17 expects only testFragment.raml.
        test("includes/testGroup02/test01.raml", "test02.raml", "testFragment.raml", "testFragment2.raml");
    }

    @Test
    public void test17()
    {
        test("includes/testGroup02/test02.raml", "testFragment.raml");
    }

    @Test
    public void test18()
    {
        // Paths here keep the masters/ prefix; test20 narrows the same group to one file and
        // test21 to the directory alone.
        test("masterRef/testGroup01/test01.raml", "masters/testMaster.raml", "masters/testMaster2.raml");
    }

    @Test
    public void test20()
    {
        test("masterRef/testGroup01/test03.raml", "masters/testMaster.raml");
    }

    @Test
    public void test21()
    {
        test("masterRef/testGroup01/test04.raml", "masters/");
    }

    @Test
    public void test22()
    {
        // In testGroup02 the names are bare file names with no directory prefix, as in test16.
        test("masterRef/testGroup02/test01.raml", "test02.raml", "testMaster.raml", "testMaster2.raml");
    }

    @Test
    public void test23()
    {
        test("masterRef/testGroup02/test02.raml", "testMaster.raml");
    }

    @Test
    public void test26()
    {
        // Each proposal spans three lines with the $1 and $2 markers in the expected text, so both
        // parameter lines and their six-space indent must match exactly.
        test("resourceTypeReferences/test003.raml", "resourceType1:\n      param1: $1\n      param2: $2",
                "resourceType2:\n      param1: $1\n      param2: $2");
    }

    @Test
    public void test27()
    {
        // The same two resource type names as test26 but with no parameter block.
        test("resourceTypeReferences/test006.raml", "resourceType1", "resourceType2");
    }

    @Ignore("Unignore when ALS-1857 is implemented")
    @Test
    public void test28()
    {
        test("resourceTypeReferences/test007.raml", "\n    resourceType1:\n      param1: $1\n      param2: $2", "resourceType2");
    }

    @Test
    public void test29()
    {
        // test29, test30 and test32 expect both trait names, while test31 expects only trait2.
        test("traitReferences/test001.raml", "trait1", "trait2");
    }

    @Test
    public void test30()
    {
        test("traitReferences/test002.raml", "trait1", "trait2");
    }

    @Test
    public void test31()
    {
        test("traitReferences/test003.raml", "trait2");
    }

    @Test
    public void test32()
    {
        test("traitReferences/test004.raml", "trait1", "trait2");
    }

    @Test
    public void test41()
    {
        // Unlike test43 to test46, this fixture's expectations leave out stype1, keeping stype2,
        // stype3 and the built-in string.
        test("typeReferences/test001.raml", "stype2", "stype3", "string");
    }

    @Ignore("Bug W-13015775")
    @Test
    public void test42()
    {
        test("typeReferences/test002.raml", "stype2", "stype3", "string");
    }

    @Test
    public void test43()
    {
        test("typeReferences/test003.raml", "stype1", "stype2", "stype3", "string");
    }

    @Test
    public void test44()
    {
        test("typeReferences/test004.raml", "stype1", "stype2", "stype3", "string");
    }

    @Test
    public void test45()
    {
        test("typeReferences/test005.raml", "stype1", "stype2", "stype3", "string");
    }

    @Test
    public void test46()
    {
        test("typeReferences/test006.raml", "stype1", "stype2", "stype3", "string");
    }

    public void test47()
    {
        test("uses/testGroup01/test01.raml", "/testLib.raml", "/testLib2.raml");
    }

    public void test48()
    {
        test("uses/testGroup01/test02.raml", "/testLib.raml", "/testLib2.raml");
    }

    public void test49()
    {
        test("uses/testGroup01/test03.raml", "raml");
    }

    public void test50()
    {
        test("uses/testGroup01/test04.raml", "libraries");
    }

    public void test51()
    {
        test("uses/testGroup02/test01.raml", "test01.raml", "test02.raml", "testLib.raml", "testLib2.raml");
    }

    public void test52()
    {
        test("uses/testGroup02/test02.raml", "raml");
    }
}
