/*
 * Queries and edits Eclipse project natures and build specs. The two queries wrap project access
 * in SafeRunner.exec, so an exception while reading the description is logged and turned into
 * false or an empty array rather than thrown. The two add methods change only the
 * IProjectDescription they are given, and never the project itself.
 */
package org.mule.tooling.platform.utils;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;

public class ProjectHelper {

  public static boolean isJavaProject(IProject project) {
    return hasNature(project, "org.eclipse.jdt.core.javanature");
  }

  public static void addBuilderToDescription(IProjectDescription desc, String builderId) {
    ICommand[] commands = desc.getBuildSpec();
    // Existing commands keep their order and the new builder goes in the last slot. There is no
    // check for an existing entry, so adding the same id twice gives two commands.
    ICommand[] newCommands = new ICommand[commands.length + 1];
    System.arraycopy(commands, 0, newCommands, 0, commands.length);

    ICommand command = desc.newCommand();
    command.setBuilderName(builderId);

    newCommands[newCommands.length - 1] = command;
    desc.setBuildSpec(newCommands);
  }

  public static boolean hasNature(IProject project, String natureId) {
    return SafeRunner.exec(() -> {
      // A null, closed or missing project answers false without calling getDescription.
      if (project == null || !project.isAccessible()) {
        return false;
      }
      IProjectDescription description = project.getDescription();

      for (String id : description.getNatureIds()) {
        if (natureId.equals(id)) {
          return true;
        }
      }
      return false;
    }, false, "Calculating Nature");
  }

  public static String[] getNatures(IProject project) {
    return SafeRunner.exec(() -> {
      if (project == null || !project.isAccessible()) {
        return new String[0];
      }
      IProjectDescription description = project.getDescription();
      return description.getNatureIds();
    }, new String[0], "Retrieving Nature");
  }

  public static void addNaturesToProjectDescription(IProjectDescription description, String... natureIds) {
    String[] ids = description.getNatureIds();
    String[] newIds = new String[ids.length + natureIds.length];
    // New ids go first and existing ids shift after them: existing [a, b] plus new [x] gives [x,
    // a, b].
    System.arraycopy(ids, 0, newIds, natureIds.length, ids.length);
    for (int i = 0; i < natureIds.length; i++) {
      newIds[i] = natureIds[i];
    }
    description.setNatureIds(newIds);
  }

}
