/*
 * Drives the three project natures against a mocked Eclipse project whose description keeps a real
 * build spec array. The description mock returns the current array, replaces it on setBuildSpec,
 * and creates commands that remember the builder name set on them. configure and deconfigure are
 * then checked through the resulting builder names. The application and domain natures append
 * their builder after the Java builder, and the policy nature writes no description.
 */
package org.mule.tooling.core.nature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The natures put their builder on the project once, after the others, and take it off again. */
class AbstractBuilderNatureTest {

  private IProject project;
  private IProjectDescription description;
  /**
   * The build spec as last set through the description; it starts with only the Java builder.
   */
  private ICommand[] buildSpec;

  private static ICommand command(String name) {
    ICommand command = mock(ICommand.class);
    when(command.getBuilderName()).thenReturn(name);
    return command;
  }

  /**
   * Builder names in build spec order, for comparison with the expected arrays.
   */
  private String[] builderNames() {
    return Arrays.stream(buildSpec).map(ICommand::getBuilderName).toArray(String[]::new);
  }

  @BeforeEach
  void project() throws Exception {
    project = mock(IProject.class);
    description = mock(IProjectDescription.class);
    buildSpec = new ICommand[] {command("org.eclipse.jdt.core.javabuilder")};
    when(project.getDescription()).thenReturn(description);
    // thenAnswer reads the field on every call, so the next getBuildSpec sees whatever
    // setBuildSpec stored.
    when(description.getBuildSpec()).thenAnswer(i -> buildSpec);
    org.mockito.Mockito.doAnswer(i -> buildSpec = i.getArgument(0)).when(description).setBuildSpec(any());
    when(description.newCommand()).thenAnswer(i -> {
      ICommand command = mock(ICommand.class);
      // setBuilderName re-stubs getBuilderName on the same mock, so each new command reports the
      // name the nature gave it.
      org.mockito.Mockito.doAnswer(set -> when(command.getBuilderName()).thenReturn(set.getArgument(0)))
          .when(command).setBuilderName(any());
      return command;
    });
  }

  @Test
  void theApplicationNatureAddsTheMuleBuilderOnce() throws Exception {
    MuleProjectNature nature = new MuleProjectNature();
    nature.setProject(project);
    nature.configure();
    // Configuring a second time must leave a single Mule builder, not add another.
    nature.configure();
    assertArrayEquals(new String[] {"org.eclipse.jdt.core.javabuilder", "org.mule.tooling.core.muleBuilder"}, builderNames());

    // deconfigure removes only the nature's builder and keeps the Java builder.
    nature.deconfigure();
    assertArrayEquals(new String[] {"org.eclipse.jdt.core.javabuilder"}, builderNames());
  }

  @Test
  void theDomainNatureAddsTheDomainBuilder() throws Exception {
    MuleDomainNature nature = new MuleDomainNature();
    nature.setProject(project);
    nature.configure();
    assertArrayEquals(new String[] {"org.eclipse.jdt.core.javabuilder", "org.mule.tooling.core.muleDomainBuilder"},
                      builderNames());
  }

  @Test
  void thePolicyNatureLeavesTheBuildersAlone() throws Exception {
    MuleCustomPolicyNature nature = new MuleCustomPolicyNature();
    nature.setProject(project);
    nature.configure();
    nature.deconfigure();
    // Neither configure nor deconfigure calls setDescription with a null monitor, so the policy
    // nature changes no builders.
    verify(project, never()).setDescription(any(IProjectDescription.class), isNull());
  }
}
