/*
 * Wires recalcWhen dependencies across a set of property pages, so that an editor whose recalcWhen
 * names other attributes is refreshed when one of those editors reports a changed value. Editors
 * from all attribute pages are gathered into one map first. Then each name listed in recalcWhen is
 * looked up, and a RecalcWhenListener is attached to the target editor when both editors have the
 * needed interfaces. Configuration problems are logged through MuleCorePlugin and skipped, not
 * thrown.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;

public class RecalcWhenConfigurerUtils {

  public static void configureRecalcWhenFor(List<MessageFlowNodeComposite> pages) {
    List<IFieldEditor> editorsWithRecalWhen = new LinkedList<>();
    Map<String, IFieldEditor> allEditors = new HashMap<>();
    // Pages other than AttributesPropertyPage are ignored, and when two pages share an editor key,
    // the later page replaces the earlier one in allEditors.
    for (MessageFlowNodeComposite page : pages) {
      if (page instanceof AttributesPropertyPage) {
        AttributesPropertyPage attributesPropertyPage = (AttributesPropertyPage) page;
        Map<String, IFieldEditor> editors = attributesPropertyPage.getEditorsForPage();
        editors.values().stream().filter(editor -> editor.getHelper().getRecalcWhen() != null).forEach(editorsWithRecalWhen::add);
        allEditors.putAll(editors);
      }
    }
    // Wiring runs only after every page is collected, so a recalcWhen name may point to an editor
    // on a later page.
    editorsWithRecalWhen.forEach(editor -> configureRecalcWhen(editor, allEditors));
  }

  private static void configureRecalcWhen(IFieldEditor editorWithRecalc, Map<String, IFieldEditor> editorsById) {
    String recalcWhen = editorWithRecalc.getHelper().getRecalcWhen();
    // The value is split on commas without trimming, so "host,port" leads to separate lookups for
    // host and port, and each name must match an editor key exactly.
    Arrays.asList(recalcWhen.split(",")).stream().forEach(when -> addListener(editorWithRecalc, editorsById, when));

  }

  /**
   * Each of the three failure cases logs an IllegalArgumentException and returns without attaching
   * anything.
   */
  private static void addListener(IFieldEditor editorWithRecalc, Map<String, IFieldEditor> editorsById, String when) {
    if (editorWithRecalc instanceof IRefresheableEditor) {
      IRefresheableEditor refreshableEditorWithRecalc = (IRefresheableEditor) editorWithRecalc;
      IFieldEditor targetEditor = editorsById.get(when);
      if (null != targetEditor) {
        if (targetEditor instanceof IEditorValueModifiedObservable) {
          IEditorValueModifiedObservable observableEditor = (IEditorValueModifiedObservable) targetEditor;
          RecalcWhenListener observer = new RecalcWhenListener(refreshableEditorWithRecalc);
          observableEditor.addModificationListener(observer );
        } else {
          MuleCorePlugin.logError("Cannot configure automatic UI refresh", new IllegalArgumentException(when + " attribute Editor should implement " + IEditorValueModifiedObservable.class.getName() + " for being targeted from recalcWhen"));
        }
      } else {
        MuleCorePlugin.logError("Cannot configure automatic UI refresh", new IllegalArgumentException("Editor with name: " + when + " is not in present in the current properties editor"));
      }
    } else {
      MuleCorePlugin.logError("Cannot configure automatic UI refresh", new IllegalArgumentException("\"recalcWhen\" can only be implemented in attributes that implement " + IRefresheableEditor.class.getName()));
    }
  }

}
