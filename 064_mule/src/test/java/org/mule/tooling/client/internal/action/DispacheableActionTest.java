/*
 * Tests that DispacheableAction passes perform calls straight to its wrapped Action. It also
 * checks that invokeMethod, given a method name, parameter type names and string arguments, turns
 * each argument into an object through the Serializer and then calls perform on the delegate. A
 * wrong argument count or a declared type that does not match must fail with
 * IllegalStateException.
 */
package org.mule.tooling.client.internal.action;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.internal.serialization.Serializer;

public class DispacheableActionTest {

    private Action<String> delegate;
    private Serializer serializer;
    private DispacheableAction<String> dispacheableAction;

    @Before
    public void setUp() {
        delegate = mock(Action.class);
        serializer = mock(Serializer.class);
        // String.class is the action's input type; the type-mismatch test below relies on this,
        // since it declares Integer instead.
        dispacheableAction = new DispacheableAction<>(delegate, String.class, serializer);
    }

    @Test
    public void testPerform() {
        String input = "test";
        dispacheableAction.perform(input);
        verify(delegate).perform(input);
    }

    @Test
    public void testInvokeMethodPerform() {
        String methodName = "perform";
        String[] parameterTypes = {String.class.getName()};
        String[] args = {"serializedData"};
        String deserializedData = "deserializedData";

        // Stubbing the mock serializer lets the test confirm that the deserialized value, not the
        // raw string, reaches the delegate.
        when(serializer.deserialize("serializedData")).thenReturn(deserializedData);

        dispacheableAction.invokeMethod(methodName, parameterTypes, args);

        verify(serializer).deserialize("serializedData");
        verify(delegate).perform(deserializedData);
    }

    /**
     * One declared parameter type but two arguments; invokeMethod is expected to reject the
     * mismatched count with IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void testInvokeMethodPerformWithWrongNumberOfArguments() {
        String methodName = "perform";
        String[] parameterTypes = {String.class.getName()};
        String[] args = {"arg1", "arg2"};

        dispacheableAction.invokeMethod(methodName, parameterTypes, args);
    }

    /**
     * The declared type Integer differs from the String input type given at construction, so
     * IllegalStateException is expected.
     */
    @Test(expected = IllegalStateException.class)
    public void testInvokeMethodPerformWithWrongTypeOfArguments() {
        String methodName = "perform";
        String[] parameterTypes = {Integer.class.getName()};
        String[] args = {"serializedData"};

        dispacheableAction.invokeMethod(methodName, parameterTypes, args);
    }
}
