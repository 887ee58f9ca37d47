/*
 * Holds the SoslEntity list that makes up a SOSL query. The setter stores the given list itself,
 * and the getter returns that same list.
 */
package org.mule.extension.salesforce.internal.model.service.antlr.soslquery;

import java.util.ArrayList;
import java.util.List;

public class SoslQuery {

  private List<SoslEntity> entities = new ArrayList<>();

  public SoslQuery() {

  }

  public List<SoslEntity> getEntities() {
    return entities;
  }

  public void setEntities(List<SoslEntity> entities) {
    this.entities = entities;
  }

}
