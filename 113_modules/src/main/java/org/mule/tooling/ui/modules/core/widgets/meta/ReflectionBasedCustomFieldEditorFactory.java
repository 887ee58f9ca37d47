/*
 * Builds a custom field editor by loading a class by name and calling one of two constructors on
 * it through reflection.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.lang.reflect.Constructor;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;

public class ReflectionBasedCustomFieldEditorFactory implements ICustomFieldEditorFactory {
  private String eClass;

  public ReflectionBasedCustomFieldEditorFactory(String eClass) {
    this.eClass = eClass;
  }

  @Override
  public IFieldEditor createEditor(final AttributeHelper helper, final AttributesPropertyPage page, final AttributeGroup attributeGroup,
      final Composite groupComposite) {
    try {
      // Loads the class through the class loader of CustomControlHelper, so the editor class must
      // be visible to that loader.
      final Class<?> editorClass = CustomControlHelper.class.getClassLoader().loadClass(eClass);

      // Tries the four-argument constructor (page, helper, group, composite) first. Only when the
      // class lacks it is the two-argument constructor (page, helper) used.
      try {
        final Constructor<?> ctor = editorClass
            .getConstructor(new Class[] { AttributesPropertyPage.class, AttributeHelper.class, AttributeGroup.class, Composite.class });
        return (CustomEditor) ctor.newInstance(new Object[] { page, helper, attributeGroup, groupComposite });
      } catch (NoSuchMethodException e) {
        final Constructor<?> ctor = editorClass.getConstructor(new Class[] { AttributesPropertyPage.class, AttributeHelper.class });
        return (CustomEditor) ctor.newInstance(new Object[] { page, helper });
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
