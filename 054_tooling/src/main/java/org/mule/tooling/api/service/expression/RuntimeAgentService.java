/*
 * Supplies the runtime's expression language; it also receives a service repository through
 * ServiceRepositoryAware.
 */
package org.mule.tooling.api.service.expression;

import com.garletia.agent.services.injector.ServiceRepositoryAware;

import org.mule.runtime.api.el.ExpressionLanguage;

public interface RuntimeAgentService extends ServiceRepositoryAware {

  ExpressionLanguage getExpressionLanguage();

}
