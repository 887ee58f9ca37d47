/*
 * Loads decorator factories once from the Eclipse extension point and picks one decorator for each
 * message flow entity. A lazily created singleton reads the registry in its constructor.
 * createDecorator asks each factory whether it decorates the entity and builds decorators through
 * one shared wrapper. It then reduces the results to the empty default, the single decorator, or a
 * composite.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.utils.UtilsPlugin;

public final class FigureDecoratorFactoryManager {

	/**
	 * Shared fallback returned when no factory yields a decorator; it is built with all-null
	 * arguments.
	 */
	private static final DefaultFigureDecorator DEFAULT_FIGURE_DECORATOR = new DefaultFigureDecorator(null, null, null, null);

	/**
	 * Holder idiom: the instance, and with it the registry scan, is created on the first call to
	 * getDefault.
	 */
	private static final class SingletonHolder {
		private static final FigureDecoratorFactoryManager INSTANCE = new FigureDecoratorFactoryManager();
	}

	private List<IFigureDecoratorFactory> decoratorFactories;

	private FigureDecoratorFactoryManager() {
		initializeFactories();
	}

	public static final FigureDecoratorFactoryManager getDefault() {
		return SingletonHolder.INSTANCE;
	}

	private void initializeFactories() {
		this.decoratorFactories = new ArrayList<>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		for (final IConfigurationElement configurationElement : registry.getConfigurationElementsFor("org.mule.tooling.messageflow.figuredecorator")) {
			try {
				// Each contributed element's class attribute is instantiated. A contribution that
				// fails is printed and skipped without stopping the rest.
				IFigureDecoratorFactory decoratorFactory = (IFigureDecoratorFactory) configurationElement.createExecutableExtension("class");
				this.decoratorFactories.add(decoratorFactory);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	public IFigureDecorator createDecorator(final MessageFlowEntity entity) {
		List<IFigureDecorator> decorators = new ArrayList<IFigureDecorator>(this.decoratorFactories.size());

		if (!this.decoratorFactories.isEmpty()) {
			// One wrapper is built per entity and shared by every matching factory.
			MessageFlowEntityWrapper wrapper = new MessageFlowEntityWrapper(entity);

			for (IFigureDecoratorFactory decoratorFactory : this.decoratorFactories) {
				if (decoratorFactory.decorates(entity)) {
					// An exception thrown inside a factory comes back as null, and that factory is
					// left out.
					IFigureDecorator decorator = createDecorator(wrapper, decoratorFactory);
					if (decorator != null) {
						decorators.add(decorator);
					}
				}
			}
		}

		if (decorators.isEmpty()) {
			return DEFAULT_FIGURE_DECORATOR;
		} else if (decorators.size() == 1) {
			return decorators.get(0);
		} else {
			return new CompositeFigureDecorator(decorators);
		}
	}

	private IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper, IFigureDecoratorFactory decoratorFactory) {
		IFigureDecorator figureDecorator = null;
		try {
			figureDecorator = decoratorFactory.createDecorator(wrapper);
		} catch (Exception e) {// NOPMD
			UtilsPlugin.logError("Unexpected error.", e);
		}
		return figureDecorator;
	}

}
