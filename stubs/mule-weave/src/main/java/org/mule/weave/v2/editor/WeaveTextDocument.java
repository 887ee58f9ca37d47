// Stand-in for outside code: org.mule.weave.v2.editor.WeaveTextDocument, with the members its callers use.
package org.mule.weave.v2.editor;

import org.mule.weave.v2.completion.Template;

/** The editor text a quick fix or an insert action changes. */
public interface WeaveTextDocument {

  void insert(String text, int location);

  void delete(int startLocation, int endLocation);

  void runTemplate(Template template, int location);

  String text(int startLocation, int endLocation);
}
