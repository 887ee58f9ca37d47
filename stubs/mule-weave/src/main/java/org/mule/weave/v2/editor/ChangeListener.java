// Stand-in for outside code: org.mule.weave.v2.editor.ChangeListener, with the members its callers use.
package org.mule.weave.v2.editor;

/** Told when a file of a virtual file system changes. */
public interface ChangeListener {

  void onChanged(VirtualFile file);

  /** Told when a file is removed; nothing to do by default. */
  default void onDeleted(VirtualFile file) {
  }
}
