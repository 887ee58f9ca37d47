package org.mule.tooling.internal.extension.api;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;
import org.mule.tooling.client.api.extension.model.property.InfrastructureParameterModel;

/**
 * Hands out xml orders. Infrastructure parameters use their sequence plus one, and all others draw
 * from a counter starting at 100.
 */
public class XmlOrderSupplier
{

  public static final int CONNECTION_PROVIDER_XML_ORDER = 1;
  private static final int OTHER_XML_ORDER = 100;

  /**
   * Starts at OTHER_XML_ORDER to stay clear of the xml orders taken by infrastructure parameters.
   */
  private AtomicInteger current = new AtomicInteger(OTHER_XML_ORDER);

  public int getParameterModelOrder(ParameterModel parameterModel)
  {
    Optional<InfrastructureParameterModel> infrastructureParameterModel = parameterModel.getInfrastructureParameterModel();
    if (infrastructureParameterModel.isPresent())
    {
      // adding 1 because 0 would always be for the connectionProvider tag
      return infrastructureParameterModel.get().getSequence() + 1;
    }
    // The counter is shared with getNextXmlOrder. The first call returns 100, the next 101.
    return current.getAndIncrement();
  }

  public int getNextXmlOrder()
  {
    return current.getAndIncrement();
  }

}
