/*
 * Tests ComponentAstFactory.createAst, which turns a ParameterizedElementDeclaration into a
 * ComponentAst through a DslElementModelFactory. setUp replaces the factory's modelFactory field
 * with a mock via reflection. Each test then stubs the two-step chain: the model factory's result,
 * then that element's component model. A component model present at both steps is returned as is;
 * an empty Optional at either step yields null.
 */
package org.mule.tooling.client.internal.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.dsl.DslElementModel;
import org.mule.runtime.module.tooling.internal.dsl.model.DslElementModelFactory;

public class ComponentAstFactoryTest {

    private DslElementModelFactory mockModelFactory;
    private ComponentAstFactory componentAstFactory;

    /**
     * Builds the factory around a bare mocked Set and then swaps in the mocked model factory; the
     * tests stub and rely only on that injected model factory.
     */
    @Before
    public void setUp() throws Exception {
        mockModelFactory = mock(DslElementModelFactory.class);

        // We need to create the ComponentAstFactory in a way that allows us to
        // inject our mock modelFactory
        componentAstFactory = new ComponentAstFactory(mock(Set.class));

        // Use reflection to inject our mock modelFactory into ComponentAstFactory
        Field modelFactoryField = ComponentAstFactory.class.getDeclaredField("modelFactory");
        // The field is found by the name modelFactory, so renaming that field in
        // ComponentAstFactory makes setUp fail with NoSuchFieldException before any test runs.
        modelFactoryField.setAccessible(true);
        modelFactoryField.set(componentAstFactory, mockModelFactory);
    }

    @Test
    public void testCreateAst_WithComponentModel() {
        // Arrange
        ParameterizedElementDeclaration mockDeclaration = mock(ParameterizedElementDeclaration.class);
        DslElementModel mockDslElementModel = mock(DslElementModel.class);
        ComponentAst mockComponentAst = mock(ComponentAst.class);

        when(mockModelFactory.create(mockDeclaration)).thenReturn(Optional.of(mockDslElementModel));
        when(mockDslElementModel.getComponentModel()).thenReturn(Optional.of(mockComponentAst));

        // Act
        ComponentAst result = componentAstFactory.createAst(mockDeclaration);

        // Assert
        assertNotNull(result);
        // Neither mock overrides equals, so this checks that the exact component model instance is
        // returned.
        assertEquals(mockComponentAst, result);
    }

    @Test
    public void testCreateAst_WithoutComponentModel() {
        // Arrange
        ParameterizedElementDeclaration mockDeclaration = mock(ParameterizedElementDeclaration.class);
        DslElementModel mockDslElementModel = mock(DslElementModel.class);

        when(mockModelFactory.create(mockDeclaration)).thenReturn(Optional.of(mockDslElementModel));
        // The model factory finds an element, but the element has no component model; createAst is
        // expected to return null rather than throw.
        when(mockDslElementModel.getComponentModel()).thenReturn(Optional.empty());

        // Act
        ComponentAst result = componentAstFactory.createAst(mockDeclaration);

        // Assert
        assertNull(result);
    }

    @Test
    public void testCreateAst_ModelFactoryReturnsEmpty() {
        // Arrange
        ParameterizedElementDeclaration mockDeclaration = mock(ParameterizedElementDeclaration.class);

        // Here the first step is already empty, so no element exists to ask for a component model,
        // and the result must still be null.
        when(mockModelFactory.create(mockDeclaration)).thenReturn(Optional.empty());

        // Act
        ComponentAst result = componentAstFactory.createAst(mockDeclaration);

        // Assert
        assertNull(result);
    }
}
