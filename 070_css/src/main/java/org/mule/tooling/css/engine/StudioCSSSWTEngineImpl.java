/*
 * Extends the Eclipse e4 SWT CSS engine so Draw2D figures can be styled and released like SWT
 * widgets. Each constructor subscribes to the figure-disposed event on the utils event bus, and
 * the listener passes every disposed figure to handleWidgetDisposed. That method drops the
 * figure's entry from the shared element-context map and disposes its stylable element. getElement
 * reads the same map, reusing a cached element when possible and otherwise building one and
 * storing a fresh context under the native widget.
 */
package org.mule.tooling.css.engine;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.dom.CSSStylableElement;
import org.eclipse.e4.ui.css.core.engine.CSSElementContext;
import org.eclipse.e4.ui.css.core.impl.engine.CSSElementContextImpl;
import org.eclipse.e4.ui.css.swt.engine.CSSSWTEngineImpl;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.css.events.CssEventTypes;
import org.mule.tooling.css.events.IFigureDisposedListener;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.w3c.dom.Element;

public class StudioCSSSWTEngineImpl extends CSSSWTEngineImpl {

    private EventBusHelper eventBusHelper = new EventBusHelper();

    public StudioCSSSWTEngineImpl(Display display) {
        super(display);
        // Both constructors subscribe, so every engine instance receives figure-disposal callbacks
        // whether or not styles are applied lazily.
        initEventBusEvents();
    }

    public StudioCSSSWTEngineImpl(Display display, boolean lazyApplyingStyles) {
        super(display, lazyApplyingStyles);
        initEventBusEvents();
    }

    private void initEventBusEvents() {

        eventBusHelper.registerListener(UtilsPlugin.getEventBus(), CssEventTypes.ON_FIGURE_DISPOSED, new IFigureDisposedListener() {

            @Override
            public void onIFigureDisposed(List<IFigure> figures) {
                // One event can carry several figures, and each goes through the same path as a
                // single disposal.
                for (IFigure figure : figures) {
                    handleWidgetDisposed(figure);
                }
            }
        });
    }

    /**
     * Dispose the stylable element associated to the given widget (call dispose() method of stylable element which free
     * the reference to the widget) if an element context is registered.
     *
     * @param widget Can be {@link IFigure} widget
     */
    @Override
    public void handleWidgetDisposed(Object widget) {
        // Figures take the local path, and any other widget falls back to the superclass handling.
        if (widget instanceof IFigure) {
            // When Figure#dispose() is fired, dispose CSS Element
            Map<Object, CSSElementContext> elementsContext = getElementsContext();
            // remove returns null for a figure that was never styled, so nothing is disposed for
            // it; removing the entry also stops the map from holding the figure.
            CSSElementContext removedContext = elementsContext.remove(widget);
            if (removedContext != null) {
                // Dispose CSS Element (free reference to Figure widget)
                Element element = removedContext.getElement();
                if (element instanceof CSSStylableElement) {
                    ((CSSStylableElement) element).dispose();
                }
            }
        } else {
            super.handleWidgetDisposed(widget);
        }
    }

    @Override
    public Element getElement(Object element) {
        Element elt = null;
        Object cssElementContext = getCSSElementContext(element);
        // A cached context is reused only when elementMustBeRefreshed reports no refresh is needed
        // against the current provider; then initialize is not called again.
        if ((cssElementContext != null)
                && !((CSSElementContext) cssElementContext).elementMustBeRefreshed(getElementProvider())) {
            return ((CSSElementContext) cssElementContext).getElement();

        } else {

            // An object that already is a DOM element is used as-is; otherwise the provider builds
            // one, and with no provider elt stays null.
            if (element instanceof Element) {
                elt = (Element) element;

            } else if (getElementProvider() != null) {
                elt = getElementProvider().getElement(element, this);
            }

            if (elt != null) {

                // create a CSSElementHolder if necessary
                if (cssElementContext == null) {
                    cssElementContext = new CSSElementContextImpl();
                    // The context is keyed by the native widget rather than the passed object,
                    // which is the key handleWidgetDisposed later removes.
                    Object nativeWidget = getNativeWidget(element);
                    hookNativeWidget(nativeWidget);
                    getElementsContext().put(nativeWidget, (CSSElementContext) cssElementContext);
                }
                // refresh the CSSElementHolder
                ((CSSElementContext) cssElementContext).setElementProvider(getElementProvider());
                ((CSSElementContext) cssElementContext).setElement(elt);
                if (elt instanceof CSSStylableElement) {
                    ((CSSStylableElement) elt).initialize();
                }
            }
            // Returns null when no element could be produced, and in that case no context is
            // created.
            return elt;
        }
    }
}
