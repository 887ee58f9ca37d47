/*
 * Checks that suggestions for RAML 1.0 fixtures under suggestions/raml10 offer the expected keys
 * and values for API structure: root nodes, resources, methods, responses, security schemes,
 * annotation types, type facets and custom facets. One static TestApi is created before the first
 * test and closed after the last, and every test calls the private helper with a fixture path and
 * the exact proposal strings expected. Each string includes its trailing text, such as ": " for
 * scalar keys, a newline plus spaces for block keys, or "- " for sequence keys, so an expectation
 * is tied to the nesting of its fixture.
 */
package org.mule.alsp.test.als.suggestions;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

/**
 * Runs with JUnit's default runner, so no timing annotations apply here.
 */
public class RAML10StructureSuggestionsTest
{
    /**
     * Shared by all tests in this class; it is assigned only in startup and remains null before
     * then.
     */
    private static TestApi api = null;

    @BeforeClass
    public static void startup()
    {
        // Runs once before any test, so every test reuses this single TestApi.
        api = new TestApi();
    }

    @AfterClass
    public static void cleanup()
    {
        // Runs once after all tests; it needs the instance that startup created.
        api.close();
    }

    private static void test(String uri, String... proposals)
    {
        // Builds the URI the same way as the common suggestions test but also passes the
        // unresolved relative path as the fourth argument, where that class passes null.
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/raml10/" + uri), null, Arrays.asList(proposals), uri, false);
    }

    @Test
    public void test000()
    {
        // Test method numbers and fixture numbers do not line up, as test000 uses test01.raml, so
        // a fixture is found by the path given in the call.
        test("structure/test01.raml", "responses:\n      ");
    }

    @Test
    public void test001()
    {
        // Root-level block keys end with a newline and two spaces, one level of indentation below
        // the root.
        test("structure/test02.raml", "types:\n  ");
    }

    @Test
    public void test002()
    {
        test("structure/test03.raml", "resourceTypes:\n  ");
    }

    @Test
    public void test003()
    {
        // Scalar keys end with ": " and no newline, so the value is expected on the same line.
        test("structure/test04.raml", "title: ");
    }

    @Test
    public void test004()
    {
        test("structure/test05.raml", "traits:\n  ");
    }

    @Test
    public void test005()
    {
        test("structure/test06.raml", "description: ");
    }

    @Test
    public void test006()
    {
        // Two proposals for one key are expected: a plain sequence start and a form whose first
        // item holds content and title with $1 and $2 markers.
        test("structure/test07.raml", "documentation:\n  - ", "documentation:\n  -\n    content: $1\n    title: $2");
    }

    @Test
    public void test007()
    {
        test("structure/test08.raml", "version: ");
    }

    @Test
    public void test008()
    {
        // Both keys starting with baseUri are expected, the scalar baseUri and the block
        // baseUriParameters.
        test("structure/test09.raml", "baseUri: ", "baseUriParameters:\n  ");
    }

    @Test
    public void test009()
    {
        test("structure/test10.raml", "protocols:\n  - ");
    }

    @Test
    public void test010()
    {
        test("structure/test11.raml", "mediaType: ");
    }

    @Test
    public void test012()
    {
        test("structure/test13.raml", "securitySchemes:\n  ");
    }

    @Test
    public void test013()
    {
        test("structure/test14.raml", "securedBy:\n  - ");
    }

    @Test
    public void test014()
    {
        test("structure/test15.raml", "annotationTypes:\n  ");
    }

    @Test
    public void test015()
    {
        test("structure/test16.raml", "uses:\n  ");
    }

    @Test
    public void test016()
    {
        // Keys nested inside a method end with six spaces rather than the two used at root level.
        test("structure/test18.raml", "body:\n      ");
    }

    @Test
    public void test017()
    {
        // Under a resource, "is" is expected as a sequence start indented four spaces.
        test("structure/test21.raml", "is:\n    - ");
    }

    @Test
    public void test018()
    {
        test("structure/test22.raml", "type:\n    ");
    }

    @Test
    public void test019()
    {
        test("structure/test23.raml", "description: ");
    }

    @Test
    public void test020()
    {
        test("structure/test24.raml", "displayName: ");
    }

    @Test
    public void test021()
    {
        test("structure/test27.raml", "uriParameters:\n    ");
    }

    @Test
    public void test022()
    {
        test("structure/test28.raml", "options:\n    ");
    }

    @Test
    public void test023()
    {
        test("structure/test29.raml", "head:\n    ");
    }

    @Test
    public void test026()
    {
        // Only put, post and patch are expected here, so the fixture's context limits the method
        // names to these three.
        test("structure/test26.raml", "put:\n    ", "post:\n    ", "patch:\n    ");
    }

    @Test
    public void test027()
    {

        // Both query keys are expected together, queryString and queryParameters.
        test("structure/test32.raml", "queryString:\n      ", "queryParameters:\n      ");
    }

    @Test
    public void test028()
    {
        test("structure/test33.raml", "headers:\n      ");
    }

    @Test
    public void test029()
    {
        test("structure/test34.raml", "description: ");
    }

    @Test
    public void test030()
    {
        test("structure/test35.raml", "responses:\n      ");
    }

    @Test
    public void test031()
    {
        test("structure/test37.raml", "is:\n      - ");
    }

    @Test
    public void test032()
    {
        test("structure/test38.raml", "description: ");
    }

    @Test
    public void test033()
    {
        test("structure/test39.raml", "displayName: ");
    }

    @Test
    public void test034()
    {
        // Ten spaces of indentation place these keys inside a response, deeper than the six used
        // in method-level tests.
        test("structure/test41.raml", "headers:\n          ");
    }

    @Test
    public void test035()
    {
        test("structure/test42.raml", "body:\n          ");
    }

    @Test
    public void test036()
    {
        test("structure/test44.raml", "is:\n      - ");
    }

    @Test
    public void test038()
    {
        test("structure/test46.raml", "description: ");
    }

    @Test
    public void test039()
    {
        test("structure/test47.raml", "displayName: ");
    }

    @Test
    public void test040()
    {
        // The same three method names as test026 but with six-space indentation, so this fixture
        // nests them one level deeper.
        test("structure/test49.raml", "put:\n      ", "post:\n      ", "patch:\n      ");
    }

    @Test
    public void test041()
    {
        test("structure/test50.raml", "uriParameters:\n      ");
    }

    @Test
    public void test042()
    {
        test("structure/test51.raml", "options:\n      ");
    }

    @Test
    public void test043()
    {
        test("structure/test52.raml", "head:\n      ");
    }

    @Test
    public void test046()
    {
        // Returns only usage with a same-line value.
        test("structure/test55.raml", "usage: ");
    }

    @Test
    public void test047()
    {
        test("structure/test57.raml", "queryString:\n      ", "queryParameters:\n      ");
    }

    @Test
    public void test048()
    {
        test("structure/test58.raml", "headers:\n      ");
    }

    @Test
    public void test049()
    {
        test("structure/test60.raml", "responses:\n      ");
    }

    @Test
    public void test050()
    {
        test("structure/test63.raml", "description: ");
    }

    @Test
    public void test051()
    {
        test("structure/test64.raml", "displayName: ");
    }

    @Test
    public void test052()
    {
        test("structure/test69.raml", "body:\n      ");
    }

    @Test
    public void test053()
    {
        test("structure/test83.raml", "type: ");
    }

    @Test
    public void test054()
    {
        // settings is expected as a block key inside a security scheme.
        test("structure/test84.raml", "settings:\n      ");
    }

    @Test
    public void test055()
    {
        // Scalar keys from the settings block; test059 and test060 check the other URI keys in the
        // same way.
        test("structure/test86.raml", "accessTokenUri: ");
    }

    @Test
    public void test056()
    {
        test("structure/test89.raml", "description: ");
    }

    @Test
    public void test057()
    {
        test("structure/test91.raml", "headers:\n        ");
    }

    @Test
    public void test058()
    {
        test("structure/test93.raml", "responses:\n        ");
    }

    @Test
    public void test059()
    {
        test("structure/test94.raml", "requestTokenUri: ");
    }

    @Test
    public void test060()
    {
        test("structure/test96.raml", "tokenCredentialsUri: ");
    }

    @Test
    public void test061()
    {
        test("structure/test98.raml", "displayName: ");
    }

    @Test
    public void test062()
    {
        // allowedTargets is expected as a sequence start, like protocols and securedBy.
        test("structure/test99.raml", "allowedTargets:\n      - ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test063()
    {
        test("structure/test100.raml", "minLength: ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test064()
    {
        test("structure/test101.raml", "maxLength: ");
    }

    @Test
    public void test065()
    {
        // example and examples are expected together, each as a block key.
        test("structure/test102.raml", "example:\n      ", "examples:\n      ");
    }

    @Test
    public void test066()
    {
        test("structure/test104.raml", "default: ");
    }

    @Test
    public void test067()
    {
        test("structure/test105.raml", "displayName: ");
    }

    @Test
    public void test068()
    {
        test("structure/test106.raml", "description: ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test069()
    {
        test("structure/test109.raml", "pattern: ");
    }

    @Test
    public void test071()
    {
        // Type facets are expected as block keys with six-space indentation, in line with the
        // other facet tests that follow.
        test("structure/test111.raml", "properties:\n      ");
    }

    @Test
    public void test073()
    {
        test("structure/test113.raml", "facets:\n      ");
    }

    @Test
    public void test074()
    {
        test("structure/test114.raml", "xml:\n      ");
    }

    @Test
    public void test075()
    {
        // Unlike the ignored tests for test100.raml and test101.raml, the minLength and maxLength
        // checks for these fixtures run.
        test("structure/test115.raml", "minLength: ");
    }

    @Test
    public void test076()
    {
        test("structure/test116.raml", "maxLength: ");
    }

    @Test
    public void test077()
    {
        test("structure/test117.raml", "example:\n      ", "examples:\n      ");
    }

    @Test
    public void test078()
    {
        test("structure/test119.raml", "default: ");
    }

    @Test
    public void test079()
    {
        test("structure/test120.raml", "displayName: ");
    }

    @Test
    public void test080()
    {
        test("structure/test121.raml", "description: ");
    }

    @Test
    public void test081()
    {
        // pattern is expected here with a same-line value.
        test("structure/test124.raml", "pattern: ");
    }

    @Test
    public void test084()
    {
        test("structure/test128.raml", "facets:\n      ");
    }

    @Test
    public void test085()
    {
        test("structure/test129.raml", "xml:\n      ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test086()
    {
        test("structure/test130.raml", "minLength: ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test087()
    {
        test("structure/test131.raml", "maxLength: ");
    }

    @Test
    public void test088()
    {
        // The same pair as test065 but indented ten spaces, matching a deeper type declaration in
        // this fixture.
        test("structure/test132.raml", "example:\n          ", "examples:\n          ");
    }

    @Test
    public void test089()
    {
        test("structure/test134.raml", "default: ");
    }

    @Test
    public void test090()
    {
        test("structure/test135.raml", "displayName: ");
    }

    @Test
    public void test091()
    {
        test("structure/test136.raml", "description: ");
    }

    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    @Test
    public void test092()
    {
        test("structure/test139.raml", "pattern: ");
    }

    @Test
    public void test095()
    {
        test("structure/test142.raml", "facets:\n          ");
    }

    @Test
    public void test096()
    {
        test("structure/test143.raml", "xml:\n          ");
    }

    @Test
    public void test097()
    {
        // Bare values with no trailing text are expected, so these are values, not keys.
        test("structure/test145.raml", "one", "two");
    }

    @Test
    public void test098()
    {
        // This fixture sits directly under suggestions/raml10, not under structure/.
        test("test01.raml", "responses:\n      ");
    }

    @Test
    public void test099()
    {
        // Custom facet names are expected as scalar keys; test100 expects the same three names
        // from a second fixture.
        test("facets/test01.raml",
                "testFacet1: ",
                "testFacet2: ",
                "testFacet3: ");
    }

    @Test
    public void test100()
    {
        test("facets/test02.raml",
                "testFacet1: ",
                "testFacet2: ",
                "testFacet3: ");
    }

    @Test
    public void test101()
    {
        // Thirteen proposals are expected at one position: the resource-level scalar keys, every
        // method key as a four-space block, and the sequence and block keys for security, traits
        // and URI parameters.
        test("methods/test02.raml",
                "displayName: ",
                "type:\n    ",
                "description: ",
                "get:\n    ",
                "put:\n    ",
                "post:\n    ",
                "delete:\n    ",
                "options:\n    ",
                "head:\n    ",
                "patch:\n    ",
                "securedBy:\n    - ",
                "is:\n    - ",
                "uriParameters:\n    ");
    }
}
