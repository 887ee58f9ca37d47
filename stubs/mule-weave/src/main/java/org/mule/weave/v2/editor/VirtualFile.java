// Stand-in for outside code: org.mule.weave.v2.editor.VirtualFile, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/** A script or module the tooling reads: where it is, its text, and the module name it stands for. */
public interface VirtualFile {

  VirtualFileSystem fs();

  String path();

  String read();

  boolean readOnly();

  boolean write(String content);

  String url();

  NameIdentifier getNameIdentifier();
}
