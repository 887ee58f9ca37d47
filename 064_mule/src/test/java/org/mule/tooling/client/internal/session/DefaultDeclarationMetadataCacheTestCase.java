/*
 * Tests how DefaultDeclarationMetadataCache caches metadata keys and component metadata types. The
 * storage is plain maps owned by the test, so each test can inspect what was kept. In most tests a
 * mocked id generator returns a fixed id, and the cache is called with a supplier that counts its
 * runs in an AtomicInteger. One run with one stored entry means the repeated request was answered
 * from storage; two runs with no entry means a failed result was not kept. Two tests swap in a
 * mocked Map to cover a throwing or null read, and one pre-fills a hierarchy of keys and checks
 * which entries a partial-fetch failure removes.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Collections.emptyMap;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Optional.empty;
import static java.util.Optional.of;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_METADATA_KEY;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.hamcrest.MatcherAssert;
import org.junit.Before;
import org.junit.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.ComponentModelVisitor;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.MetadataKeyBuilder;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataKeysContainerBuilder;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.cache.DefaultDeclarationMetadataCache;

public class DefaultDeclarationMetadataCacheTestCase
{

    /**
     * Mocked in setUp and stubbed per test, so each test decides which id the cache sees for keys
     * or output metadata.
     */
    private ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;
    /**
     * Real HashMap handed to the shared cache; tests read its entry set directly to count what the
     * cache stored.
     */
    private Map<String, MetadataResult<MetadataKeysContainer>> keysStorage;
    /**
     * Real HashMap for component metadata types, checked by size in the type tests.
     */
    private Map<String, MetadataType> typesStorage;
    /**
     * Mocked declaration whose name and declaring extension match the single operation and
     * extension built in setUp.
     */
    private OperationElementDeclaration elementDeclaration;
    private ExtensionModelProvider extensionModelProvider;
    /**
     * Mocked result returned by the key suppliers; each test stubs isSuccess to choose whether the
     * cache may keep it.
     */
    private MetadataResult<MetadataKeysContainer> metadataKeysResult;
    private MetadataResult<ComponentMetadataTypesDescriptor> metadataTypesResult;
    private MetadataType metadataType;
    /**
     * Cache built over the fields above, so every test that uses it shares the same maps and mocks
     * with the assertions.
     */
    private DeclarationMetadataCache metadataCache;

    @SuppressWarnings("unchecked")
    @Before
    public void setUp() {
        cacheIdGenerator = mock(ToolingCacheIdGenerator.class);
        metadataKeysResult = mock(MetadataResult.class);
        metadataTypesResult = mock(MetadataResult.class);
        metadataType = mock(MetadataType.class);
        typesStorage = new HashMap<>();
        keysStorage = new HashMap<>();

        String opName = "op";

        OutputModel outputModel = mock(OutputModel.class);
        // The output is stubbed as dynamic while the attributes output below is not, which gives
        // the cache one dynamic type to resolve and one static type.
        when(outputModel.hasDynamicType()).thenReturn(true);
        when(outputModel.getType()).thenReturn(metadataType);
        OutputModel attributesModel = mock(OutputModel.class);
        when(attributesModel.hasDynamicType()).thenReturn(false);
        when(attributesModel.getType()).thenReturn(metadataType);

        OperationModel operationModel = mock(OperationModel.class);
        when(operationModel.getName()).thenReturn(opName);
        // Mimics visitor dispatch: accept calls visit with this same operation model, so code
        // walking the model through a ComponentModelVisitor reaches the operation as it would with
        // a real model.
        doAnswer(invocation -> {
            ComponentModelVisitor visitor = invocation.getArgument(0);
            visitor.visit(operationModel);
            return null;
        }).when(operationModel).accept(any());
        when(operationModel.getOutput()).thenReturn(outputModel);
        when(operationModel.getOutputAttributes()).thenReturn(attributesModel);

        String extensionName = "extension";
        ExtensionModel extensionModel = mock(ExtensionModel.class);
        when(extensionModel.getName()).thenReturn(extensionName);
        when(extensionModel.getOperationModels()).thenReturn(singletonList(operationModel));
        extensionModelProvider = mock(ExtensionModelProvider.class);
        when(extensionModelProvider.getAll()).thenReturn(singleton(extensionModel));
        // Any extension name resolves to the same mocked extension, so lookups do not depend on
        // the exact name the cache passes.
        when(extensionModelProvider.get(any())).thenReturn(of(extensionModel));
        when(extensionModelProvider.getAllNames()).thenReturn(singleton(extensionName));

        // Name "op" and extension "extension" equal the mocked models, so a lookup from the
        // declaration to its model finds the operation.
        elementDeclaration = mock(OperationElementDeclaration.class);
        when(elementDeclaration.getName()).thenReturn(opName);
        when(elementDeclaration.getDeclaringExtension()).thenReturn(extensionName);

        // All four collaborators are mocks or maps held by the test, which is what lets the
        // assertions see stored entries and supplier calls.
        metadataCache = new DefaultDeclarationMetadataCache(cacheIdGenerator, typesStorage, keysStorage, extensionModelProvider);

    }

    @SuppressWarnings("unchecked")
    @Test
    public void exceptionWhenGettingValueFromCache() {
        String key = "key";
        when(cacheIdGenerator.getIdForMetadataKeys(eq(elementDeclaration))).thenReturn(of(key));
        // A successful result is what makes the supplier's value eligible to be written back to
        // storage.
        when(metadataKeysResult.isSuccess()).thenReturn(true);
        AtomicInteger calls = new AtomicInteger();
        // A mocked Map replaces the shared HashMap so that containsKey, get and put can be stubbed
        // and verified one by one.
        Map<String, MetadataResult<MetadataKeysContainer>> mockStorage = mock(Map.class);
        when(mockStorage.containsKey(key)).thenReturn(true);
        when(mockStorage.get(key)).thenThrow(new RuntimeException("Expected exception"));
        // This local cache shadows the field so it uses the mocked storage; the field's cache is
        // untouched.
        DeclarationMetadataCache metadataCache =
                new DefaultDeclarationMetadataCache(cacheIdGenerator, typesStorage, mockStorage, extensionModelProvider);
        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);

        // Exactly one supplier run, then one read and one write under the same id, show that the
        // failed read was treated as a miss and the fresh result stored.
        MatcherAssert.assertThat(calls.get(), is(1));
        verify(mockStorage).containsKey(key);
        verify(mockStorage).get(key);
        verify(mockStorage).put(eq(key), any());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void nullValue() {
        String key = "key";
        when(cacheIdGenerator.getIdForMetadataKeys(eq(elementDeclaration))).thenReturn(of(key));
        when(metadataKeysResult.isSuccess()).thenReturn(true);
        AtomicInteger calls = new AtomicInteger();
        Map<String, MetadataResult<MetadataKeysContainer>> mockStorage = mock(Map.class);
        when(mockStorage.containsKey(key)).thenReturn(true);
        when(mockStorage.get(key)).thenReturn(null);
        DeclarationMetadataCache metadataCache =
                new DefaultDeclarationMetadataCache(cacheIdGenerator, typesStorage, mockStorage, extensionModelProvider);
        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);

        MatcherAssert.assertThat(calls.get(), is(1));
        verify(mockStorage).containsKey(key);
        verify(mockStorage).get(key);
        verify(mockStorage).put(eq(key), any());
    }

    @Test
    public void keysStoredIfSuccess() {
        String key = "key";
        when(cacheIdGenerator.getIdForMetadataKeys(eq(elementDeclaration))).thenReturn(of(key));
        when(metadataKeysResult.isSuccess()).thenReturn(true);
        AtomicInteger calls = new AtomicInteger();

        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);
        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);

        MatcherAssert.assertThat(calls.get(), is(1));
        MatcherAssert.assertThat(keysStorage.entrySet(), hasSize(1));
    }

    @Test
    public void keysNotStoredIfFailure() {
        String key = "key";
        when(cacheIdGenerator.getIdForMetadataKeys(eq(elementDeclaration))).thenReturn(of(key));
        when(metadataKeysResult.isSuccess()).thenReturn(false);
        AtomicInteger calls = new AtomicInteger();

        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);
        metadataCache.getMetadataKeys(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, false);

        MatcherAssert.assertThat(calls.get(), is(2));
        MatcherAssert.assertThat(keysStorage.entrySet(), hasSize(0));
    }

    @Test
    public void onPartialKeysFailureUpperLevelsShouldBeRemoved() {
        //1 - Given a component contributing to metadata which has parts at different levels of deep:
        ComponentModel parameterizedModel = mock(ComponentModel.class);
        //1.1 - The component has a category defined:
        BaseTypeBuilder baseTypeBuilder = new BaseTypeBuilder(MetadataFormat.JAVA);
        ObjectType objectType = baseTypeBuilder.objectType().build();

        String multiLevelParameterGroupName = "MultiLevelParameter";
        String categoryName = "category1";
        // The key id property ties the component to the group named MultiLevelParameter and to
        // category1, which is also the root id used below.
        when(parameterizedModel.getModelProperty(MetadataKeyIdModelProperty.class)).thenReturn(of(new MetadataKeyIdModelProperty(objectType, multiLevelParameterGroupName, categoryName)));

        //1.2 - The component has a hierarchical metadata keys group with nested levels:
        ParameterGroupModel parameterGroupModel = mock(ParameterGroupModel.class);
        when(parameterGroupModel.getName()).thenReturn(multiLevelParameterGroupName);
        ParameterModel rootParameterModel = mock(ParameterModel.class);
        String rootLevel = "rootLevel";
        when(rootParameterModel.getName()).thenReturn(rootLevel);
        // Key part orders 1, 2 and 3 for root, first and second level fix the nesting order of the
        // group's parameters.
        when(rootParameterModel.getModelProperty(MetadataKeyPartModelProperty.class)).thenReturn(of(new MetadataKeyPartModelProperty(1, true)));
        when(parameterGroupModel.getParameter(rootLevel)).thenReturn(of(rootParameterModel));

        ParameterModel firstLevelParameterModel = mock(ParameterModel.class);
        String firstLevel = "firstLevel";
        when(firstLevelParameterModel.getName()).thenReturn(firstLevel);
        when(firstLevelParameterModel.getModelProperty(MetadataKeyPartModelProperty.class)).thenReturn(of(new MetadataKeyPartModelProperty(2, true)));
        when(parameterGroupModel.getParameter(firstLevel)).thenReturn(of(firstLevelParameterModel));

        ParameterModel secondLevelParameterModel = mock(ParameterModel.class);
        String secondLevel = "secondLevel";
        when(secondLevelParameterModel.getName()).thenReturn(secondLevel);
        when(secondLevelParameterModel.getModelProperty(MetadataKeyPartModelProperty.class)).thenReturn(of(new MetadataKeyPartModelProperty(3, true)));
        when(parameterGroupModel.getParameter(secondLevel)).thenReturn(of(secondLevelParameterModel));

        // The same list feeds both the group and the component, so walking either one sees the
        // three key parts in order.
        List<ParameterModel> parameterModels = new ArrayList<>();
        parameterModels.add(rootParameterModel);
        parameterModels.add(firstLevelParameterModel);
        parameterModels.add(secondLevelParameterModel);

        when(parameterGroupModel.getParameterModels()).thenReturn(parameterModels);

        when(parameterizedModel.getAllParameterModels()).thenReturn(parameterModels);

        List<ParameterGroupModel> parameterGroupModels = new ArrayList<>();
        parameterGroupModels.add(parameterGroupModel);
        when(parameterizedModel.getParameterGroupModels()).thenReturn(parameterGroupModels);

        //2 - Metadata fetching triggered for a component based on a given ElementDeclaration
        //2.1 - The ElementDeclaration defines values for the root and first levels of the nested MetadataKeyId
        ParameterGroupElementDeclaration parameterGroupElementDeclaration = new ParameterGroupElementDeclaration(multiLevelParameterGroupName);
        String extension = "extension";
        parameterGroupElementDeclaration.setDeclaringExtension(extension);

        ParameterElementDeclaration rootLevelParameterElementDeclaration = new ParameterElementDeclaration(rootLevel);
        rootLevelParameterElementDeclaration.setDeclaringExtension(extension);
        // Only root and first level get values, A1 and A1:B11, so the declared context stops one
        // level above secondLevel.
        rootLevelParameterElementDeclaration.setValue(ParameterSimpleValue.of("A1"));
        parameterGroupElementDeclaration.addParameter(rootLevelParameterElementDeclaration);

        ParameterElementDeclaration firstLevelParameterElementDeclaration = new ParameterElementDeclaration(firstLevel);
        firstLevelParameterElementDeclaration.setDeclaringExtension(extension);
        firstLevelParameterElementDeclaration.setValue(ParameterSimpleValue.of("A1:B11"));
        parameterGroupElementDeclaration.addParameter(firstLevelParameterElementDeclaration);

        //Mock the used value for the metadata keys fetching:
        when(elementDeclaration.getParameterGroup(multiLevelParameterGroupName)).thenReturn(of(parameterGroupElementDeclaration));

        //3 - The fetching will fail at a particular depth, emit a partial failure
        //3 - A set up with the upper metadata fetching steps that have previously succeeded and saved the keys
        //3.1 - A mockup set of keys valid for every level of depth is generated, so its caching id can be used to verify that the correct keys were stored in the cache:
        //Keys for rootLevel for the category, whose key parts for rootLevelId are A1 and A2.
        String rootLevelKey = categoryName;
        //Keys for firstLevel for the category and rootLevelId (A1), whose key parts for firstLevelId are B11 and B12
        String firstLevelKeyForA1 = categoryName + ":A1";
        //Keys for secondLevel for the category and rootLevelId and firstLevelId, whose key parts for secondLevelId are C111 and C112 for A1:B11 and C121 and C122 for A1:B12
        String secondLevelKeyForA1B11 = categoryName + ":A1:B11";
        String secondLevelKeyForA1B12 = categoryName + ":A1:B12";
        //Then two different sets of keys for the same levels but taking a different first level parent (A2).
        String firstLevelKeyForA2 = categoryName + ":A2";
        String secondLevelKeyForA2B21 = categoryName + ":A2:B21";
        String secondLevelKeyForA2B22 = categoryName + ":A2:B22";


        //3.2 - Depending on the depth of the passed ParameterGroupElementDeclarations, the caching id is different.
        when(cacheIdGenerator.getIdForMetadataKeys(any(ElementDeclaration.class))).then(invocationOnMock -> {
            // The answer casts and calls get without checks, so every declaration passed to the
            // generator in this test must be an operation declaration carrying this group.
            OperationElementDeclaration operationElementDeclaration = (OperationElementDeclaration) invocationOnMock.getArgument(0);
            ParameterGroupElementDeclaration groupElementDeclaration = (ParameterGroupElementDeclaration) operationElementDeclaration.getParameterGroup(multiLevelParameterGroupName).get();
            if(groupElementDeclaration.getParameter(firstLevel).isPresent()) {
                return of(secondLevelKeyForA1B11);
            } else if(groupElementDeclaration.getParameter(rootLevel).isPresent()) {
                return of(firstLevelKeyForA1);
            } else {
                return of(rootLevelKey);
            }
        });

        //3.3 The fetching will fail:
        when(metadataKeysResult.isSuccess()).thenReturn(false);
        List<MetadataFailure> failures = new ArrayList<>();
        failures.add(MetadataFailure.Builder.newFailure().withFailureCode(INVALID_METADATA_KEY).onKeys());
        when(metadataKeysResult.getFailures()).thenReturn(failures);

        //3.4 - Take the current keysStorage map, which represents the previous cached data from a successful previous execution about upper levels, and add the hierarchical storage:
        AtomicInteger calls = new AtomicInteger();
        // Seven successful entries: the root list A1 and A2, B11 and B12 under A1, C entries under
        // A1:B11 and A1:B12, and the same shape under A2.
        keysStorage.put(rootLevelKey, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("A1").build(), MetadataKeyBuilder.newKey("A2").build())).build()));
        keysStorage.put(firstLevelKeyForA1, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("B11").build(), MetadataKeyBuilder.newKey("B12").build())).build()));
        keysStorage.put(secondLevelKeyForA1B11, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("C111").build(), MetadataKeyBuilder.newKey("C112").build())).build()));
        keysStorage.put(secondLevelKeyForA1B12, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("C121").build(), MetadataKeyBuilder.newKey("C122").build())).build()));
        keysStorage.put(firstLevelKeyForA2, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("B21").build(), MetadataKeyBuilder.newKey("B22").build())).build()));
        keysStorage.put(secondLevelKeyForA2B21, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("C211").build(), MetadataKeyBuilder.newKey("C212").build())).build()));
        keysStorage.put(secondLevelKeyForA2B22, MetadataResult.success(MetadataKeysContainerBuilder.getInstance().add(categoryName, ImmutableSet.of(MetadataKeyBuilder.newKey("C221").build(), MetadataKeyBuilder.newKey("C222").build())).build()));

        //4 - Perform fetching keys
       metadataCache.getMetadataKeysPartialFetch(parameterizedModel, elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataKeysResult;
        }, true);

        //5 - Expect the storage is modified:
        // Due to the failing fetching, the cached keys for the current context (root, A1 and A1:B11) will be removed
        // so later metadata fetchings in the same context will be sure to execute and force the cached keys flush.
        // Cached keys for sibling contexts, prefilled in the keysStorage map, should not be affected.
        MatcherAssert.assertThat(calls.get(), is(1));
        // Seven pre-filled entries minus the three in the A1:B11 chain (category1, category1:A1,
        // category1:A1:B11) leaves four.
        MatcherAssert.assertThat(keysStorage.entrySet(), hasSize(4));

        // The remaining ids must be the A2 branch and the sibling A1:B12, and none of the removed
        // chain may be among them.
        MatcherAssert.assertThat(keysStorage.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toList())
                , allOf(hasItems(firstLevelKeyForA2, secondLevelKeyForA2B21, secondLevelKeyForA2B22, secondLevelKeyForA1B12),
                not(hasItems(secondLevelKeyForA1B11, firstLevelKeyForA1, rootLevelKey))));
    }

    @Test
    public void typesStoredIfSuccess() {
        String key = "key";
        when(cacheIdGenerator.getIdForComponentOutputMetadata(eq(elementDeclaration))).thenReturn(of(key));
        when(metadataTypesResult.isSuccess()).thenReturn(true);
        // The descriptor carries an output type but no attributes type and no input types, so the
        // cache has a single type to store; one entry in typesStorage follows.
        ComponentMetadataTypesDescriptor descriptor = mock(ComponentMetadataTypesDescriptor.class);
        when(descriptor.getOutputMetadata()).thenReturn(of(metadataType));
        when(descriptor.getOutputAttributesMetadata()).thenReturn(empty());
        when(descriptor.getInputMetadata()).thenReturn(emptyMap());
        when(descriptor.getInputMetadata(any())).thenReturn(empty());
        when(metadataTypesResult.get()).thenReturn(descriptor);
        AtomicInteger calls = new AtomicInteger();

        metadataCache.getComponentMetadata(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataTypesResult;
        }, false);
        metadataCache.getComponentMetadata(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataTypesResult;
        }, false);

        // The second call is answered from storage: one supplier run and one stored type.
        MatcherAssert.assertThat(calls.get(), is(1));
        MatcherAssert.assertThat(typesStorage.entrySet(), hasSize(1));
    }

    @Test
    public void typesNotStoredIfFailure() {
        String key = "key";
        when(cacheIdGenerator.getIdForComponentOutputMetadata(eq(elementDeclaration))).thenReturn(of(key));
        when(metadataTypesResult.isSuccess()).thenReturn(false);
        AtomicInteger calls = new AtomicInteger();

        metadataCache.getComponentMetadata(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataTypesResult;
        }, false);
        metadataCache.getComponentMetadata(elementDeclaration, () -> {
            calls.incrementAndGet();
            return metadataTypesResult;
        }, false);

        MatcherAssert.assertThat(calls.get(), is(2));
        MatcherAssert.assertThat(typesStorage.entrySet(), hasSize(0));
    }

}
