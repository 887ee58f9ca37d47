/*
 * A push/pop stack of fields, exposed as a Deque, plus a check for a candidate field.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.Deque;

public interface SafeRecursion
{

    public Deque<SafeRecursionField> getFields();

    public void push( SafeRecursionField recursionField );

    public void pop();

    public boolean checkRecursion( SafeRecursionField recursionField );

}
