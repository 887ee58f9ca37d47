/*
 * Applies the mapper to the source result. An empty result stays empty, and a mapper returning
 * null also gives empty.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Function;

import org.mule.tooling.utils.value.Value;

public class MappedValue<T1, T> extends DecoratedValue<T1, T> {

	private final Function<T1, T> mapper;
	
	public MappedValue(Value<T1> source, Function<T1, T> mapper) {
		super(source);
		this.mapper = mapper;
	}

	@Override
	protected Optional<T> decorate(Optional<T1> original) {
		return original.map(mapper);
	}

}
