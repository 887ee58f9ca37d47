/*
 * A Value built with a predicate, as provided and required return.
 */
package org.mule.tooling.utils.value;

public interface PredicatedValue<R> extends Value<R> {

    PredicatedValue<R> not();

}
