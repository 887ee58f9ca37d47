/*
 * Measures timing of suggestion and structure requests under PerformanceRunner with one thread.
 * Each test's TimingTestValue lists limits for the whole run and for single telemetry event types,
 * with 200 as the class-wide TimingTest default. Startup forces SILENT_ALS to "false", builds one
 * TestApi and warms it up, and cleanup puts back the value read when the class loaded. Before each
 * test the per-file concurrent activity collection in ManageDocumentStrategy is cleared.
 * Single-file tests go through the test helper or TestApi.suggestionsTest, while the two
 * multi-file tests build SimultaneousTestParams and run them through SimultaneousFileTestStrategy.
 */
package org.mule.alsp.test.performance;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.params.TestParams;
import org.mule.alsp.testapi.performance.PerformanceRunner;
import org.mule.alsp.testapi.performance.TimingTest;
import org.mule.alsp.testapi.performance.TimingTestValue;
import org.mule.alsp.testapi.performance.UsePerformanceRunnerConfiguration;
import org.mule.alsp.testapi.strategies.ManageDocumentStrategy;

@RunWith(PerformanceRunner.class)
@UsePerformanceRunnerConfiguration(threads=1)
@TimingTest(200) //general default
public class BasicPerformanceTest {

    private static TestApi api = null;
    /**
     * Read once at class load, before startup changes the property, so it holds the value from
     * outside this class, or "false" when unset; cleanup restores it.
     */
    private static String silent = System.getProperty("SILENT_ALS", "false");

    @BeforeClass
    public static void startup() {
        // Set before the TestApi is built, so the instance and its warmup see SILENT_ALS as
        // "false" whatever value the caller passed.
        System.setProperty("SILENT_ALS", "false");
        api = new TestApi();
        // Warmup runs once here, before any test method.
        api.warmup();
    }

    @AfterClass
    public static void cleanup() {
        // Restores the value captured in silent, so classes run later see the property as it was
        // before this one.
        System.setProperty("SILENT_ALS", silent);
    }

    @Before
    public void cleanCache() {
        // Cleared before every test so entries left by one test are gone when the next starts,
        // since several tests open the same file, such as body/test001.raml.
        ManageDocumentStrategy.getConcurrentactivitiesforfile().clear();
    }

    @Test
    @TimingTestValue(
            {
                    // The first entry has no telemetryEvent and a count of 10; the other three
                    // give the same 300 limit and 50 average to the PARSE, COMPLETION and REPORT
                    // events.
                    @TimingTest(value = 300L, count = 10, avgTime = 50f),
                    @TimingTest(value = 300L/*TBD what's the reasonable expectation? Parsing an API*/, telemetryEvent = TelemetryType.PARSE, avgTime = 50f),
                    @TimingTest(value = 300L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 50f),
                    @TimingTest(value = 300L/*TBD what's the reasonable expectation?*/, telemetryEvent = TelemetryType.REPORT, avgTime = 50f)
            }
    )
    // Basic test for body/test001.raml
    public void perfTest00() {
        // Through the helper this resolves suggestions/raml10/body/test001.raml, expects the
        // thirteen proposals below as a list, and uses "body/test001.raml" as the test name.
        test("body/test001.raml",
                "application/json:\n        ",
                "application/xml:\n        ",
                "xml:\n        ",
                "example:\n        ",
                "examples:\n        ",
                "enum:\n        - ",
                "default: ",
                "displayName: ",
                "description: ",
                "facets:\n        ",
                "type: ",
                "properties:\n        ",
                "items:\n        ");
    }

    @Test
    @TimingTestValue(
            {
                    // count = 1 here against 10 in perfTest00; the second entry limits only
                    // COMPLETION events, since both files ask for suggestions.
                    @TimingTest(value = 300L, avgTime = 50f, count = 1), //for every file in simultaneous test
                    @TimingTest(value = 300L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 50f)
            }
    )
    // Basic test for a combination of 2 files
    public void simultaneousTest1() {
        // SimultaneousTestParams is an inner class, so it can only be built through an existing
        // strategy instance with strategy.new; it starts with an empty list that the two add calls
        // fill.
        SimultaneousFileTestStrategy strategy = new SimultaneousFileTestStrategy(api);
        SimultaneousFileTestStrategy.SimultaneousTestParams params = strategy.new SimultaneousTestParams();

        params.getTestParamsList().add(TestParams.createSuggestionTestParams(TestUtils.resolvedURI("suggestions/raml10/body/test001.raml"),
                null,
                Arrays.asList("application/json:\n        ",
                        "application/xml:\n        ",
                        "displayName: ",
                        "type:\n        ",
                        "enum:\n        - ",
                        "xml:\n        ",
                        "default: ",
                        "description: ",
                        "examples:\n        ",
                        "example:\n        ",
                        "facets:\n        ",
                        "properties:\n        ",
                        "items:\n        "),
                "simultaneousTest1", false));

        // The second file expects a single proposal; both entries share the test name
        // simultaneousTest1.
        params.getTestParamsList().add(TestParams.createSuggestionTestParams(TestUtils.resolvedURI("suggestions/raml10/body/test002.raml"),
                null,
                Arrays.asList("application/json:\n        "),
                "simultaneousTest1", false));

        // Hands the strategy and its two entries to api.test; SimultaneousFileTestStrategy.test,
        // when run with these params, sizes its pool to two threads and waits for both.
        api.test(strategy, params);
    }

    @Test
    @TimingTestValue(
            {
                    // Average limits here are 100, double the simultaneousTest1 values; the named
                    // entries tie COMPLETION to the suggestion entry mixedTest1_1, and STRUCTURE
                    // and ALSP_STRUCTURE to mixedTest1_2, the name given to the structure entry.
                    @TimingTest(value = 300L, avgTime = 100f, count = 10), //for every file in simultaneous test
                    @TimingTest(value = 300L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 100f, name = "mixedTest1_1"),
                    @TimingTest(value = 300L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 100f, name = "mixedTest1_2"),
                    @TimingTest(value = 300L, telemetryEvent = TelemetryType.ALSP_STRUCTURE, avgTime = 100f, name = "mixedTest1_2")
            }
    )
    public void mixedTest1() {
        SimultaneousFileTestStrategy strategy = new SimultaneousFileTestStrategy(api);
        SimultaneousFileTestStrategy.SimultaneousTestParams params = strategy.new SimultaneousTestParams();

        params.getTestParamsList().add(TestParams.createSuggestionTestParams(TestUtils.resolvedURI("suggestions/raml10/body/test001.raml"),
                null,
                Arrays.asList("application/json:\n        ",
                        "application/xml:\n        ",
                        "displayName: ",
                        "type:\n        ",
                        "enum:\n        - ",
                        "xml:\n        ",
                        "default: ",
                        "description: ",
                        "examples:\n        ",
                        "example:\n        ",
                        "facets:\n        ",
                        "properties:\n        ",
                        "items:\n        "),
                "mixedTest1_1", false));

        // Mixes a structure request with the suggestion request above; the second URI is the
        // expected outline JSON.
        params.getTestParamsList().add(TestParams.createStructureTestParams(TestUtils.resolvedURI("structure/RAML10/structure/test001/api.raml"),
                TestUtils.resolvedURI("structure/RAML10/structure/test001/api-outline.json"),
                "mixedTest1_2", false));

        api.test(strategy, params);
    }

    @Test
    @TimingTestValue(
            {
                    // Limits differ per event here: PARSE 200, COMPLETION 500 and REPORT 800, each
                    // with a 50 average.
                    @TimingTest(value = 500L, count = 10, avgTime = 50f),
                    @TimingTest(value = 200L, telemetryEvent = TelemetryType.PARSE, avgTime = 50f),
                    @TimingTest(value = 500L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 50f),
                    @TimingTest(value = 800L, telemetryEvent = TelemetryType.REPORT, avgTime = 50f)
            }
    )
    // Suggestions for a big API without includes
    public void bigApiNoIncludesTest01() {
        // The second URI points at a CSV of expected suggestions and the expected list argument is
        // null, the reverse of what the test helper passes.
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/test-expected/api.raml_suggestions.csv"),
                null,
                "bigApiNoIncludesTest00", false);
    }

    @Test
    @TimingTestValue(
            {
                    // Every limit is higher than in bigApiNoIncludesTest01: 700 and 900, with a 70
                    // average, for the API with includes.
                    @TimingTest(value = 700L, count = 10, avgTime = 70f),
                    @TimingTest(value = 700L, telemetryEvent = TelemetryType.PARSE, avgTime = 70f),
                    @TimingTest(value = 700L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 70f),
                    @TimingTest(value = 900L, telemetryEvent = TelemetryType.REPORT, avgTime = 70f)
            }
    )
    // Suggestions for a big API with includes
    public void bigApiWithIncludesTest01() {
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/account-aggregation-process-api-2.0.0-raml/banking_accounts_process_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/account-aggregation-process-api-2.0.0-raml/test-expected/banking_accounts_process_api.raml_suggestions.csv"),
                null,
                "bigApiWithIncludesTest01", false);
    }

    /**
     * Prefixes uri with "suggestions/raml10/" before resolving, passes null where other calls give
     * an expected CSV, and uses uri itself as the test name; with no proposals the expected list
     * is empty.
     */
    public void test(String uri, String... proposals) {
        api.suggestionsTest(TestUtils.resolvedURI("suggestions/raml10/" + uri),
                null,
                Arrays.asList(proposals),
                uri, false);
    }
}
