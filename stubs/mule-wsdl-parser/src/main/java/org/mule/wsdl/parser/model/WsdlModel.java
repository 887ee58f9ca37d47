// Stand-in for outside code: org.mule.wsdl.parser.model.WsdlModel, with the members its callers use.
package org.mule.wsdl.parser.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WsdlModel {

  private final Map<String, OperationModel> operations = new LinkedHashMap<>();

  public WsdlModel(List<OperationModel> operations) {
    operations.forEach(o -> this.operations.put(o.getName(), o));
  }

  public List<OperationModel> getOperationList() {
    return new ArrayList<>(operations.values());
  }

  public OperationModel getOperation(String name) {
    return operations.get(name);
  }
}
