// Stand-in for Xtext UI's org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory: makes the class
// named after the factory in plugin.xml ("Factory:class") through the language's injector, loaded from the bundle.
package org.eclipse.xtext.ui.guice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

import com.google.inject.Injector;

/**
 * Keeps the class name (a String, or a Map's guicekey entry) from setInitializationData, then
 * create() loads that class from the bundle, gets it from the injector and passes it the same
 * configuration; failures become CoreException.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory implements IExecutableExtensionFactory,
    IExecutableExtension {

  private IConfigurationElement config;
  private String clazzName;
  private Object data;

  @Override
  public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
    if (data instanceof String) {
      clazzName = (String) data;
    } else if (data instanceof java.util.Map) {
      clazzName = (String) ((java.util.Map<?, ?>) data).get("guicekey");
    }
    this.config = config;
    this.data = data;
  }

  @Override
  public Object create() throws CoreException {
    try {
      Injector injector = getInjector();
      if (injector == null) {
        throw new IllegalStateException("the language's injector is not there yet");
      }
      Class<?> clazz = getBundle().loadClass(clazzName);
      Object result = injector.getInstance(clazz);
      if (result instanceof IExecutableExtension) {
        ((IExecutableExtension) result).setInitializationData(config, null, data);
      }
      return result;
    } catch (Exception e) {
      throw new CoreException(new Status(IStatus.ERROR, getBundle().getSymbolicName(), e.getMessage() + " ExtensionFactory: "
          + getClass().getName(), e));
    }
  }

  protected abstract Bundle getBundle();

  protected abstract Injector getInjector();
}
