/*
 * Each test builds a pipeline from anonymous steps made by step(). Each step records its name in
 * "ran" and returns a fixed success value. The recorded list shows which steps ran and in what
 * order, next to the boolean the pipeline returns.
 */
package org.mule.tooling.maven.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.model.IMuleProject;

/**
 * The mavenize pipeline (populate, enable support, update classpath...): its steps run in order, each on the project,
 * until one fails or the user cancels.
 */
class ProjectLifecycleActionPipelineTest {

  private final IMuleProject project = mock(IMuleProject.class);
  private final List<String> ran = new ArrayList<>();

  /**
   * Every step also asserts that it received the same project that was handed to the pipeline.
   */
  private MavenProjectLifecycleAction step(String name, boolean succeeds) {
    return new MavenProjectLifecycleAction() {

      @Override
      protected boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor) {
        assertEquals(project, muleProject);
        ran.add(name);
        return succeeds;
      }
    };
  }

  @Test
  void runsEveryStepInOrder() {
    boolean result = ProjectLifecycleActionPipeline.create("Mavenize", step("populate", true), step("enable", true),
        step("classpath", true)).execute(project, new NullProgressMonitor());

    assertTrue(result);
    assertEquals(List.of("populate", "enable", "classpath"), ran);
  }

  @Test
  void stopsAtTheFirstFailingStep() {
    boolean result = ProjectLifecycleActionPipeline.create("Mavenize", step("populate", true), step("enable", false),
        step("classpath", true)).execute(project, new NullProgressMonitor());

    // The failing "enable" step still ran and is recorded, but "classpath" after it did not.
    assertFalse(result);
    assertEquals(List.of("populate", "enable"), ran);
  }

  @Test
  void aCancelledMonitorRunsNothing() {
    NullProgressMonitor monitor = new NullProgressMonitor();
    monitor.setCanceled(true);

    // A monitor cancelled before the start makes the pipeline return false without running any
    // step.
    assertFalse(ProjectLifecycleActionPipeline.create("Mavenize", step("populate", true)).execute(project, monitor));
    assertTrue(ran.isEmpty());
    // A pipeline with no steps counts as a success.
    assertTrue(ProjectLifecycleActionPipeline.create("Mavenize").execute(project, new NullProgressMonitor()));
  }
}
