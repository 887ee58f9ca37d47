package org.mule.tooling.event.model.component.location;

/**
 * Where in the application's flows a notification was raised, as the runtime's location path
 * (for example "myFlow/processors/0").
 */
public class ComponentLocation {

  private String location;

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }
}
