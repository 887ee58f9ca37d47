// Stand-in for outside code: org.mule.weave.v2.editor.QuickFixAction, with the members its callers use.
package org.mule.weave.v2.editor;

/** An edit of the script text. */
public interface QuickFixAction {

  void run(WeaveTextDocument document);
}
