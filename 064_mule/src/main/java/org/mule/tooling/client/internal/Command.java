package org.mule.tooling.client.internal;

import java.util.Arrays;

/**
 * Invokes methods by name, with both parameter types and arguments given as strings.
 */
public interface Command {

    Object invokeMethod(String methodName, String[] paramTypes, String[] args);

    /**
     * @param targetClass the Class that represents something to be invoked
     * @param methodName  a method name to invoke
     * @return a {@link RuntimeException} to be thrown because no method named {@code methodName} was found in
     * {@code targetClass}
     */
    static RuntimeException methodNotFound(Class<? extends Command> targetClass, String methodName) {
        return new IllegalArgumentException(String.format("Method '%s' not found on '%s'", methodName, targetClass));
    }

    /**
     * The message lists the parameter types in Arrays.toString form, such as "[java.lang.String,
     * int]".
     */
    static RuntimeException notMatchingMethod(Class<? extends Command> targetClass, String methodName, String[] paramTypes) {
        return new IllegalArgumentException(String.format("Method '%s' not found on '%s' for parameter types '%s'", methodName, targetClass, Arrays.toString(paramTypes)));
    }

    /**
     * Checks that the call brings one argument per expected parameter, each declared with the expected class name.
     */
    default void validateInput(String[] arguments, String[] paramTypes, Class<?>... expectedTypes) {
        if (arguments.length != expectedTypes.length || paramTypes.length != expectedTypes.length) {
            throw new IllegalArgumentException(String.format("Expected %s arguments of types '%s' but got '%s'", expectedTypes.length,
                                                             Arrays.toString(expectedTypes), Arrays.toString(paramTypes)));
        }
        for (int i = 0; i < expectedTypes.length; i++) {
            if (!expectedTypes[i].getName().equals(paramTypes[i])) {
                throw new IllegalArgumentException(String.format("Argument %s should be of type '%s' but it is '%s'", i,
                                                                 expectedTypes[i].getName(), paramTypes[i]));
            }
        }
    }
}
