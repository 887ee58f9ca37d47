/*
 * A call that takes one argument, returns a result and may throw the checked exception type E.
 */
package org.mule.tooling.utils.lang;

@FunctionalInterface
public interface CallableWithArgument<P,R, E extends Throwable>
{
    R call(final P p) throws E;
}
