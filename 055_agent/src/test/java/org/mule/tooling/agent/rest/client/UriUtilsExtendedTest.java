/*
 * Exercises UriUtils.resolveUri against one fixed base URL, checking that the child path is
 * percent-encoded as a single segment and appended after a slash, and that bad inputs raise
 * exceptions.
 */
package org.mule.tooling.agent.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mule.tooling.agent.rest.client.UriUtils.resolveUri;

import org.junit.Test;

public class UriUtilsExtendedTest {

    private static final String BASE_URL = "http://localhost:8080/api";

    @Test
    public void testResolveUriWithSimplePath() {
        String result = resolveUri(BASE_URL, "users");
        assertEquals("http://localhost:8080/api/users", result);
    }

    @Test
    public void testResolveUriWithNestedPath() {
        String result = resolveUri(BASE_URL, "users/123/profiles");
        // Slashes in the child are escaped too, so "users/123/profiles" stays one segment: each
        // "/" becomes %2F.
        assertEquals("http://localhost:8080/api/users%2F123%2Fprofiles", result);
    }

    @Test
    public void testResolveUriWithSpecialCharacters() {
        String result = resolveUri(BASE_URL, "search?name=John Doe");
        assertEquals("http://localhost:8080/api/search%3Fname%3DJohn+Doe", result);
    }

    @Test
    public void testResolveUriWithAlreadyEncodedCharacters() {
        String result = resolveUri(BASE_URL, "search%3Fq%3Dterm");
        // Input that is already encoded gets encoded again: "%3F" turns into "%253F", since "%"
        // itself becomes %25.
        assertEquals("http://localhost:8080/api/search%253Fq%253Dterm", result);
    }

    @Test(expected = IllegalArgumentException.class)
    public void testResolveUriWithInvalidUri() {
        resolveUri(BASE_URL, "../../../system");
    }

    @Test
    public void testResolveUriWithEmptyPath() {
        String result = resolveUri(BASE_URL, "");
        // An empty child still yields a trailing slash after the base.
        assertEquals("http://localhost:8080/api/", result);
    }

    @Test
    public void testResolveUriWithInvalidParent() {
        try {
            resolveUri("invalid-url", "path");
            fail("Should have thrown exception");
        } catch (RuntimeException e) {
            // Expected
        }
    }
}
