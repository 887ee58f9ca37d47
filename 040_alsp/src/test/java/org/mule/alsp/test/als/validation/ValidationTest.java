/*
 * Runs validation checks on RAML documents through one shared TestApi: startup creates it once
 * before any test, each test hands a resolved document URI and the exact list of expected messages
 * to TestApi.validationTest, and cleanup closes it after the last test. Each expected entry is a
 * position prefix followed by the message text, and test_05 expects an empty list.
 */
package org.mule.alsp.test.als.validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

public class ValidationTest {

    private static TestApi api = null;

    @BeforeClass
    public static void startup() {
        api = new TestApi();
    }

    /**
     * Closes the shared api once after all tests; if startup threw, api is still null and this
     * call throws NullPointerException.
     */
    @AfterClass
    public static void cleanup() { api.close(); }

    @Test
    public void validationTest0() throws IOException {
        api.validationTest(TestUtils.resolvedURI("validation/test_00.raml"),
                null,
                Collections.singletonList("8:10 - Unresolved reference 'type3'"), "validationTest0", false);
    }

    @Test
    public void validationTest1() throws IOException {
        api.validationTest(TestUtils.resolvedURI("validation/test_01.raml"),
                null,
                Collections.singletonList("17:8 - ResourceType resourceType2 not found"), "validationTest1", false);
    }

    @Test
    public void validationTest2() throws IOException {
        api.validationTest(TestUtils.resolvedURI("validation/test_02.raml"),
                null,
                Collections.singletonList("4:0 - API title is mandatory"), "validationTest2", false);
    }

    @Test
    public void validationTest3() throws IOException {
        api.validationTest(TestUtils.resolvedURI("validation/test_03.raml"),
                null,
                Collections.singletonList("27:0 - /field expected type: JSONObject, found: Boolean"), "validationTest3", false);
    }

    @Test
    public void validationTest4() throws IOException {
        api.validationTest(TestUtils.resolvedURI("validation/test_04.raml"),
                null,
                Collections.singletonList("18:2 - Property 'get1' not supported in a RAML 1.0 endPoint node"), "validationTest4", false);
    }

    @Test
    public void validationTest5() throws IOException {
        // An empty ArrayList here means no expected message is passed for test_05.raml.
        api.validationTest(TestUtils.resolvedURI("validation/test_05.raml"),
                null,
                new ArrayList<>(), "validationTest5", false);
    }


}
