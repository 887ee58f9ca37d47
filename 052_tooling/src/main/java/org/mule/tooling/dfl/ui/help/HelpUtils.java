/*
 * Turns the entries of one help directory into help topic elements for the example table of
 * contents.
 */
package org.mule.tooling.dfl.ui.help;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.help.IUAElement;
import org.mule.tooling.dfl.ui.utils.PluginUtils;
import org.mule.tooling.dfl.ui.utils.ResourcesHelper;

public final class HelpUtils {
  private HelpUtils() {
    super();
  }

  /**
   * Each entry becomes a DFLExampleTopic named path + "/" + file name, flagged as having children
   * when it is a directory; for path "documentation" holding a folder "maps", the topic is
   * "documentation/maps" with children.
   */
  public static IUAElement[] generateIUAElement(String path) {
    List<IUAElement> elements = new ArrayList<IUAElement>();
    try {
      File rootDirectory = ResourcesHelper.getFile(path);
      File[] files = rootDirectory.listFiles();
      // listFiles returns null when the path is not a readable directory; the result is then an
      // empty array.
      if (files != null) {
        Arrays.sort(files, ResourcesHelper.compareByTypeAndName);
        for (File file : files) {
          boolean hasChildren = file.isDirectory();
          String name = path + "/" + file.getName();
          elements.add(new DFLExampleTopic(name, hasChildren));
        }
      }
    } catch (Exception e) {
      PluginUtils.logError("Error locating Help Elements", e);
    }

    return elements.toArray(new IUAElement[0]);
  }
}
