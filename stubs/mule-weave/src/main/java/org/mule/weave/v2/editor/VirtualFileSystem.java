// Stand-in for outside code: org.mule.weave.v2.editor.VirtualFileSystem, with the members its callers use.
package org.mule.weave.v2.editor;

import java.util.Iterator;
import java.util.Optional;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/** The scripts and modules the tooling can see, by path and by module name. */
public interface VirtualFileSystem {

  void changeListener(ChangeListener listener);

  void removeChangeListener(ChangeListener listener);

  void onChanged(VirtualFile file);

  VirtualFile file(String path);

  Optional<VirtualFile> file(NameIdentifier name);

  Iterator<VirtualFile> listFiles();
}
