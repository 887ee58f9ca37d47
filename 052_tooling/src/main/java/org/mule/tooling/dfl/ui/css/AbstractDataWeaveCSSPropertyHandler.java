/*
 * Routes CSS apply and retrieve requests for SWT controls to a fixed list of delegate handlers,
 * and the first handler that accepts the control and property does the work. SimplePropertyHandler
 * supplies that accept check, matching on the control's class and a case-insensitive property
 * name, plus helpers that turn CSS values into colours or floats and back. Subclasses pass their
 * handlers to the constructor, and the array order decides which handler wins when several match.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.properties.AbstractCSSPropertySWTHandler;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

@SuppressWarnings("restriction")
public abstract class AbstractDataWeaveCSSPropertyHandler extends AbstractCSSPropertySWTHandler {

  /**
   * Each handler answers whether it covers a control and property before it is asked to apply or
   * read it.
   */
  protected static interface PropertyHandler {

    public boolean canApply(Control control, String property, CSSValue value, String pseudo);

    public boolean canRetrieve(Control control, String property, String pseudo);

    public void apply(Control control, String property, CSSValue value, String pseudo, CSSEngine engine) throws Exception;

    public String retrieve(Control control, String property, String pseudo, CSSEngine engine) throws Exception;

  }

  protected static abstract class SimplePropertyHandler implements PropertyHandler {

    private final Class<?> target;
    private final String property;

    SimplePropertyHandler(Class<?> target, String property) {
      this.target = target;
      this.property = property;
    }

    protected Color cssValueToColor(CSSValue value, CSSEngine engine, Display display) throws Exception {
      return ThemeUtils.cssValueToColor(value, engine, display);
    }

    /**
     * The converter gets a null context, so its default string form is returned.
     */
    protected String colorToCssValue(Color color, CSSEngine engine) throws Exception {
      return (String) engine.getCSSValueConverter(Color.class).convert(color, engine, null);
    }

    protected float cssValueToFloat(CSSValue value) {
      // The cast only holds for primitive values, which canApply ensures before apply runs.
      return ((CSSPrimitiveValue) value).getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
    }

    @Override
    public boolean canApply(Control control, String property, CSSValue value, String pseudo) {
      // Type 1 is the W3C CSSValue.CSS_PRIMITIVE_VALUE, so inherit, list and custom values are
      // rejected here.
      if (target.isInstance(control) && this.property.equalsIgnoreCase(property) && value.getCssValueType() == 1) {
        return true;
      } else {
        return false;
      }
    }

    @Override
    public boolean canRetrieve(Control control, String property, String pseudo) {
      if (target.isInstance(control) && this.property.equalsIgnoreCase(property)) {
        return true;
      } else {
        return false;
      }
    }
  }

  private final PropertyHandler[] handlers;

  /**
   * The array is kept as given, and its order sets precedence.
   */
  protected AbstractDataWeaveCSSPropertyHandler(PropertyHandler... handlers) {
    this.handlers = handlers;
  }

  @Override
  protected void applyCSSProperty(Control control, String property, CSSValue value, String pseudo, CSSEngine engine)
      throws Exception {
    for (PropertyHandler handler : handlers) {
      if (handler.canApply(control, property, value, pseudo)) {
        handler.apply(control, property, value, pseudo, engine);

        // Stopping here means only the first matching handler changes the control.
        break;
      }
    }
  }

  @Override
  protected String retrieveCSSProperty(Control control, String property, String pseudo, CSSEngine engine) throws Exception {
    for (PropertyHandler handler : handlers) {
      if (handler.canRetrieve(control, property, pseudo)) {
        return handler.retrieve(control, property, pseudo, engine);
      }
    }

    // Returns null when no handler covers the control and property.
    return null;
  }

}
