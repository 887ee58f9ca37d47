package com.garletia.agent.configuration.guice;

import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.MuleAgentService;
import com.garletia.agent.transport.AgentTransport;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import javax.inject.Named;

/**
 * Base of the Guice modules that contribute the agent's services, handlers and transports. The agent
 * finds the subclasses through {@link java.util.ServiceLoader} (META-INF/services of this class) and
 * builds its injector from them. Every service and transport is also added to the set the agent
 * starts and stops.
 */
public abstract class BaseModuleProvider extends AbstractModule {

  @Override
  protected final void configure() {
    configureModule(binder());
  }

  protected abstract void configureModule(Binder binder);

  /**
   * Binds a service interface to its implementation, one instance for the agent.
   */
  protected <T> void bindService(Binder binder, Class<T> serviceInterface, Class<? extends T> implementation) {
    binder.bind(serviceInterface).to(implementation);
    bindConcreteService(binder, implementation);
  }

  /**
   * Binds an implementation that is looked up by its class.
   */
  protected void bindConcreteService(Binder binder, Class<?> implementation) {
    binder.bind(implementation).in(Singleton.class);
    if (MuleAgentService.class.isAssignableFrom(implementation)) {
      Multibinder.newSetBinder(binder, MuleAgentService.class).addBinding()
          .to(implementation.asSubclass(MuleAgentService.class));
    }
    bindName(binder, implementation, implementation);
  }

  /**
   * Binds an interface to one shared instance of the implementation, also under the implementation's
   * {@link Named} name.
   */
  protected <T> void bindNamedSingleton(Binder binder, Class<T> serviceInterface, Class<? extends T> implementation) {
    binder.bind(implementation).in(Singleton.class);
    binder.bind(serviceInterface).to(implementation);
    bindName(binder, serviceInterface, implementation);
  }

  /**
   * Adds a handler to the handlers of its message type, and binds it under its {@link Named} name.
   */
  protected <M> void bindInternalHandler(Binder binder, Class<? extends InternalMessageHandler<M>> implementation,
                                         TypeLiteral<InternalMessageHandler<M>> handlerType) {
    binder.bind(implementation).in(Singleton.class);
    Multibinder.newSetBinder(binder, handlerType).addBinding().to(implementation);
    Named name = implementation.getAnnotation(Named.class);
    if (name != null) {
      binder.bind(Key.get(handlerType, Names.named(name.value()))).to(implementation);
    }
  }

  /**
   * Adds a handler to the handlers the agent's transports serve.
   */
  protected void bindExternalHandler(Binder binder, Class<? extends ExternalMessageHandler> implementation) {
    binder.bind(implementation).in(Singleton.class);
    Multibinder.newSetBinder(binder, ExternalMessageHandler.class).addBinding().to(implementation);
  }

  /**
   * Adds a transport to the agent's transports.
   */
  protected void bindTransport(Binder binder, Class<? extends AgentTransport> implementation) {
    binder.bind(implementation).in(Singleton.class);
    Multibinder.newSetBinder(binder, AgentTransport.class).addBinding().to(implementation);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void bindName(Binder binder, Class type, Class<?> implementation) {
    Named name = implementation.getAnnotation(Named.class);
    if (name != null) {
      binder.bind(Key.get(type, Names.named(name.value()))).to(implementation);
    }
  }
}
