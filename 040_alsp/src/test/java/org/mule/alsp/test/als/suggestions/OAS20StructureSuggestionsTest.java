/*
 * Checks the completion proposals returned for OpenAPI 2.0 fixture documents, one fixture per test
 * method, split into a JSON group and a YAML group. Every test goes through the private test
 * helper. The helper prefixes the fixture path with the suite folder and passes it, with the
 * expected proposal texts, to one TestApi instance shared by the whole class. That instance is
 * built once before any test and closed once after all of them, so no test may close or replace
 * it. Expected texts are literal strings that include their own newlines, tabs, indentation and
 * numbered placeholders such as $1 and $2.
 */
package org.mule.alsp.test.als.suggestions;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

public class OAS20StructureSuggestionsTest {

    private static TestApi api = null;

    @BeforeClass
    public static void startup() {
        // JUnit runs this once before the first test, so all tests reuse a single TestApi instead
        // of building one each.
        api = new TestApi();
    }

    @AfterClass
    public static void cleanup() {
        // Runs once after the last test of the class and releases the instance that startup
        // created.
        api.close();
    }

    // region - private methods -

    private static void test(String uri, String... proposals) {
        // Builds the full fixture path: for example uri structure_json/test01.json becomes
        // suggestions/oas20/structure_json/test01.json before resolution. The varargs proposals
        // become a list in the order written, so a call with one proposal yields a one-element
        // list. The unprefixed uri is passed again as the fourth argument.
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/oas20/" + uri),
            null,
            Arrays.asList(proposals),
            uri, false);
    }

    // endregion

    // region - /structure_json -

    @Test
    public void test0() {
        // Expects two info proposals. One is an empty object holding a single quoted $1
        // placeholder; the other is pre-filled with title and version as $1 and $2. Each JSON
        // expectation carries its own line break, tab and indentation, and most end with a
        // trailing comma.
        test("structure_json/test01.json", 
            "\"info\": {\n  \t\"$1\"\n  },",
            "\"info\": {\n  \t\"title\": \"$1\",\n  \t\"version\": \"$2\"\n  },");
    }

    @Test
    public void test1() {
        test("structure_json/test08.json", "\"definitions\": {\n  \t\"$1\"\n  },");
    }

    @Test
    public void test2() {
        test("structure_json/test10.json", "\"responses\": {\n  \t\"$1\"\n  },");
    }

    @Test
    public void test3() {
        test("structure_json/test11.json", "\"securityDefinitions\": {\n  \t\"$1\"\n  },");
    }

    @Test
    public void test4() {
        test("structure_json/test14.json", 
            "\"externalDocs\": {\n  \t\"$1\"\n  },",
            "\"externalDocs\": {\n  \t\"url\": \"$1\"\n  },");
    }

    @Test
    public void test5() {
        test("structure_json/test16.json", "\"version\": \"$1\",");
    }

    @Test
    public void test6() {
        test("structure_json/test20.json", "\"contact\": {\n    \t\"$1\"\n    },");
    }

    @Test
    public void test7() {
        test("structure_json/test34.json", "\"summary\": \"$1\",");
    }

    @Test
    public void test9() {
        test("structure_json/test36.json", "\"externalDocs\": {\n        \t\"$1\"\n        },");
    }

    @Test
    public void test11() {
        // Unlike the responses proposal in test2, this one ends without a trailing comma, so the
        // two expected texts differ in more than indentation.
        test("structure_json/test41.json", "\"responses\": {\n        \t\"$1\"\n        }");
    }

    @Test
    public void test12() {
        // Keys whose values are booleans or numbers, such as deprecated here, take an unquoted $1,
        // while string keys such as summary put $1 inside quotes.
        test("structure_json/test43.json", "\"deprecated\": $1,");
    }

    @Test
    public void test13() {
        // security is expected as an array, so its placeholder sits inside square brackets rather
        // than braces.
        test("structure_json/test44.json", "\"security\": [\n        \t\"$1\"\n        ],");
    }

    @Test
    public void test14() {
        test("structure_json/test47.json", "\"description\": \"$1\",");
    }

    @Test
    public void test15() {
        // The second schema proposal fills description and type as $1 and $2, the same two-variant
        // shape as the info proposals in test0 and the externalDocs proposals in test4.
        test("structure_json/test48.json", 
            "\"schema\": {\n            \t\"$1\"\n            },",
            "\"schema\": {\n            \t\"description\": \"$1\",\n            \t\"type\": \"$2\"\n            },");
    }

    @Test
    public void test19() {
        test("structure_json/test61.json", "\"exclusiveMaximum\": $1,");
    }

    @Test
    public void test21() {
        test("structure_json/test63.json", "\"exclusiveMinimum\": $1,");
    }

    @Test
    public void test23() {
        test("structure_json/test66.json", "\"pattern\": \"$1\",");
    }

    @Test
    public void test24() {
        test("structure_json/test67.json", "\"maxItems\": $1,");
    }

    @Test
    public void test25() {
        test("structure_json/test68.json", "\"minItems\": $1,");
    }

    @Test
    @Ignore("Bug W-13012261")
    public void test26() {
        test("structure_json/test72.json", "\"example\": \"$1\",");
    }

    @Test
    public void test27() {
        test("structure_json/test73.json", "\"items\": {\n          \t\"$1\"\n          },");
    }

    @Test
    public void test28() {
        test("structure_json/test74.json", "\"collectionFormat\": \"$1\",");
    }

    @Test
    public void test29() {
        test("structure_json/test75.json", "\"title\": \"$1\",");
    }

    @Test
    public void test30() {
        test("structure_json/test76.json", "\"description\": \"$1\",");
    }

    @Test
    public void test31() {
        test("structure_json/test77.json", "\"properties\": {\n      \t\"$1\"\n      },");
    }

    @Test
    public void test32() {
        test("structure_json/test78.json", "\"discriminator\": \"$1\",");
    }

    @Test
    public void test33() {
        test("structure_json/test85.json", "\"readOnly\": $1,");
    }

    @Test
    @Ignore("Bug W-13012261")
    public void test34() {
        test("structure_json/test88.json", "\"description\": \"$1\",");
    }

    @Test
    public void test35() {
        test("structure_json/test89.json", "\"externalDocs\": {\n      \t\"$1\"\n      }");
    }

    @Test
    @Ignore("Bug W-13012261")
    public void test36() {
        test("structure_json/test104.json", "\"namespace\": \"$1\",");
    }

    @Test
    public void test37() {
        test("structure_json/test105.json", "\"prefix\": \"$1\"");
    }

    @Test
    public void test38() {
        test("structure_json/test105.json", "\"prefix\": \"$1\"");
    }

    // endregion

    // region - /structure -

    @Test
    @Ignore("Bug in 4.1.1-1 - https://tracker.example/browse/ALS-1831")
    public void test39() {
        test("structure/test01.yml",
            "info:\n  ",
            "info:\n  title: $1\n  version: $2");
    }

    @Test
    @Ignore("Bug in 4.1.1-1 - https://tracker.example/browse/ALS-1831")
    public void test40() {
        test("structure/test07.yml", "paths:\n  ");
    }

    @Test
    public void test41() {
        // In the YAML group, keys that open a block end with a newline plus indentation. Scalar
        // keys, such as title in test42, end with a colon and a space.
        test("structure/test10.yml", "responses:\n  ");
    }

    @Test
    public void test42() {
        test("structure/test15.yml", "title: ");
    }

    @Test
    public void test43() {
        test("structure/test16.yml", "version: ");
    }

    @Test
    public void test44() {
        test("structure/test17.yml", "description: ");
    }

    @Test
    public void test45() {
        test("structure/test20.yml", "contact:\n    ");
    }

    @Test
    public void test46() {
        test("structure/test21.yml", "name: ");
    }

    @Test
    public void test47() {
        test("structure/test22.yml", "url: ");
    }

    @Test
    public void test48() {
        test("structure/test23.yml", "name: ");
    }

    @Test
    public void test49() {
        test("structure/test24.yml", "url: ");
    }

    @Test
    public void test50() {
        test("structure/test25.yml", "email: ");
    }

    @Test
    public void test51() {
        test("structure/test26.yml", "url: ");
    }

    @Test
    public void test52() {
        test("structure/test27.yml", "description: ");
    }

    @Test
    public void test53() {
        // Expects nine proposals. First come the bare put, post and patch keys. Then, for each of
        // those three methods, there is a variant with a responses block holding a $1 status key,
        // and a variant that also fills description as $2.
        test("structure/test29.yml", 
            "put:\n      ",
            "post:\n      ",
            "patch:\n      ",
            "put:\n      responses:\n        $1: ",
            "put:\n      responses:\n        $1:\n          description: $2",
            "post:\n      responses:\n        $1: ",
            "post:\n      responses:\n        $1:\n          description: $2",
            "patch:\n      responses:\n        $1: ",
            "patch:\n      responses:\n        $1:\n          description: $2");
    }

    @Test
    public void test54() {
        // parameters is expected as a YAML sequence, so the text ends with a dash and a space
        // instead of an indented block.
        test("structure/test33.yml", "parameters:\n        - ");
    }

    @Test
    public void test55() {
        test("structure/test34.yml", "summary: ");
    }

    @Test
    public void test56() {
        test("structure/test35.yml", "description: ");
    }

    @Test
    public void test57() {
        test("structure/test37.yml", "operationId: ");
    }

    @Test
    public void test58() {
        test("structure/test43.yml", "deprecated: ");
    }

    @Test
    public void test59() {
        // The second security proposal opens a sequence item and fills its type key with $1,
        // instead of the JSON form's quoted placeholder inside brackets.
        test("structure/test44.yml", 
            "security:\n        - ", 
            "security:\n        -\n          type: $1");
    }

    @Test
    public void test60() {
        test("structure/test47.yml", "description: ");
    }

    @Test
    public void test61() {
        test("structure/test48.yml", 
            "schema:\n            ", 
            "schema:\n            description: $1\n            type: $2");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1438 - Still present in 4.1.1-1")
    public void test62() {
        test("structure/test52.yml", "description: ");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1437 - Still present in 4.1.1-1")
    public void test63() {
        test("structure/test56.yml", "schema:\n            ");
    }

    @Test
    public void test64() {
        test("structure/test58.yml", "format: ");
    }

    @Test
    public void test65() {
        test("structure/test59.yml", "default: ");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1438 - Still present in 4.1.1-1")
    public void test66() {
        test("structure/test60.yml", "maximum: ");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1438 - Still present in 4.1.1-1")
    public void test67() {
        test("structure/test62.yml", "minimum: ");
    }

    @Test
    public void test68() {
        test("structure/test66.yml", "pattern: ");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1438 - Still present in 4.1.1-1")
    public void test69() {
        test("structure/test71.yml", "multipleOf: ");
    }

    @Test
    public void test70() {
        test("structure/test72.yml", "example: ");
    }

    @Test
    @Ignore("Bug on ALS 3.2.4 https://tracker.example/browse/ALS-1438 - Still present in 4.1.1-1")
    public void test71() {
        test("structure/test73.yml", "items:\n          ");
    }

    @Test
    public void test72() {
        test("structure/test75.yml", "title: ");
    }

    @Test
    public void test73() {
        test("structure/test76.yml", "description: ");
    }

    @Test
    public void test74() {
        test("structure/test77.yml", "properties:\n      ");
    }

    @Test
    public void test75() {
        test("structure/test78.yml", "discriminator: ");
    }

    @Test
    public void test76() {
        test("structure/test79.yml", "xml:\n      ");
    }

    // endregion

}
