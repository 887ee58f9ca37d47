// Stand-in for outside code: a processor parameter as an interceptor sees it.
package org.mule.runtime.api.interception;

public interface ProcessorParameterValue {

  String parameterName();

  String providedValue();

  Object resolveValue();
}
