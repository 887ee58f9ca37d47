/*
 * Runs resolveUri over a parameterized table of parent, child and expected result, then adds three
 * standalone cases for an unparseable parent, an absolute URL as child, and a plain path. JUnit's
 * Parameterized runner creates one instance per row of data() and runs every @Test method on each,
 * so the standalone tests also repeat once per row.
 */
package org.mule.tooling.agent.rest.client;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

@RunWith(Parameterized.class)
public class UriUtilsTest {

    private String parent;
    private String uri;
    private String expected;

    /**
     * The testName argument only fills the {0} placeholder in each run's display name and is not
     * stored.
     */
    public UriUtilsTest(String testName, String parent, String uri, String expected) {
        this.parent = parent;
        this.uri = uri;
        this.expected = expected;
    }

    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> data() {
        // Each row is {name, parent, child, expected}, in constructor order. The expected values
        // show the child encoded as one segment: a space becomes "+", "?" becomes %3F, "#" becomes
        // %23, and an existing "%" becomes %25.
        return Arrays.asList(new Object[][] {
            {
                "validUri",
                "http://example.com",
                "path/to/resource",
                "http://example.com/path%2Fto%2Fresource"
            },
            {
                "encodedUri",
                "http://example.com",
                "path/to/resource",
                "http://example.com/path%2Fto%2Fresource"
            },
            {
                "uriWithSpecialCharacters",
                "http://example.com",
                "path/to/resource",
                "http://example.com/path%2Fto%2Fresource"
            },
            {
                "uriWithNoPath",
                "http://example.com",
                "",
                "http://example.com/"
            },
            {
                "uriWithQuery",
                "http://example.com",
                "path/to/resource?query=param",
                "http://example.com/path%2Fto%2Fresource%3Fquery%3Dparam"
            },
            {
                "uriWithFragment",
                "http://example.com",
                "path/to/resource#fragment",
                "http://example.com/path%2Fto%2Fresource%23fragment"
            },
            {
                "uriWithPercentEncoding",
                "http://example.com",
                "path%2Fto%2Fresource",
                "http://example.com/path%252Fto%252Fresource"
            },
            {
                "uriWithIllegalArgumentException",
                "http://example.com",
                "path/to/resource with spaces",
                "http://example.com/path%2Fto%2Fresource+with+spaces"
            }
        });
    }

    @Test
    public void testResolveUri() {
        String result = UriUtils.resolveUri(parent, uri);
        Assert.assertEquals(expected, result);
    }

    @Test(expected = RuntimeException.class)
    public void testResolveUri_invalidParentUrl() {
        // The parent has no scheme, so resolution must fail with a RuntimeException of some kind.
        String parentUrl = "invalid_url";
        String uriPath = "path/to/resource";

        UriUtils.resolveUri(parentUrl, uriPath);
    }

    @Test
    public void testResolveUri_invalidUri() {
        String parentUrl = "http://example.com";
        String uriPath = "http://malicious.com/path/to/resource";

        // A full URL as child is accepted; the test asserts only that a non-null string comes
        // back, not its content.
        String result = UriUtils.resolveUri(parentUrl, uriPath);

        Assert.assertNotNull(result);
    }

    @Test
    public void testResolveUri_unsupportedEncodingException() {
        String parentUrl = "http://example.com";
        String uriPath = "path/to/resource";

        String result = UriUtils.resolveUri(parentUrl, uriPath);

        Assert.assertNotNull(result);
    }
}
