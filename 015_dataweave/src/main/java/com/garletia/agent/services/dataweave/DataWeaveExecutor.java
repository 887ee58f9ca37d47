package com.garletia.agent.services.dataweave;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import org.mule.runtime.core.api.el.ExpressionManager;

/**
 * Executes dataWeave requests against Mule Runtime Mule Expression Manager implementation
 */
public interface DataWeaveExecutor {

    /**
     * Evaluates the request script with the given expression manager. The caller picks the
     * manager, which decides the artifact the script runs against.
     */
    PreviewResponse execute(PreviewRequest parameters, ExpressionManager expressionManager);
}
