/*
 * Checks that each of three RAML 1.0 fixtures offers the two annotation keys (AOne) and (ATwo),
 * written in parentheses and followed by a colon and a space. A single TestApi serves all three
 * tests and is closed after the last one. The private helper resolves each path under
 * suggestions/raml10/.
 */
package org.mule.alsp.test.als.suggestions;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

public class RAML10AnnotationsSuggestionsTest {

    private static TestApi api = null;

    @BeforeClass
    public static void startup() {
        api = new TestApi();
        // Runs once, after construction and before the first test, so the annotation tests start
        // against an already warmed instance.
        api.warmup();
    }

    @AfterClass
    public static void cleanup() {
        api.close();
    }

    @Test
    public void test01() {
        test("annotations/test01.raml", "(AOne): ", "(ATwo): ");
    }

    @Test
    public void test02() {
        test("annotations/test02.raml", "(AOne): ", "(ATwo): ");
    }

    @Test
    public void test03() {
        test("annotations/test03.raml", "(AOne): ", "(ATwo): ");
    }

    // region - private methods -

    private static void test(String uri, String... proposals) {
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/raml10/" + uri),
            null,
            Arrays.asList(proposals),
            uri, false);
    }

    // endregion
}
