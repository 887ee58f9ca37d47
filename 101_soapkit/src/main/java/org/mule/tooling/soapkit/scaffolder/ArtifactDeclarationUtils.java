/*
 * Turns a project's Mule configuration XML file into an ArtifactDeclaration, and a declaration
 * back into serialized configuration text, through a tooling client's serialization service. Each
 * load or serialize call asks the factory for a client bound to the project and the shared tooling
 * instance, so nothing is cached between calls.
 */
package org.mule.tooling.soapkit.scaffolder;

import org.eclipse.core.resources.IFile;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ElementDeclarer;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.ToolingSerializationService;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.controller.IMuleInstance;

public class ArtifactDeclarationUtils {

  /**
   * Private constructor keeps the class to static use only.
   */
  private ArtifactDeclarationUtils() {}

  public static ArtifactDeclaration loadConfig(IMuleProject muleProject, IFile xml) throws Exception {
    ToolingSerializationService serializationService = getSerializationService(muleProject);
    return serializationService.loadMuleConfiguration(muleProject, xml);
  }

  public static String serializeDeclaration(IMuleProject muleProject, ArtifactDeclaration declaration) throws Exception {
    ToolingSerializationService serializationService = getSerializationService(muleProject);
    return serializationService.serializeMuleConfiguration(muleProject, declaration);
  }

  /**
   * Needs no project or tooling instance, unlike the other public methods.
   */
  public static ArtifactDeclaration emptyDeclaration() {
    return ElementDeclarer.newArtifact().getDeclaration();
  }

  private static ToolingSerializationService getSerializationService(IMuleProject muleProject) throws Exception {
    // Nothing here catches exceptions, so failures from getting the instance or building the
    // client propagate to loadConfig or serializeDeclaration.
    IMuleInstance instance = ToolingManager.getInstance().getToolingInstance();
    ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(instance, muleProject);
    return toolingClient.getArtifactSerializationService();
  }

}
