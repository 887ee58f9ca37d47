/*
 * Hooks for watching Value evaluation, each a no-op by default; monitorComputation just runs the
 * computation and returns its result. NO_OP is the shared do-nothing instance, and a Factory
 * builds debuggers either from a DebugTrace through TracerDebuggerFactory or from
 * SimpleEvaluationDebugger.
 */
package org.mule.tooling.utils.value;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.osgi.service.debug.DebugTrace;
import org.mule.tooling.utils.value.impl.SimpleEvaluationDebugger;
import org.mule.tooling.utils.value.impl.TracerDebuggerFactory;

public interface EvaluationDebugger extends EvaluationContext.Debugger {

    public static final EvaluationDebugger NO_OP = new EvaluationDebugger() {};

    public static EvaluationDebugger noOpDebugger() {
        return NO_OP;
    }


    default void addDescription(String description) {}

    default <V> Optional<V> monitorComputation(Value<V> valueToCompute, Supplier<Optional<V>> computation) {
        return computation.get();
    }

    /**
     * The empty body means both show overloads do nothing unless overridden.
     */
    @Override
    default void show(Supplier<Object> ... messages) {}

    public static interface Factory {

        EvaluationDebugger newDebugger();

        /**
         * Reports enabled unless an implementation overrides this.
         */
        default boolean isEnabled() {
            return true;
        }

    }

    public static Factory tracerBasedFactory(Supplier<DebugTrace> tracerProvider, String pluginId , String optionId) {
        return TracerDebuggerFactory.create(tracerProvider, pluginId, optionId);
    }

    public static Factory simpleFactory() {
        return SimpleEvaluationDebugger::newDebugger;
    }
}
