/*
 * Keeps per-project instances of pluggable project components, creating each lazily from factories
 * contributed through an extension point. Components are stopped when their project is about to
 * close or when stop is called. getComponent looks up the map for the project, and on a miss
 * initComponent picks the first factory whose type matches, then creates, initialises and caches
 * the component. A listener registered on the event bus at construction drops a project's entry on
 * pre-close, so the next request builds fresh components.
 */
package org.mule.tooling.core.model;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@Singleton
public class MuleProjectComponentManager {

    private final List<IMuleProjectComponentFactory> factories;
    /**
     * Keyed by the underlying IProject, so two IMuleProject objects wrapping the same project
     * share one set of components; the inner map holds at most one component per requested type.
     */
    private Map<IProject, Map<Class<? extends IMuleProjectComponent>, IMuleProjectComponent>> componentsByProject;
    private EventBus eventBus;

    /**
     * Returns empty when the context holds no EventBus, which the constructor requires; otherwise
     * it defers to getInstance.
     */
    public static Optional<MuleProjectComponentManager> retrieveIfActive() {
        if (!MuleCorePlugin.getContextValue(EventBus.class).isPresent()) {
            return Optional.empty();
        }
        return Optional.of(getInstance());
    }

    public static MuleProjectComponentManager getInstance() {
        return EclipseContextHelper.createFromStudioContext(MuleProjectComponentManager.class);
    }

    @Inject
    public MuleProjectComponentManager(EventBus eventBus) {
        this.eventBus = eventBus;
        // Extensions are read only here, so the factory set is fixed for the life of this manager.
        this.factories = getExtensions().stream().map(e -> e.getFactory()).collect(Collectors.toList());
        this.componentsByProject = new HashMap<>();
        // Register listener to project events
        this.eventBus.registerListener(CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT, new IMuleProjectEventListener() {

            @Override
            public void onMuleProjectOpened(IProject project) {}

            @Override
            public void onMuleProjectClosed(IProject project) {}

            // Only the pre-close event is handled: the project's components are stopped and its
            // entry removed, so a later getComponent for the same project creates and initialises
            // new instances.
            @Override
            public void onMuleProjectPreClose(IMuleProject muleProject) {
                Map<Class<? extends IMuleProjectComponent>, IMuleProjectComponent> componentsMap =
                        MuleProjectComponentManager.this.componentsByProject.get(muleProject.getProject());
                if (componentsMap != null) {
                    stopComponents(componentsMap);
                    MuleProjectComponentManager.this.componentsByProject.remove(muleProject.getProject());
                }
            }
        });
    }

    /**
     * Stops the components of every project.
     */
    public void stop() {
        try {
            // stopComponents already catches each component's failure, so this outer catch only
            // guards the iteration over projects itself.
            componentsByProject.values().forEach(this::stopComponents);
        } catch (Throwable ex) {
            MuleCorePlugin.logError("Unexpected error terminating "+ getClass().getName(), ex);
        }
    }

    /**
     * Stops every component in the map independently: a component whose stop throws is logged and
     * the loop goes on with the rest.
     */
    private void stopComponents(Map<Class<? extends IMuleProjectComponent>, IMuleProjectComponent> componentsMap) {
        Collection<IMuleProjectComponent> components = componentsMap.values();
        for (IMuleProjectComponent component : components) {
            try {
                component.stop();
            } catch (Throwable ex) {
                MuleCorePlugin.logError("Unexpected error terminating component " + component.getClass().getName(), ex);
            }
        }
    }

    /**
     * Protected so a subclass can supply extensions another way; it is called from the
     * constructor, before componentsByProject is assigned, so an override must not rely on that
     * map.
     */
    protected List<MuleProjectComponentExtension> getExtensions() {
        return IExtensionPointReader.create(MuleProjectComponentExtension.class).readAll();
    }

    @SuppressWarnings("unchecked")
    public <T extends IMuleProjectComponent> T getComponent(IMuleProject project, Class<T> componentType) {
        Map<Class<? extends IMuleProjectComponent>, IMuleProjectComponent> components = componentsByProject.get(project.getProject());
        if ( components != null ) {
            IMuleProjectComponent theComponent = components.get(componentType);
            if ( theComponent != null) {
                // The cast throws ClassCastException if a factory registered under this type
                // produced an object of another class.
                return (T) componentType.cast(theComponent);
            }
            return initComponent(project, componentType);
        }
        else {
            componentsByProject.put(project.getProject(), new HashMap<>());
            return initComponent(project, componentType);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends IMuleProjectComponent> T initComponent(IMuleProject project, Class<T> componentType) {
        Map<Class<? extends IMuleProjectComponent>, IMuleProjectComponent> components = componentsByProject.get(project.getProject());
        // Factory types are compared with equals, so a factory for a subtype or supertype does not
        // match. The stream is lazy, so with findFirst only the first matching factory creates and
        // initialises a component; later matches are never called.
        Optional<IMuleProjectComponent> mayBeComponent = factories.stream()
                .filter(factory -> factory.type().equals(componentType))
                .map(factory -> {
                    IMuleProjectComponent component = factory.create(project);
                    component.init();
                    return component;
                }).findFirst();
        // Caching happens only on success; with no matching factory nothing is stored, so each
        // later call scans the factories again and again returns null.
        if ( mayBeComponent.isPresent() ) {
            components.put(componentType, mayBeComponent.get());
            return (T) componentType.cast(mayBeComponent.get());
        }
        return null;
    }


    /**
     * The factory field is bound to each contribution's class attribute through its annotation,
     * and the constructor reads it back through getFactory.
     */
    @ExtensionPoint(extensionPointId = "org.mule.tooling.core.projectComponent")
    public static class MuleProjectComponentExtension {

        @ExtensionAttribute(attributeName = "class")
        private IMuleProjectComponentFactory factory;

        public IMuleProjectComponentFactory getFactory() {
            return factory;
        }

        public void setFactory(IMuleProjectComponentFactory factory) {
            this.factory = factory;
        }
    }

}
