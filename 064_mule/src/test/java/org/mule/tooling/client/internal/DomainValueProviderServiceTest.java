/*
 * Checks that DomainValueProviderService answers a value request by delegating to its
 * RemoteDomainInvoker and returning whatever that invoker produces. setUp builds the service from
 * mocked collaborators, the test stubs the invoker to return a fixed ValueResult, then checks the
 * returned object and the invoker call.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.ValueProviderCache;

@RunWith(MockitoJUnitRunner.class)
public class DomainValueProviderServiceTest {

    @Mock
    private RemoteDomainInvoker remoteDomainInvoker;

    @Mock
    private Supplier<List<ExtensionModel>> extensionModelsSupplier;

    @Mock
    private Serializer serializer;

    @Mock
    private LazyValue<ValueProviderCache> valueProvidersCache;

    @Mock
    private LazyValue<? extends ComponentLocator<ComponentAst>> locator;

    @Mock
    private ValueProviderRequest valueProviderRequest;

    @Mock
    private ValueResult mockValueResult;

    private DomainValueProviderService domainValueProviderService;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        // The raw LazyValue cast lets the wildcard-typed locator mock pass to the constructor
        // without a generic type match; the supplier, serializer and cache mocks are never
        // stubbed, so any use returns Mockito defaults.
        domainValueProviderService = new DomainValueProviderService(remoteDomainInvoker, extensionModelsSupplier, serializer, valueProvidersCache, (LazyValue) locator);
    }

    @Test
    public void testDoGetValue() {
        // any() accepts any argument, null included, so the test does not check what the service
        // passes to the invoker.
        when(remoteDomainInvoker.evaluateWithRemoteDomain(any())).thenReturn(mockValueResult);
        ValueResult result = domainValueProviderService.doGetValue(valueProviderRequest);
        assertNotNull(result);
        assertEquals(mockValueResult, result);
        // Without a times() mode, verify expects exactly one call.
        verify(remoteDomainInvoker).evaluateWithRemoteDomain(any());
    }
}
