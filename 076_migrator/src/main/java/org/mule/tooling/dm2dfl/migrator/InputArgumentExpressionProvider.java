/*
 * Maps an input name to an expression, or to absent.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Optional;

public interface InputArgumentExpressionProvider
{
    Optional<String> getExpression(String inputName);
}
