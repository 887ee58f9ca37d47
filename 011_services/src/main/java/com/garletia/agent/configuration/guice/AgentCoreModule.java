/*
 * Builds the agent's core Guice bindings and hooks into object creation. configure binds the
 * runtime services it was given, links the core service interfaces to their default classes and
 * declares sets that may stay empty; bindRequestedCollections then reads the provider modules'
 * bindings through boundClasses to find which injected List and Set types need a set binding. The
 * type listener picks out types that are configurable or aware of a runtime service, and prepare
 * runs on each of their instances after Guice has injected it, so configured values overwrite
 * anything Guice injected into the same fields.
 */
package com.garletia.agent.configuration.guice;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.services.AdministrationService;
import com.garletia.agent.services.ApplicationService;
import com.garletia.agent.services.EncryptionService;
import com.garletia.agent.services.MuleAgentService;
import com.garletia.agent.services.MuleConfigurationService;
import com.garletia.agent.services.RuntimeVersionService;
import com.garletia.agent.services.TrackingService;
import com.garletia.agent.services.core.DefaultAdministrationService;
import com.garletia.agent.services.core.DefaultApplicationService;
import com.garletia.agent.services.core.DefaultEncryptionService;
import com.garletia.agent.services.core.DefaultMuleConfigurationService;
import com.garletia.agent.services.core.DefaultRuntimeVersionService;
import com.garletia.agent.services.core.DefaultTrackingService;
import com.garletia.agent.services.injector.SchedulerServiceAware;
import com.garletia.agent.services.injector.ServiceRepositoryAware;
import com.garletia.agent.transport.AgentTransport;
import com.google.inject.AbstractModule;
import com.google.inject.Binding;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.spi.DefaultBindingTargetVisitor;
import com.google.inject.spi.Dependency;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.google.inject.spi.InjectionPoint;
import com.google.inject.spi.LinkedKeyBinding;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.google.inject.spi.UntargettedBinding;
import com.google.inject.util.Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.service.ServiceRepository;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;

/**
 * The agent's own bindings beside those of the module providers: the runtime's services, the agent's
 * core services, the collections of handlers its components ask for (as a List or a Set, empty when no
 * provider contributes one), and the configuration of every component Guice creates, followed by the
 * runtime services it is aware of.
 */
public class AgentCoreModule extends AbstractModule {

  /**
   * May be null, as may the next three services; a null service is neither bound nor handed to
   * components that are aware of it.
   */
  private final DeploymentService deploymentService;
  private final SchedulerService schedulerService;
  private final ToolingService toolingService;
  private final ServiceRepository serviceRepository;
  private final AgentConfigurer configurer;
  /**
   * Modules whose bindings are only read here, to find the classes whose injected collections need
   * a binding.
   */
  private final List<? extends Module> providers;

  public AgentCoreModule(DeploymentService deploymentService, SchedulerService schedulerService,
                         ToolingService toolingService, ServiceRepository serviceRepository, AgentConfigurer configurer,
                         List<? extends Module> providers) {
    this.deploymentService = deploymentService;
    this.schedulerService = schedulerService;
    this.toolingService = toolingService;
    this.serviceRepository = serviceRepository;
    this.configurer = configurer;
    this.providers = providers;
  }

  @Override
  protected void configure() {
    if (deploymentService != null) {
      bind(DeploymentService.class).toInstance(deploymentService);
    }
    if (schedulerService != null) {
      bind(SchedulerService.class).toInstance(schedulerService);
    }
    bind(AdministrationService.class).to(DefaultAdministrationService.class);
    bind(ApplicationService.class).to(DefaultApplicationService.class);
    bind(RuntimeVersionService.class).to(DefaultRuntimeVersionService.class);
    bind(EncryptionService.class).to(DefaultEncryptionService.class);
    bind(TrackingService.class).to(DefaultTrackingService.class);
    bind(MuleConfigurationService.class).to(DefaultMuleConfigurationService.class);
    // Declaring these sets even without elements lets Set<MuleAgentService>, Set<AgentTransport>
    // and Set<ExternalMessageHandler> be injected as empty sets when nothing adds to them;
    // Multibinder merges them with additions to the same set elsewhere in the injector.
    Multibinder.newSetBinder(binder(), MuleAgentService.class);
    Multibinder.newSetBinder(binder(), AgentTransport.class);
    Multibinder.newSetBinder(binder(), ExternalMessageHandler.class);
    bindRequestedCollections();
    bindListener(Matchers.any(), new TypeListener() {

      @Override
      public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
        // Guice calls hear once per type it encounters, so the reflection in isConfigurable runs
        // per type, not per instance.
        Class<? super I> raw = type.getRawType();
        if (AgentConfigurer.isConfigurable(raw) || DeploymentServiceAware.class.isAssignableFrom(raw)
            || SchedulerServiceAware.class.isAssignableFrom(raw) || ToolingServiceAware.class.isAssignableFrom(raw)
            || ServiceRepositoryAware.class.isAssignableFrom(raw)) {
          // The listener runs after Guice's own injection of each instance of the type, for
          // example once for a singleton.
          encounter.register((com.google.inject.spi.InjectionListener<I>) AgentCoreModule.this::prepare);
        }
      }
    });
  }

  private void prepare(Object component) {
    // Configuration comes first, so @PostConfigure methods run before any runtime service below
    // has been set; a failure here throws IllegalStateException and none of the services is set.
    configurer.configure(component);
    // Each service is set only when the component implements the matching Aware interface and the
    // service was given.
    if (component instanceof DeploymentServiceAware && deploymentService != null) {
      ((DeploymentServiceAware) component).setDeploymentService(deploymentService);
    }
    if (component instanceof SchedulerServiceAware && schedulerService != null) {
      ((SchedulerServiceAware) component).setSchedulerService(schedulerService);
    }
    if (component instanceof ToolingServiceAware && toolingService != null) {
      ((ToolingServiceAware) component).setToolingService(toolingService);
    }
    if (component instanceof ServiceRepositoryAware && serviceRepository != null) {
      ((ServiceRepositoryAware) component).setServiceRepository(serviceRepository);
    }
  }

  /**
   * Every List or Set of an interface that a bound class injects gets a set binding (possibly empty);
   * a List is the set's elements in binding order.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void bindRequestedCollections() {
    // Keys of injected Lists, deduplicated and kept in discovery order so each List key is bound
    // exactly once, since binding a key twice is a Guice error.
    Set<Key<?>> lists = new LinkedHashSet<>();
    // Element types of both Lists and Sets: a List<X> also needs the Set<X> binding that its
    // provider copies from.
    Set<Type> elementTypes = new HashSet<>();
    for (Class<?> bound : boundClasses()) {
      // A set, so the constructor's dependencies join those of the injectable fields and methods;
      // when the constructor lookup fails, the members are still scanned.
      Set<InjectionPoint> points = new HashSet<>(InjectionPoint.forInstanceMethodsAndFields(bound));
      try {
        points.add(InjectionPoint.forConstructorOf(bound));
      } catch (RuntimeException e) {
        // no injectable constructor: Guice reports it when the class is asked for
      }
      for (InjectionPoint point : points) {
        for (Dependency<?> dependency : point.getDependencies()) {
          Key<?> key = dependency.getKey();
          Class<?> raw = key.getTypeLiteral().getRawType();
          // Only unannotated keys with a type argument count, so a @Named List or a raw List is
          // left alone. Example: an injected List<AgentTransport> gives the element
          // AgentTransport, while List<String> is skipped below because String is not an
          // interface.
          if ((raw == List.class || raw == Set.class) && key.getAnnotationType() == null
              && key.getTypeLiteral().getType() instanceof ParameterizedType) {
            Type element = ((ParameterizedType) key.getTypeLiteral().getType()).getActualTypeArguments()[0];
            if (TypeLiteral.get(element).getRawType().isInterface()) {
              elementTypes.add(element);
              if (raw == List.class) {
                lists.add(key);
              }
            }
          }
        }
      }
    }
    // One newSetBinder per element type, even with no elements, so the Set resolves to an empty
    // set instead of failing.
    for (Type element : elementTypes) {
      Multibinder.newSetBinder(binder(), (TypeLiteral) TypeLiteral.get(element));
    }
    for (Key<?> list : lists) {
      Type element = ((ParameterizedType) list.getTypeLiteral().getType()).getActualTypeArguments()[0];
      // A provider got from a module works only once the injector is built, which is why set.get()
      // is called inside the lambda and not here.
      Provider<Set<?>> set = (Provider) getProvider(Key.get(Types.setOf(element)));
      // Each provision copies the set into a new ArrayList, so every caller gets its own list in
      // the set's iteration order.
      bind((Key) list).toProvider((Provider) () -> new ArrayList<>(set.get()));
    }
  }

  /**
   * Returns the target classes of the providers' bindings: Y for bind(X).to(Y), and X for a
   * bind(X) with no target, such as bindConcreteService's bind(...).in(Singleton.class); instance,
   * provider and other bindings add nothing because the default visitor returns null for them.
   */
  private Set<Class<?>> boundClasses() {
    Set<Class<?>> classes = new LinkedHashSet<>();
    // Elements.getElements runs the modules' configure methods to record their bindings without
    // building an injector.
    for (Element element : Elements.getElements(providers)) {
      if (element instanceof Binding) {
        ((Binding<?>) element).acceptTargetVisitor(new DefaultBindingTargetVisitor<Object, Void>() {

          @Override
          public Void visit(LinkedKeyBinding<?> binding) {
            classes.add(binding.getLinkedKey().getTypeLiteral().getRawType());
            return null;
          }

          @Override
          public Void visit(UntargettedBinding<?> binding) {
            classes.add(binding.getKey().getTypeLiteral().getRawType());
            return null;
          }
        });
      }
    }
    return classes;
  }
}
