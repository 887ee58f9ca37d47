// Stand-in for outside code: org.mule.tck.junit4.rule.DynamicPort, with the members its callers use.
package org.mule.tck.junit4.rule;

import org.junit.rules.ExternalResource;

/**
 * A JUnit rule that picks a free port before the test (or class, as a class rule) and publishes it as the system
 * property of its name; the property is cleared afterwards.
 */
public class DynamicPort extends ExternalResource {

  private static final int MIN_PORT = 5000;
  private static final int MAX_PORT = 6999;

  private final String name;
  private Integer number;

  public DynamicPort(String name) {
    this.name = name;
  }

  @Override
  protected void before() {
    number = new FreePortFinder(MIN_PORT, MAX_PORT).find();
    System.setProperty(name, String.valueOf(number));
  }

  @Override
  protected void after() {
    System.clearProperty(name);
    number = null;
  }

  public int getNumber() {
    if (number == null) {
      throw new IllegalStateException("Port " + name + " is assigned only while its rule applies");
    }
    return number;
  }
}
