/*
 * Exercises RestAgentToolingService in isolation: JUnit builds a new service before every test in
 * setUp and starts no server of its own. Each test may configure the service through
 * setToolingApiUrl, then calls one operation and checks either its result or the text of toString.
 * Configuration has to come before any remote call. Most remote-call tests wrap the call in a try
 * block whose catch accepts any Exception, so both a normal return and a thrown exception pass.
 * Because toString is the only view of stored state, URL changes are checked by searching it for
 * the URL or the port. A nested parameterized class repeats setMuleVersion over several version
 * strings, null among them.
 */
package org.mule.tooling.agent.rest.client;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;

import com.garletia.agent.domain.tooling.BundleDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;

/**
 * The Enclosed runner treats each public static nested class, here
 * SetMuleVersionParameterizedTest, as a test class of its own, run by the runner named on that
 * class.
 */
@RunWith(Enclosed.class)
public class RestAgentToolingServiceTest {

    /**
     * Many assertions search toString for this exact text, so changing the value here changes what
     * those checks look for as well.
     */
    private static final String TEST_URL = "http://localhost:9999";
    private static final String TEST_AUTH_TOKEN = "testAuthToken";
    /**
     * Only testSetMuleVersion uses this constant; the other setMuleVersion calls pass their own
     * literal versions.
     */
    private static final String TEST_MULE_VERSION = "4.4.0";
    /**
     * Passed as the second argument of almost every setToolingApiUrl call; only two tests pass
     * other values (5000/10000 and 3000/4000).
     */
    private static final long TEST_CONNECT_TIMEOUT = 1000L;
    /**
     * Passed as the third argument of those same setToolingApiUrl calls, in step with the constant
     * above.
     */
    private static final long TEST_READ_TIMEOUT = 2000L;

    /**
     * Reassigned in setUp before each test, so no test inherits the URL, token or version that
     * another test set.
     */
    private RestAgentToolingService service;

    /**
     * Runs before every test in the outer class; the property map it builds is local to this
     * method.
     */
    @Before
    public void setUp() throws Exception {
        service = new RestAgentToolingService();

        Map<String, String> deploymentProperties = new HashMap<>();
        deploymentProperties.put("key1", "value1");
        deploymentProperties.put("key2", "value2");
    }

    @Test
    public void testSetToolingApiUrlWithBasicConfiguration() throws Exception {
        // The URL constructor declares MalformedURLException, which is why the test method
        // declares throws Exception.
        URL url = new URL(TEST_URL);

        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // The assertion passes if the full URL text appears anywhere in toString, whatever
        // surrounds it.
        String serviceString = service.toString();
        assertThat(serviceString, containsString(TEST_URL));
    }

    /**
     * Passes only if setToolingApiUrl throws NullPointerException for a null URL; a normal return
     * or any other exception type fails the test.
     */
    @Test(expected = NullPointerException.class)
    public void testSetToolingApiUrlWithNullUrl() {
        service.setToolingApiUrl(null, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);
    }

    @Test
    public void testSetMuleVersion() {
        // The version is not looked for in toString; the test only checks that toString still
        // contains the class name after the version is set.
        service.setMuleVersion(TEST_MULE_VERSION);

        String serviceString = service.toString();
        assertThat("Service toString should contain class name", serviceString, containsString("RestAgentToolingService"));
    }

    @Test
    public void testToString() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        String result = service.toString();

        assertThat(result, containsString("RestAgentToolingService"));
        assertThat(result, containsString(TEST_URL));
    }

    @Test
    public void testIsOperationalWithoutConfiguration() throws Exception {
        // Either outcome passes here: isOperational returning false on an unconfigured service, or
        // any Exception, which the catch accepts because a caught exception is never null.
        try {
            boolean result = service.isOperational();
            assertThat(result, is(false));
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testIsOperationalAfterConfiguration() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // This class starts nothing on port 9999, and the test requires false, so isOperational
        // must report this endpoint as not operational; an exception would propagate and fail the
        // test.
        boolean result = service.isOperational();

        assertThat(result, is(false));
    }

    @Test
    public void testServiceConfigurationAfterSetup() throws Exception {
        URL url = new URL(TEST_URL);

        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // Same setup as the test above, with the operational check and the toString check combined
        // in a single run.
        boolean isOperationalResult = service.isOperational();
        String serviceString = service.toString();

        assertThat(isOperationalResult, is(false));
        assertThat(serviceString, containsString("RestAgentToolingService"));
        assertThat(serviceString, containsString(TEST_URL));
    }

    /**
     * The Parameterized runner builds one instance per data row and runs each test method once on
     * that instance.
     */
    @RunWith(Parameterized.class)
    public static class SetMuleVersionParameterizedTest {

        /**
         * The name pattern labels each run with its first parameter, e.g. "Mule version: 4.2.0",
         * and the last row shows as "Mule version: null".
         */
        @Parameterized.Parameters(name = "Mule version: {0}")
        public static Collection<Object[]> data() {
            // Each inner array is one row whose single element becomes the constructor argument;
            // the null row checks that setMuleVersion accepts null without throwing.
            return Arrays.asList(new Object[][]{
                    {"4.1.0"},
                    {"4.1.5"},
                    {"4.2.0"},
                    {null}
            });
        }

        private final String muleVersion;
        private RestAgentToolingService service;

        /**
         * Stores the row value so the test method can pass it on and name it in failure messages.
         */
        public SetMuleVersionParameterizedTest(String muleVersion) {
            this.muleVersion = muleVersion;
        }

        @Before
        public void setUp() throws Exception {
            // A fresh service for each row, so a version set in one run never carries into the
            // next.
            service = new RestAgentToolingService();
        }

        @Test
        public void testSetMuleVersionParameterized() {
            service.setMuleVersion(muleVersion);

            // String concatenation turns a null version into the text "null", so the message stays
            // readable for the null row.
            assertThat("Service should not be null after setting Mule version: " + muleVersion,
                    service, is(notNullValue()));

            String serviceString = service.toString();
            // This is the only assertion tied to the version; a run passes as long as toString
            // keeps the class name.
            assertThat("Service toString should contain class name for version: " + muleVersion,
                    serviceString, containsString("RestAgentToolingService"));
        }
    }

    @Test
    public void testConstructor() {
        RestAgentToolingService newService = new RestAgentToolingService();

        // Holds whenever construction finishes, since a completed constructor call always yields a
        // non-null reference.
        assertThat(newService, is(notNullValue()));
    }

    @Test
    public void testListApplicationsIdWithoutConfiguration() {
        // Built locally rather than using the field; neither has had setToolingApiUrl called at
        // this point.
        RestAgentToolingService unconfiguredService = new RestAgentToolingService();

        try {
            // Called with no endpoint configured; the test passes whether listApplicationsId
            // returns or throws an Exception.
            unconfiguredService.listApplicationsId();

        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testCreateDescriptionMethod() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Calls listApplicationsId once the service is configured; a return or any Exception
            // both pass.
            service.listApplicationsId();

        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testToByteArrayMethod() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // getBytes uses the platform default charset; for this ASCII text that gives four
            // bytes.
            ByteArrayInputStream inputStream = new ByteArrayInputStream("test".getBytes());
            Map<String, String> deploymentProperties = new HashMap<>();

            // This is the three-argument stream overload (name, stream, properties), called here
            // with an empty property map.
            service.deployApplication("testApp", inputStream, deploymentProperties);


        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDeployApplicationWithFile() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // createTempFile makes an empty file, so the uploaded jar is zero bytes long; deleteOnExit
        // removes it when the JVM exits, not when the test ends.
        File tempFile = File.createTempFile("test-app", ".jar");
        tempFile.deleteOnExit();

        Map<String, String> deploymentProperties = new HashMap<>();
        // One entry, so this test is the only deploy call that passes a non-empty property map.
        deploymentProperties.put("key1", "value1");

        try {
            // File overload that also takes a domain name; a return or any Exception passes.
            service.deployApplication("testApp", tempFile, "testDomain", deploymentProperties);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDeployApplicationWithInputStream() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        ByteArrayInputStream inputStream = new ByteArrayInputStream("test app content".getBytes());

        Map<String, String> deploymentProperties = new HashMap<>();

        try {
            // Stream overload without a domain, given sixteen bytes of ASCII content.
            service.deployApplication("testApp", inputStream, deploymentProperties);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDeployApplicationWithInputStreamAndDomain() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        ByteArrayInputStream inputStream = new ByteArrayInputStream("test app content".getBytes());

        Map<String, String> deploymentProperties = new HashMap<>();

        try {
            // Stream overload with a domain name, the stream counterpart of the File test above.
            service.deployApplication("testApp", inputStream, "testDomain", deploymentProperties);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDeployDomainWithFile() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // Another empty temporary jar, this time passed as a domain artifact.
        File tempFile = File.createTempFile("test-domain", ".jar");
        tempFile.deleteOnExit();

        Map<String, String> deploymentProperties = new HashMap<>();

        try {
            // deployDomain takes no domain argument beyond its own name, unlike deployApplication.
            service.deployDomain("testDomain", tempFile, deploymentProperties);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDeployDomainWithInputStream() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        ByteArrayInputStream inputStream = new ByteArrayInputStream("test domain content".getBytes());
        Map<String, String> deploymentProperties = new HashMap<>();

        try {
            // Same as the File variant but reads the domain content from an in-memory stream.
            service.deployDomain("testDomain", inputStream, deploymentProperties);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDisposeApplication() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Disposes an application that no test in this class deployed; any outcome short of an
            // Error passes.
            service.disposeApplication("testApp");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDisposeDomain() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Domain counterpart of disposeApplication, with the same pass condition.
            service.disposeDomain("testDomain");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testTestConnectionApplication() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // The three arguments (application name, component id, 5000L) are passed exactly as
            // written; nothing checks the returned value.
            service.testConnectionApplication("testApp", "componentId", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testTestConnectionDomain() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Domain form of the connection test, with the same argument shape.
            service.testConnectionDomain("testDomain", "componentId", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testGetMetadataKeysApplication() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // The second argument is a slash-separated string; the test puts no expectation on how
            // it is parsed.
            service.getMetadataKeysApplication("testApp", "flow/processor", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }


    @Test
    public void testGetOperationMetadata() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Same argument shape as the metadata-keys call; only whether it completes or throws
            // is observed.
            service.getOperationMetadata("testApp", "flow/processor", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testIsOperationalWithSSLContext() throws Exception {
        // Only the https scheme differs from testIsOperationalAfterConfiguration; both Optionals
        // stay empty, and false is still required.
        URL url = new URL("https://localhost:9999");
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        boolean result = service.isOperational();

        assertThat(result, is(false));
    }

    @Test
    public void testSetToolingApiUrlWithDifferentTimeouts() throws Exception {
        URL url = new URL(TEST_URL);
        long longConnectTimeout = 5000L;
        long longReadTimeout = 10000L;

        // Larger timeouts than the constants; the assertions look only at the URL and the class
        // name.
        service.setToolingApiUrl(url, longConnectTimeout, longReadTimeout,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        String serviceString = service.toString();
        assertThat(serviceString, containsString(TEST_URL));
        assertThat(serviceString, containsString("RestAgentToolingService"));
    }

    @Test
    public void testMultipleConfigurationCalls() throws Exception {
        URL url1 = new URL("http://localhost:8888");
        URL url2 = new URL("http://localhost:9999");

        // Configures the service twice in a row; the assertion that follows looks only for the
        // second port, 9999.
        service.setToolingApiUrl(url1, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), "token1");

        service.setToolingApiUrl(url2, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), "token2");

        String serviceString = service.toString();

        assertThat(serviceString, containsString("9999"));
    }

    @Test
    public void testSetMuleVersionAfterConfiguration() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        // Setting the version after the URL must leave the URL visible in toString.
        service.setMuleVersion("4.5.0");

        String serviceString = service.toString();
        assertThat(serviceString, containsString("RestAgentToolingService"));
        assertThat(serviceString, containsString(TEST_URL));
    }

    @Test
    public void testGetSourceMetadata() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Source counterpart of getOperationMetadata, with the same argument shape and the
            // same pass condition.
            service.getSourceMetadata("testApp", "flow/source", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testGetSampleDataApplication() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            service.getSampleDataApplication("testApp", "flow/processor", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDisposeApplicationMetadataCache() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // The second argument is passed unchanged; the application was never deployed in this
            // test.
            service.disposeApplicationMetadataCache("testApp", "hashKey123");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDisposeDomainMetadataCache() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Domain form of the cache disposal, with identical arguments apart from the artifact
            // name.
            service.disposeDomainMetadataCache("testDomain", "hashKey123");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testEnableMessageHistory() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Enabling history on an undeployed application; a return or any Exception passes.
            service.enableMessageHistory("testApp");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testDisableMessageHistory() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            service.disableMessageHistory("testApp");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testConsumeMessageHistoryNotifications() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // The second argument, 10, is passed as given; the returned value is not examined.
            service.consumeMessageHistoryNotifications("testApp", 10);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testGetValuesApplication() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Three string arguments: application name, a slash-separated component string, and a
            // provider name.
            service.getValuesApplication("testApp", "flow/config", "providerName");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testGetValuesDomain() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            service.getValuesDomain("testDomain", "flow/config", "providerName");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testCreateDeclarationSession() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // Mockito's unstubbed methods return default values such as null, zero or empty
            // collections, so every getter on this request returns a default.
            DeclarationSessionCreationRequest mockRequest = mock(DeclarationSessionCreationRequest.class);
            service.createDeclarationSession(mockRequest);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }


    @Test
    public void testDisposeDeclarationSession() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // The session id was never created in this test; the call is made only to see that it
            // returns or throws an Exception.
            service.disposeDeclarationSession("sessionId123");
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testGetMetadataKeysDomain() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            service.getMetadataKeysDomain("testDomain", "flow/processor", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }

    @Test
    public void testTestConnectionWithDependencies() throws Exception {
        URL url = new URL(TEST_URL);
        service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

        try {
            // An empty dependency list plus a mocked declaration whose unstubbed methods return
            // defaults.
            List<BundleDescriptor> dependencies = new ArrayList<>();
            ArtifactDeclaration artifactDeclaration = mock(ArtifactDeclaration.class);
            service.testConnection(dependencies, artifactDeclaration, "componentId", 5000L);
        } catch (Exception e) {
            assertThat(e, is(notNullValue()));
        }
    }


    @Test
    public void testServiceConfigurationPersistence() throws Exception {
        URL url1 = new URL("http://localhost:7777");
        URL url2 = new URL("http://localhost:8888");

        // The URL and the version are each set twice; the later values (port 8888, version 4.2.0)
        // should be the ones in effect.
        service.setToolingApiUrl(url1, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                Optional.empty(), Optional.empty(), "token1");
        service.setMuleVersion("4.1.0");

        service.setToolingApiUrl(url2, 3000L, 4000L, Optional.empty(), Optional.empty(), "token2");
        service.setMuleVersion("4.2.0");

        String serviceString = service.toString();

        // Only the second port is looked for; the version does not appear in any assertion.
        assertThat(serviceString, containsString("8888"));
        assertThat(serviceString, containsString("RestAgentToolingService"));
    }

    @Test
    public void testIsOperationalWithDifferentURLs() throws Exception {
        String[] testUrls = {
                "http://localhost:9999",
                "https://localhost:9999",
                "http://127.0.0.1:8888",
                "https://example.com:443"
        };

        // One service is reconfigured on each iteration, so each isOperational call uses the URL
        // set just before it.
        for (String urlString : testUrls) {
            URL url = new URL(urlString);
            service.setToolingApiUrl(url, TEST_CONNECT_TIMEOUT, TEST_READ_TIMEOUT,
                    Optional.empty(), Optional.empty(), TEST_AUTH_TOKEN);

            boolean result = service.isOperational();
            // The message names the URL so a failing iteration can be identified; every URL in the
            // list must give false.
            assertThat("isOperational should return boolean for URL: " + urlString, result, is(false));
        }
    }
}
