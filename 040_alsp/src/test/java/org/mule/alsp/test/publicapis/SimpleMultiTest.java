/*
 * Runs language-server suggestion, validation and outline checks on RAML files, one parameter set
 * per file row that BaseMultiTest.data() returns. Each parameter set runs under the performance
 * runner that the nested factory plugs in. A single static TestApi is built in initTest and closed
 * in cleanupTest, and every test method of every parameter set uses it. Each test resolves its
 * RAML file and its expected-result file against this class's package directory, which comes from
 * getInstance(). A data row can skip any test by listing that test's tag in its ignored-tests
 * column.
 */
package org.mule.alsp.test.publicapis;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runners.Parameterized;
import org.junit.runners.model.InitializationError;
import org.junit.runners.parameterized.ParametersRunnerFactory;
import org.junit.runners.parameterized.TestWithParameters;
import org.mule.alsp.telemetry.TelemetryType;
import org.mule.alsp.testapi.BaseMultiTest;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.performance.IgnoreParameterized;
import org.mule.alsp.testapi.performance.ParametrizedPerformance;
import org.mule.alsp.testapi.performance.PerformanceRunnerWithParameters;
import org.mule.alsp.testapi.performance.TimingTest;
import org.mule.alsp.testapi.performance.TimingTestValue;
import org.mule.alsp.testapi.performance.UsePerformanceRunnerConfiguration;
import org.mule.alsp.testapi.strategies.ManageDocumentStrategy;

@RunWith(ParametrizedPerformance.class)
@Parameterized.UseParametersRunnerFactory(SimpleMultiTest.RunnerFactory.class)
@UsePerformanceRunnerConfiguration(threads=3)
@TimingTest(value=5000)
public class SimpleMultiTest extends BaseMultiTest {
    
    /**
     * Runs at class initialization, before JUnit calls data(). The BaseMultiTest constructor
     * stores this object in INSTANCE. data() calls getInstance() to read the CSV and to work out
     * the package directory from the instance's class, so without this block getInstance() would
     * return null there.
     */
    static 
    {
        //DO NOT REMOVE THIS: registers the instance returned by getInstance().
        new SimpleMultiTest();
    }
    
    public static class RunnerFactory implements ParametersRunnerFactory
    {
        @Override
        public Runner createRunnerForTestWithParameters(TestWithParameters test) throws InitializationError {
            return new PerformanceRunnerWithParameters(test);
        }
    }
    
    /**
     * {1} is ramlFileName, so each run is shown as its index plus a folder/file path; the index
     * follows the sorted order that data() returns.
     */
    @Parameterized.Parameters(name = "{index} - {1}")
    public static Collection<String[]> data() {
        return BaseMultiTest.data();
    }
    
    @BeforeClass
    public static void initTest() throws IOException {
        // Created once, before any parameter set runs, and shared by all of them.
        api = new TestApi();
        // Cleared both here and in cleanupTest, so entries left by another test class don't carry
        // over into this one.
        ManageDocumentStrategy.getConcurrentactivitiesforfile().clear();
    }

    @AfterClass
    public static void cleanupTest() throws IOException {
        api.close();
        // Nulling the field leaves no closed TestApi in the static field that BaseMultiTest shares
        // with other subclasses.
        api = null;
        ManageDocumentStrategy.getConcurrentactivitiesforfile().clear();
    }

    /**
     * Each name uses the folder/file form that data() puts in ramlFileName, e.g.
     * zendesk-api-1.0.0-raml/api.raml. One file can have an entry with no event and one entry per
     * telemetry event, as github-api has here.
     */
    @Test
    @TimingTestValue( {@TimingTest(value=3000),
        @TimingTest(value=4000,name="github-api-1.0.0-raml/api.raml"),
        @TimingTest(value=5000,name="zendesk-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1000,name=""),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=2500,name="account-aggregation-process-api-2.0.0-raml/banking_accounts_process_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1900,name="box-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=3000,name="catalyst-retail-omnichannel-xp-api-2.0.3-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=2000,name="crm-fhir-system-api-2.0.1-raml/healthcare_sfhc2fhir_system_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1100,name="fhir-apis-2.0.0-raml/fhir_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=3900,name="github-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=2000,name="google-drive-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1600,name="stibo-api-1.0.0-raml/STEP REST API V2.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1300,name="stripe-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=2300,name="twitter-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=4700,name="zendesk-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.COMPLETION, value=1300,name="zuora-raml-1.0.0-raml/api.raml"),
    })
    @IgnoreParameterized(tag = "suggestions")
    public void suggestionTest() throws Exception {
        System.out.println(String.format("Testing %1$s - %2$s", this.folderName, this.ramlFileName));
        // ramlFileName is passed as the test name, and the inherited method finds the RAML file
        // and the expected _suggestions.csv from the row's columns.
        this.suggestionsTest(this.ramlFileName, false);
    }
    
    @Test
    @TimingTestValue( {@TimingTest(value=7000),
        @TimingTest(telemetryEvent = TelemetryType.DIAGNOSTIC_PARSE, value=3000,name=""),
        @TimingTest(telemetryEvent = TelemetryType.DIAGNOSTIC_PARSE, value=5000,name="account-aggregation-process-api-2.0.0-raml/banking_accounts_process_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.DIAGNOSTIC_PARSE, value=5000,name="crm-fhir-system-api-2.0.1-raml/healthcare_sfhc2fhir_system_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.DIAGNOSTIC_PARSE, value=5000,name="fhir-apis-2.0.0-raml/fhir_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.DIAGNOSTIC_PARSE, value=5000,name="salesforce-raml-1.0.0-raml/api.raml"),
                
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1500,name=""),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=3000,name="account-aggregation-process-api-2.0.0-raml/banking_accounts_process_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=4000,name="box-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1100,name="catalyst-healthcare-fitbit-sapi-2.0.1-raml/healthcare_fitbit2fhir_system_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=600,name="catalyst-healthcare-portal-api-2.0.0-raml/healthcare_portal_experience_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=4200,name="catalyst-retail-omnichannel-xp-api-2.0.3-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=9000,name="crm-fhir-system-api-2.0.1-raml/healthcare_sfhc2fhir_system_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=6300,name="ehr-fhir-system-api-2.0.1-raml/healthcare_ehr2fhir_system_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=5000,name="fhir-apis-2.0.0-raml/fhir_api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=4500,name="github-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=3000,name="google-contacts-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=2000,name="linkedin-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1000,name="mule-twilio-connector-3.0.0-raml/twilio-connector.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1300,name="new-relic-api-2.0.3-raml/new-relic-api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=600,name="qoppa-api-2.0.0-raml/qoppapdf.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=5000,name="salesforce-raml-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1300,name="stibo-api-1.0.0-raml/STEP REST API V2.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=5000,name="stripe-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=5000,name="twitter-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=1200,name="workiva-wdesk-spreadsheets-api-1.0.0-raml/workiva-wdesk-spreadsheets-api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=6000,name="zendesk-api-1.0.0-raml/api.raml"),
        @TimingTest(telemetryEvent = TelemetryType.REPORT, value=2900,name="zuora-raml-1.0.0-raml/api.raml"),
    })
    @IgnoreParameterized(tag = "errors")
    public void validationTest() throws IOException {
        System.out.println(String.format("Testing %1$s - %2$s  - %3$s", this.folderName, this.ramlFileName, this.errorsFileName));
        // Both paths are relative to this class's package directory, e.g.
        // org/mule/alsp/test/publicapis/github-api-1.0.0-raml/api.raml, before
        // TestUtils.resolvedURI resolves them. The RAML file is checked against the row's expected
        // _errors.csv.
        api.validationTest(TestUtils.resolvedURI(BaseMultiTest.getInstance().getPackageDirectory() + ramlFileName), TestUtils.resolvedURI(BaseMultiTest.getInstance().getPackageDirectory() + errorsFileName), null, ramlFileName, false);
    }
    
    @Test
    @IgnoreParameterized(tag = "outline")
    public void outlineTest() throws InterruptedException, ExecutionException, IOException  {
        System.out.println(String.format("Testing %1$s - %2$s", this.folderName, this.ramlFileName));
        // Uses the same path resolution as validationTest, but compares against the row's
        // _outline.json file.
        api.structureTest(TestUtils.resolvedURI(BaseMultiTest.getInstance().getPackageDirectory() + ramlFileName), TestUtils.resolvedURI(BaseMultiTest.getInstance().getPackageDirectory() + outlineFileName), ramlFileName, false);
    }
    
    public boolean mustIgnoreParameterizedTest(String tag) {
        if(StringUtils.isNotBlank(this.ignoredTests) && Arrays.asList(StringUtils.split(this.ignoredTests, IGNORED_TESTS_SEPARATOR)).contains(tag)) {
            return true;
        }
        return false;
    }
}
