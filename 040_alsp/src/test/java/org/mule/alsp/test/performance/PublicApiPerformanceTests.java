/*
 * Times suggestion and structure requests against five large public RAML APIs, one of each kind
 * per API, under PerformanceRunner with one thread. Suggestion tests compare against a CSV of
 * expected suggestions, and structure tests against an expected outline JSON, both kept beside the
 * API in a test-expected folder. Startup sets SILENT_ALS to "true", builds and warms up one
 * TestApi, and cleanup restores the property value read at class load. The class is marked
 * @Ignore, so JUnit skips it while that annotation stays.
 */
package org.mule.alsp.test.performance;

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
 * The class-wide TimingTest of 200 sits far below the per-test limits in this class, which run
 * from 2000 to 7000.
 */
@RunWith(PerformanceRunner.class)
@UsePerformanceRunnerConfiguration(threads=1)
@TimingTest(200)
@Ignore
public class PublicApiPerformanceTests {

    private static TestApi api = null;
    /**
     * Captured when the class loads, before startup overwrites it, so cleanup puts back the
     * outside value, or "false" if none was set.
     */
    private static String silent = System.getProperty("SILENT_ALS", "false");

    @BeforeClass
    public static void startup() {
        // Set to "true" before the TestApi is built, so the api and its warmup see it;
        // BasicPerformanceTest sets "false" instead.
        System.setProperty("SILENT_ALS", "true");
        api = new TestApi();
        api.warmup();
    }

    @AfterClass
    public static void cleanup() {
        System.setProperty("SILENT_ALS", silent);
    }

    @Test
    @TimingTestValue(
            {
                    // The overall entry allows 5000 with a count of 10; PARSE and REPORT are held
                    // to 2000 and COMPLETION to 5000, all with a 200 average.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.PARSE, avgTime = 200f),
                    @TimingTest(value = 5000L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.REPORT, avgTime = 200f)
            }
    )
    // Appian API 1.0.5
    public void suggestionTest01() {
        // Same API and CSV as bigApiNoIncludesTest01 in BasicPerformanceTest, which holds them to
        // much lower limits, such as 500 overall and 800 for REPORT.
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/test-expected/api.raml_suggestions.csv"),
                null,
                "suggestionTest01", false);
    }

    @Test
    @TimingTestValue(
            {
                    // Structure tests list only the overall entry and a STRUCTURE event limit of
                    // 2000, with no PARSE, COMPLETION or REPORT entry.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 200f)
            }
    )
    // Appian API 1.0.5
    public void structureTest01() {
        // The second URI is the expected outline JSON; unlike suggestionsTest, no null argument
        // sits between it and the name.
        this.api.structureTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/appian-api-1.0.5-raml/test-expected/api.raml_outline.json"),
                "structureTest01", false);
    }

    @Test
    @TimingTestValue(
            {
                    // REPORT gets the widest bounds in the class, 7000 with a 500 average, while
                    // the other entries keep 5000 or 2000 with a 200 average.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.PARSE, avgTime = 200f),
                    @TimingTest(value = 5000L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 200f),
                    @TimingTest(value = 7000L, telemetryEvent = TelemetryType.REPORT, avgTime = 500f)
            }
    )
    // FHIR APIs 2.0.0
    public void suggestionTest02() {
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/fhir-apis-2.0.0-raml/fhir_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/fhir-apis-2.0.0-raml/test-expected/fhir_api.raml_suggestions.csv"),
                null,
                "suggestionTest02", false);
    }

    @Test
    @TimingTestValue(
            {
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 200f)
            }
    )
    // FHIR APIs 2.0.0
    public void structureTest02() {
        this.api.structureTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/fhir-apis-2.0.0-raml/fhir_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/fhir-apis-2.0.0-raml/test-expected/fhir_api.raml_outline.json"),
                "suggestionTest02", false);
    }

    @Test
    @TimingTestValue(
            {
                    // The REPORT limit is 2500 here, between the 2000 of suggestionTest01 and the
                    // 7000 of suggestionTest02.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.PARSE, avgTime = 200f),
                    @TimingTest(value = 5000L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 200f),
                    @TimingTest(value = 2500L, telemetryEvent = TelemetryType.REPORT, avgTime = 200f)
            }
    )
    // EHR FHIR System API 2.0.1
    public void suggestionTest03() {
        // Paths follow one pattern: the API file sits under publicapis/<name>-raml, and its
        // expected file sits under test-expected with _suggestions.csv or _outline.json added to
        // the file name.
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/ehr-fhir-system-api-2.0.1-raml/healthcare_ehr2fhir_system_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/ehr-fhir-system-api-2.0.1-raml/test-expected/healthcare_ehr2fhir_system_api.raml_suggestions.csv"),
                null,
                "suggestionTest03", false);
    }

    @Test
    @TimingTestValue(
            {
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 200f)
            }
    )
    // EHR FHIR System API 2.0.1
    public void structureTest03() {
        this.api.structureTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/ehr-fhir-system-api-2.0.1-raml/healthcare_ehr2fhir_system_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/ehr-fhir-system-api-2.0.1-raml/test-expected/healthcare_ehr2fhir_system_api.raml_outline.json"),
                "structureTest03", false);
    }

    @Test
    @TimingTestValue(
            {
                    // The only suggestion test with a 300 average on every entry; PARSE gets 3000
                    // and REPORT 4000.
                    @TimingTest(value = 5000L, count = 10, avgTime = 300f),
                    @TimingTest(value = 3000L, telemetryEvent = TelemetryType.PARSE, avgTime = 300f),
                    @TimingTest(value = 5000L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 300f),
                    @TimingTest(value = 4000L, telemetryEvent = TelemetryType.REPORT, avgTime = 300f)
            }
    )
    //CRM FHIR System API 2.0.1
    public void suggestionTest04() {
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/crm-fhir-system-api-2.0.1-raml/healthcare_sfhc2fhir_system_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/crm-fhir-system-api-2.0.1-raml/test-expected/healthcare_sfhc2fhir_system_api.raml_suggestions.csv"),
                null,
                "suggestionTest04", false);
    }

    @Test
    @TimingTestValue(
            {
                    // Structure limits stay at 5000 overall and 2000 for STRUCTURE for every API,
                    // even where its suggestion test gets looser bounds.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 200f)
            }
    )
    //CRM FHIR System API 2.0.1
    public void structureTest04() {
        this.api.structureTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/crm-fhir-system-api-2.0.1-raml/healthcare_sfhc2fhir_system_api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/crm-fhir-system-api-2.0.1-raml/test-expected/healthcare_sfhc2fhir_system_api.raml_outline.json"),
                "structureTest", false);
    }

    @Test
    @TimingTestValue(
            {
                    // Same bounds as suggestionTest01: 5000 overall and for COMPLETION, 2000 for
                    // PARSE and REPORT, and a 200 average.
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.PARSE, avgTime = 200f),
                    @TimingTest(value = 5000L, telemetryEvent = TelemetryType.COMPLETION, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.REPORT, avgTime = 200f)
            }
    )
    //Catalyst Retail Omnichannel XP API 2.0.3
    public void suggestionTest05() {
        this.api.suggestionsTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/catalyst-retail-omnichannel-xp-api-2.0.3-raml/api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/catalyst-retail-omnichannel-xp-api-2.0.3-raml/test-expected/api.raml_suggestions.csv"),
                null,
                "suggestionTest05", false);
    }

    @Test
    @TimingTestValue(
            {
                    @TimingTest(value = 5000L, count = 10, avgTime = 200f),
                    @TimingTest(value = 2000L, telemetryEvent = TelemetryType.STRUCTURE, avgTime = 200f)
            }
    )
    //Catalyst Retail Omnichannel XP API 2.0.3
    public void structureTest05() {
        // Shares the API file with suggestionTest05, so both tests parse the same document through
        // the shared api.
        this.api.structureTest(TestUtils.resolvedURI("org/mule/alsp/test/publicapis/catalyst-retail-omnichannel-xp-api-2.0.3-raml/api.raml"),
                TestUtils.resolvedURI("org/mule/alsp/test/publicapis/catalyst-retail-omnichannel-xp-api-2.0.3-raml/test-expected/api.raml_outline.json"),
                "structureTest05", false);
    }
}
