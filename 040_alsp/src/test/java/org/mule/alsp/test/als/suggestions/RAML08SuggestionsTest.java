/*
 * Checks completion proposals for RAML 0.8 fixture documents, grouped by folder: request bodies,
 * enumerated values, the !include tag, and document structure, plus two method-list fixtures. Each
 * test hands a fixture path and its expected proposal texts to a private helper. The helper
 * forwards them to one TestApi instance, created before the first test and closed after the last.
 * Expected strings are literal completions. Block keys end with a newline and indentation, scalar
 * keys with a colon and a space, and sequence keys with a newline, indentation, a dash and a
 * space.
 */
package org.mule.alsp.test.als.suggestions;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

public class RAML08SuggestionsTest {

    private static TestApi api = null;

    @BeforeClass
    public static void startup() {
        // Built once before any test runs, with no warmup call, so the first test pays any startup
        // cost.
        api = new TestApi();
    }

    @AfterClass
    public static void cleanup() {
        // Closed once after every test in the class has finished.
        api.close();
    }

    // region - private methods -

    private static void test(String uri, String... proposals) {
        // For example, body/test001.raml resolves from suggestions/raml08/body/test001.raml. The
        // proposals keep their written order in the list, and the short uri is passed again as the
        // fourth argument.
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/raml08/" + uri),
            null,
            Arrays.asList(proposals),
            uri, false);
    }

    // endregion

    // region - /body -

    @Test
    public void test00() {
        // Expects both JSON and XML media types as keys at this position. The indentation after
        // each newline is part of the expected text: eight spaces here, twelve in test02.
        test("body/test001.raml", 
            "application/json:\n        ",
            "application/xml:\n        ");
    }

    @Ignore("Bug on ALS 3.2.4. It's already fixed on 3.2.5 - Still present in 4.1.1-1")
    @Test
    public void test01() {
        test("body/test002.raml", "application/json:\n        ");
    }

    @Test
    public void test02() {
        test("body/test003.raml", 
            "application/json:\n            ", 
            "application/xml:\n            ");
    }

    @Test
    public void test03() {
        test("body/test004.raml", "application/json:\n            ");
    }

    // endregion

    // region - /enums -

        @Test
        public void test04() {
            // Expects five proposals: four security-scheme type names, written as plain values
            // with no key or colon, plus the bare text x-.
            test("enums/test001.raml", 
                "Basic Authentication",
                "OAuth 1.0",
                "OAuth 2.0",
                "Digest Authentication",
                "x-");
        }

    // endregion

    // region - /includeTag -

    @Test
    public void test05() {
        // Each includeTag test expects only the tag followed by a space, across three different
        // fixtures.
        test("includeTag/test001.raml", "!include ");
    }

    @Test
    public void test06() {
        test("includeTag/test002.raml", "!include ");
    }

    @Test
    public void test07() {
        test("includeTag/test004.raml", "!include ");
    }

    // endregion

    // region - /structure -

    @Test
    public void test08() {
        test("structure/test01.raml", "responses:\n      ");
    }

    @Test
    public void test09() {
        test("structure/test03.raml", "resourceTypes:\n  ");
    }

    @Test
    public void test10() {
        test("structure/test04.raml", "title: ");
    }

    @Test
    public void test11() {
        test("structure/test05.raml", "traits:\n  ");
    }

    @Test
    public void test12() {
        // documentation is expected both as an empty sequence item and as one filled with content
        // as $1 and title as $2, on lines indented under the dash.
        test("structure/test07.raml", 
            "documentation:\n  - ",
            "documentation:\n  -\n    content: $1\n    title: $2");
    }

    @Test
    public void test13() {
        test("structure/test08.raml", "version: ");
    }

    @Test
    public void test14() {
        // One fixture position yields two keys: baseUri as a scalar and baseUriParameters as a
        // block.
        test("structure/test09.raml", 
            "baseUri: ",
            "baseUriParameters:\n  ");
    }

    @Test
    public void test15() {
        test("structure/test10.raml", "protocols:\n  - ");
    }

    @Test
    public void test16() {
        test("structure/test11.raml", "mediaType: ");
    }

    @Test
    public void test17() {
        test("structure/test12.raml", "schemas:\n  ");
    }

    @Test
    public void test18() {
        test("structure/test13.raml", "securitySchemes:\n  ");
    }

    @Test
    public void test19() {
        test("structure/test14.raml", "securedBy:\n  - ");
    }

    @Test
    public void test20() {
        test("structure/test18.raml", "body:\n      ");
    }

    @Test
    public void test21() {
        test("structure/test21.raml", "is:\n    - ");
    }

    @Test
    public void test22() {
        test("structure/test22.raml", "type:\n    ");
    }

    @Test
    public void test23() {
        test("structure/test23.raml", "description: ");
    }

    @Test
    public void test24() {
        test("structure/test24.raml", "displayName: ");
    }

    @Test
    public void test25() {
        test("structure/test27.raml", "uriParameters:\n    ");
    }

    @Test
    public void test26() {
        test("structure/test28.raml", "options:\n    ");
    }

    @Test
    public void test27() {
        test("structure/test29.raml", "head:\n    ");
    }

    @Test
    public void test30() {
        // Expects only the three method keys, without the responses variants that the OAS put,
        // post and patch proposals carry.
        test("structure/test26.raml", 
            "put:\n    ",
            "post:\n    ",
            "patch:\n    ");
    }

    @Test
    public void test31() {
        test("structure/test32.raml", "queryParameters:\n      ");
    }

    @Test
    public void test32() {
        test("structure/test33.raml", "headers:\n      ");
    }

    @Test
    public void test33() {
        test("structure/test34.raml", "description: ");
    }

    @Test
    public void test34() {
        test("structure/test35.raml", "responses:\n      ");
    }

    @Test
    public void test35() {
        test("structure/test37.raml", "is:\n      - ");
    }

    @Test
    public void test36() {
        test("structure/test38.raml", "description: ");
    }

    @Test
    public void test37() {
        test("structure/test41.raml", "headers:\n          ");
    }

    @Test
    public void test38() {
        test("structure/test42.raml", "body:\n          ");
    }

    @Test
    public void test39() {
        test("structure/test44.raml", "is:\n        - ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test40() {
        test("structure/test45.raml", "type:\n        ");
    }

    @Test
    public void test41() {
        test("structure/test46.raml", "description: ");
    }

    @Test
    public void test42() {
        test("structure/test47.raml", "displayName: ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test43() {
        test("structure/test49.raml", "put:\n        ", "post:\n        ", "patch:\n        ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test44() {
        test("structure/test50.raml", "uriParameters:\n        ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test45() {
        test("structure/test51.raml", "options:\n        ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test46() {
        test("structure/test52.raml", "head:\n        ");
    }

    @Test
    public void test49() {
        test("structure/test55.raml", "usage: ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test50() {
        test("structure/test57.raml", "queryParameters:\n        ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test51() {
        test("structure/test58.raml", "headers:\n        ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test52() {
        test("structure/test60.raml", "responses:\n        ");
    }

    @Test
    public void test53() {
        test("structure/test63.raml", "description: ");
    }

    @Test
    public void test54() {
        test("structure/test64.raml", "displayName: ");
    }

    @Test
    @Ignore("Bug W-13014853")
    public void test55() {
        test("structure/test69.raml", "body:\n        ");
    }

    @Test
    public void test56() {
        // Here type is expected as a scalar with a trailing space, whereas test22 expects type to
        // open an indented block.
        test("structure/test83.raml", "type: ");
    }

    @Test
    public void test57() {
        test("structure/test84.raml", "settings:\n      ");
    }

    @Test
    public void test58() {
        test("structure/test86.raml", "accessTokenUri: ");
    }

    @Test
    public void test59() {
        test("structure/test89.raml", "description: ");
    }

    @Test
    public void test60() {
        test("structure/test91.raml", "headers:\n        ");
    }

    @Test
    public void test61() {
        test("structure/test93.raml", "responses:\n        ");
    }

    @Test
    public void test62() {
        test("structure/test94.raml", "requestTokenUri: ");
    }

    @Test
    public void test63() {
        test("structure/test96.raml", "tokenCredentialsUri: ");
    }

    @Test
    public void test64() {
        // Expects thirteen resource-level keys: displayName, type and description, seven HTTP
        // method keys, then securedBy and is as sequences and uriParameters as a block. test65
        // expects the identical list for a second fixture.
        test("methods/test01.raml", 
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

    @Test
    public void test65() {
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

    // endregion

}
