/*
 * Adds a type tag to the inherited XA transaction factory, so it satisfies TypedTransactionFactory
 * and reports itself as XA.
 */
package com.garletia.mule.runtime.transaction.internal;

import org.mule.runtime.api.tx.TransactionType;
import org.mule.runtime.core.api.transaction.TypedTransactionFactory;
import org.mule.runtime.core.privileged.transaction.xa.XaTransactionFactory;

public class XaTypedTransactionFactory extends XaTransactionFactory implements TypedTransactionFactory
{

    /**
     * The result is constant, so every instance reports XA.
     */
    @Override
    public TransactionType getType()
    {
        return TransactionType.XA;
    }
}
