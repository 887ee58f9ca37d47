// Stand-in for outside code: a service the container gives its artifacts.
package org.mule.runtime.api.service;

public interface Service {

  String getName();
}
