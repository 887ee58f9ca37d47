/*
 * A string field editor that starts in expression mode and highlights its text using the value of
 * another editor on the same page, the evaluator control named by the attribute's helper.
 * getDefaultEvaluator looks up that editor by name in the parent page's editors. The first time it
 * meets a given editor, it attaches one shared listener so that any change there makes this
 * editor's expression widget reconcile. It then returns that editor's current value. createControl
 * switches to expression mode and schedules a first lookup, so the connection is made before the
 * user types.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ui.HighlighterImpl;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ExpressionAttributeHelper;

public class ExpressionElementEditor extends StringFieldEditor {

  private PropertyChangeListener changeListener;
  /**
   * The evaluator editor the listener was last added to, compared by identity so the listener is
   * added only once per editor instance.
   */
  private IFieldEditor connected;

  public ExpressionElementEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
    super(ctx, atr, parent, null);
    setExpression(true);
  }

  @Override
  public Control getText() {
    return getExpressionWidget().getTextWidget();
  }

  @Override
  protected Control createControl(Composite parent) {
    final Control createControl = super.createControl(parent);
    control = createControl;
    super.switchToExpression();
    // The lookup runs later on the UI thread rather than now, only for its side effect of
    // attaching the listener; its return value is ignored.
    Display.getCurrent().asyncExec(new Runnable() {

      @Override
      public void run() {
        getDefaultEvaluator();
      }
    });

    return createControl;
  }

  @Override
  protected StyleRange[] doHighlight(LineStyleEvent event) {
    HighlighterImpl highlighter = new HighlighterImpl(context.getVersion());
    // Offset 0 and the whole line text are passed, so each line is highlighted from its start,
    // using the evaluator editor's current value, which may be null.
    StyleRange[] highlightInsideExpresssion = highlighter.highlightExpresssion(0, event.lineText, getDefaultEvaluator());
    return highlightInsideExpresssion;
  }

  @Override
  protected String getDefaultEvaluator() {
    if (changeListener == null) {
      changeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          getExpressionWidget().reconcile();
        }};
    }
    // This cast requires the helper passed to the constructor to be an ExpressionAttributeHelper.
    String evaluatorControl = ((ExpressionAttributeHelper) attributeHelper).getEvaluatorControl();
    LinkedHashMap<String, IFieldEditor> editors = getParentPage().getEditors();
    IFieldEditor iFieldEditor = editors.get(evaluatorControl);
    if (connected != iFieldEditor) {
      iFieldEditor.addPropertyChangeListener(changeListener);
      connected = iFieldEditor;
    }
    if (iFieldEditor instanceof AbstractFieldEditor) {
      AbstractFieldEditor abstractFieldEditor = (AbstractFieldEditor) iFieldEditor;
      String value = abstractFieldEditor.getValue();
      return value;
    }
    return null;
  }

}
