/*
 * Public base for evaluation contexts that passes the given outbound requests object to
 * InternalEvaluationContextImpl and adds nothing else.
 */
package org.mule.tooling.utils.value;

import org.mule.tooling.utils.value.impl.InternalEvaluationContextImpl;

public class AbstractEvaluationContext<O extends EvaluationContext.OutboundRequests> extends InternalEvaluationContextImpl<O> {


    protected AbstractEvaluationContext(O outboundRequests) {
        super(outboundRequests);
    }

}
