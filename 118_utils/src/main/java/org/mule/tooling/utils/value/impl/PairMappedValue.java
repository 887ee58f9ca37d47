/*
 * Maps the source result to a Pair of two components, each built from the same source value. An
 * empty source result stays empty.
 */
package org.mule.tooling.utils.value.impl;

import java.util.function.Function;

import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.value.PairedValue;
import org.mule.tooling.utils.value.Value;

public class PairMappedValue<R, C1, C2> extends MappedValue<R, Pair<C1, C2>> implements PairedValue<C1, C2> {

	public PairMappedValue(Value<R> source, Function<R, C1> component1Mapper, Function<R, C2> component2Mapper) {
		super(source, val -> Pair.of(component1Mapper.apply(val), component2Mapper.apply(val)));
	}

}
