/*
 * Converts tooling-client error models into this package's ErrorModel beans, copying namespace and
 * type and defaulting handleable to true when the source leaves it absent.
 */
package org.mule.tooling.core.module.contribution;

import java.util.Set;
import java.util.stream.Collectors;

public class ErrorModelMapper {

  private ErrorModelMapper() {

  }

  public static ErrorModel toErrorModel(org.mule.tooling.client.api.extension.model.ErrorModel errorModel) {
    ErrorModel model = new ErrorModel();
    model.setHandleable(errorModel.getHandleable().orElse(true));
    model.setNamespace(errorModel.getNamespace());
    model.setType(errorModel.getType());
    // Recurses up the parent chain so each ancestor is also converted; an absent parent stays an
    // empty Optional.
    model.setParent(errorModel.getParent().map(ErrorModelMapper::toErrorModel));

    return model;
  }

  public static Set<ErrorModel> toErrorModels(Set<org.mule.tooling.client.api.extension.model.ErrorModel> errorModels) {
    return errorModels.stream()
        .map(ErrorModelMapper::toErrorModel)
        .collect(Collectors.toSet());
  }
}
