/*
 * Describes a button field, optionally shown as a link and aligned left or right, whose click runs
 * an action class named as a string against the editor and property page. The class is loaded from
 * the set bundle when there is one and from this class's own loader otherwise. A new action
 * instance is created on every click.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.osgi.framework.Bundle;

public class ButtonAttributeHelper extends AttributeHelper
{
  public final static String LEFT_ALIGNMENT = "left";
  public final static String RIGHT_ALIGNMENT = "right";
  private boolean isLink;
  /**
   * Defaults to left; the setter takes any string.
   */
  private String alignment = LEFT_ALIGNMENT;
  String actionClass;
  private Bundle bundle;

  public ButtonAttributeHelper(String id, Class<?> type, boolean required)
  {
    super(id, type, required);
    isLink = false;
  }

  @SuppressWarnings("unchecked")
  public String getActionClass()
  {
    return this.actionClass;
  }

  @SuppressWarnings("unchecked")
  public void setActionClass(String attribute)
  {
    this.actionClass = attribute;
  }
  
  @SuppressWarnings("unchecked")
  public void setLink(boolean isLink)
  {
    this.isLink = isLink;    
  }
  
  @SuppressWarnings("unchecked")
  public boolean isLink()
  {
    return this.isLink;    
  }

  /**
   * when clicked, we must invoke the action
   */
  @SuppressWarnings("unchecked")
  public void click(IFieldEditor editor, AttributesPropertyPage ctx)
  {
    try
    {
      // Without a bundle, the action class must be visible to this class's class loader.
      if (bundle == null)
      {
        // newInstance needs an accessible no-argument constructor, and the class must implement
        // IDialogAction for the cast to succeed.
        IDialogAction ac = (IDialogAction) ButtonAttributeHelper.class.getClassLoader().loadClass(actionClass).newInstance();
        ac.click(editor, ctx);
      }
      else
      {
        IDialogAction ac = (IDialogAction) bundle.loadClass(actionClass).newInstance();
        ac.click(editor, ctx);
      }
    }
    catch (Exception e)
    {
      // A failure to load, create, cast or run the action is logged here and not thrown to the
      // caller.
      MuleCorePlugin.logError("Failed to execute action [" + actionClass + "] associated to button " + getId(), e);
    }

  }

  @SuppressWarnings("unchecked")
  public void setBundle(Bundle newBundle)
  {
    this.bundle = newBundle;
  }
  
  @SuppressWarnings("unchecked")
  public String getAlignment()
  {
    return alignment;
  }
  
  @SuppressWarnings("unchecked")
  public void setAlignment(String alignment)
  {
    this.alignment = alignment;
  }

}
