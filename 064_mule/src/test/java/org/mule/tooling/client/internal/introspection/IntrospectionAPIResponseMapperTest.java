/*
 * Unit tests for the static IntrospectionAPIResponseMapper.get overloads, which turn introspector
 * model objects into tooling API objects. One builds a flow map and checks that both boolean flags
 * carry over for each flow name. The other builds a Java components result holding two plugins and
 * checks the map size and every field of one plugin.
 */
package org.mule.tooling.client.internal.introspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garletia.runtime.introspector.model.Flow;
import com.garletia.runtime.introspector.model.java.JavaComponentsResult;
import com.garletia.runtime.introspector.model.java.MulePlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mule.tooling.client.api.introspection.IntrospectionFlow;
import org.mule.tooling.client.api.introspection.IntrospectionJavaComponents;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;

public class IntrospectionAPIResponseMapperTest {

    @Test
    public void testGet_IntrospectionFlowMapping() {
        // Per the asserts below, the first constructor flag maps to isTrigger and the second to
        // isApiImplementation; the two flows use opposite values, so a swapped mapping fails.
        Flow flow1 = new Flow(true, false);
        Flow flow2 = new Flow(false, true);

        Map<String, Flow> flows = new HashMap<>();
        flows.put("flow1", flow1);
        flows.put("flow2", flow2);

        Map<String, IntrospectionFlow> result = IntrospectionAPIResponseMapper.get(flows);

        // Keys stay as the flow names, so each flow is looked up by the same key it was stored
        // under.
        assertEquals(2, result.size());
        assertTrue(result.get("flow1").isTrigger());
        assertFalse(result.get("flow1").isApiImplementation());
        assertFalse(result.get("flow2").isTrigger());
        assertTrue(result.get("flow2").isApiImplementation());
    }

    @Test
    public void testGet_IntrospectionJavaComponentsMapping() {
        MulePlugin plugin1 = new MulePlugin("plugin1", "com.group", "asset1", "1.0.0", Arrays.asList("8", "11"));
        MulePlugin plugin2 = new MulePlugin("plugin2", "org.group", "asset2", "2.0.0", Arrays.asList("11", "17"));

        Map<String, MulePlugin> plugins = new HashMap<>();
        plugins.put("plugin1", plugin1);
        plugins.put("plugin2", plugin2);

        // Only the plugin map is filled; the other arguments are empty or false.
        JavaComponentsResult javaComponents = new JavaComponentsResult(plugins, Collections.emptyList(),false,Collections.emptyList());

        IntrospectionJavaComponents result = IntrospectionAPIResponseMapper.get(javaComponents);

        assertEquals(2, result.getMulePlugins().size());

        // Only plugin1 is checked field by field; plugin2 counts only toward the size.
        IntrospectionMulePlugin introspectionPlugin1 = result.getMulePlugins().get("plugin1");
        assertEquals("plugin1", introspectionPlugin1.getName());
        assertEquals("com.group", introspectionPlugin1.getGroupId());
        assertEquals("asset1", introspectionPlugin1.getAssetId());
        assertEquals("1.0.0", introspectionPlugin1.getSemverVersion());
        assertEquals(Arrays.asList("8", "11"), introspectionPlugin1.getSupportedJavaVersions());
    }
}
