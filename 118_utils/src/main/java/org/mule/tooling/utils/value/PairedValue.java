/*
 * A Value yielding a Pair; unpair maps it through MappedValue, passing the pair's left and right
 * parts to the combiner.
 */
package org.mule.tooling.utils.value;

import java.util.function.BiFunction;

import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.value.impl.MappedValue;

public interface PairedValue<C1, C2> extends Value<Pair<C1, C2>> {

    public default<R> Value<R> unpair(BiFunction<C1, C2, R> pairCombiner) {
        return new MappedValue<>(this, pair -> pairCombiner.apply(pair.getLeft(),pair.getRight()));
    }

}
