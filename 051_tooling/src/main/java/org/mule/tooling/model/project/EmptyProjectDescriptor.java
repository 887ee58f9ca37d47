package org.mule.tooling.model.project;

/**
 * The model of a project that has neither a pom nor a mule-project.xml: no name, description or extensions.
 */
public final class EmptyProjectDescriptor extends MuleProjectDescriptor {

  private static final EmptyProjectDescriptor INSTANCE = new EmptyProjectDescriptor();

  private EmptyProjectDescriptor() {
  }

  public static EmptyProjectDescriptor instance() {
    return INSTANCE;
  }
}
