/*
 * Base decorator that wraps one flow entity as an Observable with inbound and outbound connector
 * lists. Each add or remove on those lists fires an event named after the list. fireEvent marks
 * the object changed before notifying, because Observable.notifyObservers does nothing unless it
 * is marked. Equality and the hash depend only on the exact class and the wrapped entity, so two
 * decorators of the same class over equal entities match as map keys.
 */
package org.mule.tooling.model.messageflow.decorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class EntityDecorator<T extends IMessageFlowEntity> extends Observable {
  public static final String PROP_INBOUND = "inbound";
  public static final String PROP_OUTBOUND = "outbound";

  public static final String PROPERTIES = "properties";

  private T entity;
  /**
   * The getters return these lists directly, so edits made through them fire no event.
   */
  private List<Connector> inbound = new ArrayList<Connector>();
  private List<Connector> outbound = new ArrayList<Connector>();

  protected EntityDecorator(T entity) {
    this.entity = entity;
  }

  public T getEntity() {
    return entity;
  }

  public List<Connector> getInbound() {
    return inbound;
  }

  public void addInbound(Connector connector) {
    getInbound().add(connector);
    fireEvent(PROP_INBOUND);
  }

  public void removeInbound(Connector connector) {
    getInbound().remove(connector);
    fireEvent(PROP_INBOUND);
  }

  public List<Connector> getOutbound() {
    return outbound;
  }

  public void addOutbound(Connector connector) {
    getOutbound().add(connector);
    fireEvent(PROP_OUTBOUND);
  }

  public void removeOutbound(Connector connector) {
    getOutbound().remove(connector);
    fireEvent(PROP_OUTBOUND);
  }

  public void fireEvent(String id) {
    // Without setChanged, notifyObservers would skip every observer.
    setChanged();
    notifyObservers(id);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Example: a null entity gives 31*1+0 = 31.
    result = prime * result + ((entity == null) ? 0 : entity.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return String.valueOf(getEntity());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Comparing exact classes keeps decorators of different subclasses unequal, even over the same
    // entity.
    if (getClass() != obj.getClass())
      return false;
    EntityDecorator<?> other = (EntityDecorator<?>) obj;
    if (entity == null) {
      if (other.entity != null)
        return false;
    } else if (!entity.equals(other.entity))
      return false;
    return true;
  }

}
