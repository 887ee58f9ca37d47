package org.mule.tooling.core.nature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * A project nature that puts one builder on the project when it is configured and takes it off when it is
 * deconfigured. The builder is added last, after the Java builder, and only once.
 */
public abstract class AbstractBuilderNature implements IProjectNature {

  private IProject project;

  /** Id of the builder this nature runs; null when the nature adds none. */
  protected abstract String getBuilderId();

  @Override
  public void configure() throws CoreException {
    String builderId = getBuilderId();
    if (builderId == null) {
      return;
    }
    IProjectDescription description = project.getDescription();
    ICommand[] commands = description.getBuildSpec();
    if (Arrays.stream(commands).anyMatch(command -> builderId.equals(command.getBuilderName()))) {
      return;
    }
    ICommand[] newCommands = Arrays.copyOf(commands, commands.length + 1);
    ICommand command = description.newCommand();
    command.setBuilderName(builderId);
    newCommands[commands.length] = command;
    description.setBuildSpec(newCommands);
    project.setDescription(description, null);
  }

  @Override
  public void deconfigure() throws CoreException {
    String builderId = getBuilderId();
    if (builderId == null) {
      return;
    }
    IProjectDescription description = project.getDescription();
    List<ICommand> commands = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
    if (commands.removeIf(command -> builderId.equals(command.getBuilderName()))) {
      description.setBuildSpec(commands.toArray(new ICommand[0]));
      project.setDescription(description, null);
    }
  }

  @Override
  public IProject getProject() {
    return project;
  }

  @Override
  public void setProject(IProject project) {
    this.project = project;
  }
}
