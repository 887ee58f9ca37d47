/*
 * Builds one platform component per contributed extension, keyed by each factory's service
 * interface, and drives their lifecycle. The shared instance is created when the class loads, so
 * every extension is read and every component is constructed at that point. start wires every
 * component before starting any, so a start can rely on wiring done by the others. stop clears the
 * started flag and stops each component. Each lifecycle call goes through SafeRunner with a
 * message naming the component.
 */
package org.mule.tooling.platform.component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.tooling.platform.utils.SafeRunner;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class PlatformComponentManager {
  
  private static PlatformComponentManager instance = new PlatformComponentManager();
  private Map<Class<? extends IPlatformComponent>, IPlatformComponent> services = new HashMap<>();
  private boolean started = false;

  public static PlatformComponentManager getInstance() {
    return instance;
  }

  public PlatformComponentManager() {
    
    getExtensions().forEach(ext -> {
      IPlatformComponentFactory<?> factory = ext.getFactory();
      // Two factories with the same service interface collide here, and the one read later
      // replaces the earlier.
      services.put(factory.getServiceInterface(), factory.createServiceImplementation());
    });
  }
  
  public void start() {
    // Repeated calls do nothing until stop resets the flag.
    if (!started) {
      started = true;
      // HashMap iteration order is unspecified, so no order among components holds within a phase.
      for (ComponentLifecycle component : this.services.values()) {
        SafeRunner.exec(() -> component.wire(), "Wireing Platform Component: " + component);
      }
      for (ComponentLifecycle component : this.services.values()) {
        SafeRunner.exec(() -> component.start(), "Starting Platform Component: " + component);
      }
    }
  }
  public void stop() {
    if (started) {
      started = false;
      for (ComponentLifecycle component : this.services.values()) {
        SafeRunner.exec(() -> component.stop(), "Stopping Platform Component: " + component);
      }
    }
  }

  public static <T extends ComponentLifecycle> Optional<T> getPlatformComponent(Class<T> service) {
    // Lookup is by the exact key class, so a supertype or subtype of the registered interface
    // yields empty. cast accepts null, so a missing service gives Optional.empty().
    return Optional.ofNullable(service.cast(getInstance().services.get(service)));
  }

  /**
   * Overridable, but the constructor calls it, so an override runs before the subclass's own field
   * initializers.
   */
  protected List<PlatformComponentExtension> getExtensions() {
    return IExtensionPointReader.create(PlatformComponentExtension.class).readAll();
  }

  @ExtensionPoint(extensionPointId = "org.mule.component.platformComponent")
  public static class PlatformComponentExtension {
    @ExtensionAttribute(attributeName = "class")
    private IPlatformComponentFactory<?> factory;

    public IPlatformComponentFactory<?> getFactory() {
      return factory;
    }

    public void setFactory(IPlatformComponentFactory<?> factory) {
      this.factory = factory;
    }
  }

}
