/*
 * Checks that SaveCorsModelHandler writes origins into an element's nested property collections
 * and that LoadCorsModelHandler reads the same origins back. The first test follows the key paths
 * of the written tree and compares each loaded field. The second covers the rules for max age and
 * for saving an empty list.
 */
package org.mule.tooling.ui.contribution.cors.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.contribution.cors.model.Header;
import org.mule.tooling.ui.contribution.cors.model.Method;
import org.mule.tooling.ui.contribution.cors.model.Origin;

class CorsModelHandlersTest {

    /**
     * Prefix of every collection key; each key also carries the child's position after a
     * semicolon.
     */
    private static final String CORS = "@http://www.garletia.org/schema/mule/cors/";

    /**
     * Builds an Origin whose methods, headers and exposed headers are added in list order, which
     * fixes their indices in the saved tree.
     */
    private static Origin origin(String url, String maxAge, List<String> methods, List<String> headers, List<String> exposed) {
        Origin origin = new Origin(url);
        origin.setAccessControlMaxAge(maxAge);
        methods.forEach(m -> origin.getMethods().add(new Method(m)));
        headers.forEach(h -> origin.getHeaders().add(new Header(h)));
        exposed.forEach(h -> origin.getExposeheaders().add(new Header(h)));
        return origin;
    }

    @Test
    void originsSavedToTheElementsPropertiesLoadBackAsTheyWere() {
        PropertyCollectionMap config = new PropertyCollectionMap();
        config.addProperty("name", "Cors_Configuration");
        Origin shop = origin("http://shop.example", "30", Arrays.asList("GET", "POST"), Arrays.asList("X-Shop"), Arrays.asList("X-Trace", "X-Id"));
        Origin any = origin("*", null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

        new SaveCorsModelHandler(Arrays.asList(shop, any), config).saveOrigins();

        // The first origin is stored at index 0 inside the collection "origins;0".
        PropertyCollectionMap first = config.getPropertyCollectionMap(CORS + "origins;0").getPropertyCollectionMap(CORS + "origin;0");
        assertEquals("http://shop.example", first.getProperty("url", null));
        // Index 1 inside the methods collection is the second method, POST.
        assertEquals("POST", first.getPropertyCollectionMap(CORS + "methods;0").getPropertyCollectionMap(CORS + "method;1").getProperty("method", null));
        // The exposed headers sit in the collection at index 2, and their second entry, index 1,
        // is X-Id.
        assertEquals("X-Id", first.getPropertyCollectionMap(CORS + "expose-headers;2").getPropertyCollectionMap(CORS + "expose-header;1").getProperty("expose-header", null));
        // Saving leaves the element's own properties in place.
        assertEquals("Cors_Configuration", config.getProperty("name", null));

        List<Origin> loaded = new LoadCorsModelHandler(config).loadOrigins();

        assertEquals(2, loaded.size());
        // Origins are found by url, so the test does not depend on the order in which they load.
        Origin shopLoaded = loaded.stream().filter(o -> o.getUrl().equals("http://shop.example")).findFirst().get();
        assertEquals("30", shopLoaded.getAccessControlMaxAge());
        assertEquals(Arrays.asList("GET", "POST"), shopLoaded.getMethodsAsString());
        assertEquals(Arrays.asList("X-Shop"), shopLoaded.getHeadersAsString());
        assertEquals(Arrays.asList("X-Trace", "X-Id"), shopLoaded.getExposeheadersAsString());
        Origin anyLoaded = loaded.stream().filter(o -> o.getUrl().equals("*")).findFirst().get();
        // An origin saved without max age or lists loads with a null max age and three empty
        // lists.
        assertNull(anyLoaded.getAccessControlMaxAge());
        assertTrue(anyLoaded.getMethods().isEmpty() && anyLoaded.getHeaders().isEmpty() && anyLoaded.getExposeheaders().isEmpty());
    }

    @Test
    void maxAgeIsKeptOnlyAsANumberAndNoOriginsLeaveNoChildren() {
        PropertyCollectionMap config = new PropertyCollectionMap();
        // Two origins, "0600" and "soon", test how max age is written.
        new SaveCorsModelHandler(Arrays.asList(origin("a", "0600", Collections.emptyList(), Collections.emptyList(), Collections.emptyList()),
                                               origin("b", "soon", Collections.emptyList(), Collections.emptyList(), Collections.emptyList())), config)
            .saveOrigins();

        List<Origin> loaded = new LoadCorsModelHandler(config).loadOrigins();
        // "0600" comes back as "600" and "soon" comes back null, so only values that parse as a
        // number are kept.
        assertEquals("600", loaded.stream().filter(o -> o.getUrl().equals("a")).findFirst().get().getAccessControlMaxAge());
        assertNull(loaded.stream().filter(o -> o.getUrl().equals("b")).findFirst().get().getAccessControlMaxAge());

        // Saving an empty list into the same element removes the collections written before.
        new SaveCorsModelHandler(Collections.emptyList(), config).saveOrigins();
        assertTrue(config.getPropertyCollections().isEmpty());
        assertTrue(new LoadCorsModelHandler(config).loadOrigins().isEmpty());
    }
}
