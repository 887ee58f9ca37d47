/*
 * The mocked project hands out a pom and a .gitignore file, and every create call on the
 * .gitignore is answered by reading its stream into written. finish sets the part's private
 * createGitignore flag by reflection and then runs performFinish. With a pom the template ending
 * in target/ is expected, without one the template ending in bin/; an unchecked choice writes
 * nothing.
 */
package org.mule.tooling.scm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.model.IMuleProject;

/**
 * The new project page's .gitignore part, finishing on a project with or without a pom.
 */
class CreateGitignoreWizardPagePartExtensionTest {

  private final IMuleProject project = mock(IMuleProject.class);
  private final IFile pom = mock(IFile.class);
  private final IFile gitignore = mock(IFile.class);
  /**
   * Text of each .gitignore created, in call order.
   */
  private final List<String> written = new ArrayList<>();

  @Test
  void chosenGitignoreIsWrittenFromTheTemplateOfTheProjectsKind() throws Exception {
    // The same mocks serve both runs; only pom.exists changes between them, so each run picks one
    // template.
    when(pom.exists()).thenReturn(true);
    finish(true);
    when(pom.exists()).thenReturn(false);
    finish(true);

    assertEquals(List.of(".project\n.classpath\n.settings/\n.mule/\ntarget/\n",
        ".project\n.classpath\n.settings/\n.mule/\nbin/\n"), written);
  }

  @Test
  void withoutTheChoiceNothingIsWritten() throws Exception {
    finish(false);
    // The stub in finish matches only create calls with false as the second argument, and never()
    // confirms no such call happened.
    verify(gitignore, never()).create(any(InputStream.class), eq(false), any(IProgressMonitor.class));
  }

  private void finish(boolean chosen) throws Exception {
    when(project.getFile("pom.xml")).thenReturn(pom);
    when(project.getFile(".gitignore")).thenReturn(gitignore);
    // The stream is read inside the answer, while the call is still under way.
    doAnswer(call -> written.add(new String(call.<InputStream>getArgument(0).readAllBytes(), UTF_8)))
        .when(gitignore).create(any(InputStream.class), eq(false), any(IProgressMonitor.class));
    CreateGitignoreWizardPagePartExtension part = new CreateGitignoreWizardPagePartExtension();
    part.setMuleProject(project);
    // what the page's checkbox sets
    var field = CreateGitignoreWizardPagePartExtension.class.getDeclaredField("createGitignore");
    field.setAccessible(true);
    field.setBoolean(part, chosen);
    part.performFinish(new NullProgressMonitor());
  }
}
