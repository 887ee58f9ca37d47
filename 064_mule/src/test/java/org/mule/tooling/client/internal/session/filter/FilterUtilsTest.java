/*
 * Checks that FilterUtils.getParameterConfiguredValue gives an empty Optional when the declaration
 * it searches has no parameter groups, using a Mockito mock in place of a real declaration.
 */
package org.mule.tooling.client.internal.session.filter;

import static org.junit.Assert.assertFalse;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.Optional;

import org.junit.Test;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

public class FilterUtilsTest {

    @Test
    public void testGetParameterConfiguredValue_EmptyGroups() {
        ParameterizedElementDeclaration parameterizedElement = mock(ParameterizedElementDeclaration.class);
        // With no groups stubbed there is nothing to search, so the lookup for any name, here
        // "anyParam", is expected to find no configured value.
        when(parameterizedElement.getParameterGroups()).thenReturn(Collections.emptyList());

        Optional<ParameterValue> result = FilterUtils.getParameterConfiguredValue(parameterizedElement, "anyParam");
        assertFalse(result.isPresent());
    }

}
