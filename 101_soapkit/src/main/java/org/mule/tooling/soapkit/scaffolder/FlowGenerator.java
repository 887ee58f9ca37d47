/*
 * Generates Mule XML flows from a WSDL with the soapkit Scaffolder and writes them into
 * configuration files in the Eclipse workspace. scaffoldNewConfig builds a configuration from
 * explicit WSDL, service and port values, then queues a metadata fetch. scaffoldExistingConfigs
 * regenerates every project configuration that already holds a soapkit config.
 * scaffoldExistingConfig regenerates a single file from given values. Every path first looks up
 * the domain configuration file, passing "" when there is none. It then scaffolds an Element and
 * hands it to writeMuleXmlFile, which creates or overwrites the target file, and refreshes the
 * project so the workspace sees the result.
 */
package org.mule.tooling.soapkit.scaffolder;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.mule.soapkit.xml.generator.Scaffolder;
import org.mule.soapkit.xml.generator.model.buildables.SoapkitApiConfig;
import org.mule.soapkit.xml.generator.parsers.SoapkitMuleConfigParser;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.DefaultDomainDefinition;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.soapkit.common.SoapkitUtils;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataStatus;
import org.mule.tooling.ui.modules.core.metadata.action.GetMetadataTypes;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseSerialProcessQueue;

public class FlowGenerator {
  /**
   * One Scaffolder instance is shared by every static entry point.
   */
  private static final Scaffolder SCAFFOLDER = Scaffolder.getInstance();
  private static final String MENU_ENTRY_NAME = "Generate flows for WSDL";
  private static final String APIKIT_FOR_SOAP_ELEMENT_NAME = "apikit-for-soap";

  public static void scaffoldNewConfig(IProgressMonitor monitor, IMuleProject muleProject, IFile muleConfig, String wsdlLocation,
      String wsdlAttribute, String service, String port) throws CoreException {
    IProject project = muleProject.getJavaProject().getProject();
    monitor.subTask("Running scaffolder...");
    // When the project has no domain configuration, the scaffolder receives "" as the domain path.
    Element resultElement = SCAFFOLDER.scaffold(wsdlLocation, wsdlAttribute, service, port, getDomainConfigPath(muleProject).or(""));

    writeMuleXmlFile(monitor, resultElement, muleConfig);
    monitor.worked(1);
    // The refresh comes after the write and before the cache lookup, so the workspace knows the
    // newly written file when its configuration is read.
    project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
    monitor.subTask("Creating necessary Mule configurations ...");
    monitor.worked(1);
    IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
    MuleConfiguration configuration = configurationsCache.getConfiguration(muleConfig);
    // This only queues a metadata job, so fetching can continue after the method returns; each of
    // the three steps reports one unit of work.
    fetchMetadataKeys(configuration, muleProject);
    monitor.subTask("Fetching Metadata ...");
    monitor.worked(1);

  }

  public static List<IFile> scaffoldExistingConfigs(IProgressMonitor monitor, IMuleProject muleProject) throws CoreException {
    monitor.subTask("Scaffolding new flows ...");
    List<IFile> scaffoldedConfigs = new LinkedList<IFile>();

    List<IFile> resources = muleProject.getConfigurationsCache().getConfigurationResources();
    for (IFile muleConfig : resources) {
      // Only the first soapkit config in each file is considered.
      Optional<SoapkitApiConfig> soapkitConfig = findSoapkitConfig(muleConfig);
      if (soapkitConfig.isPresent()) {
        SoapkitApiConfig soapkitApiConfig = soapkitConfig.get();
        // A file is regenerated and returned only if that config has both a non-blank service and
        // a non-blank port. Other files are skipped silently.
        if (CoreUtils.areNotBlank(soapkitApiConfig.getService(), soapkitApiConfig.getPort())) {
          scaffoldWithConfig(muleProject, muleConfig, soapkitConfig.get(), monitor);
          scaffoldedConfigs.add(muleConfig);
        }
      }
    }

    // When nothing was regenerated, the user gets a warning dialog and the project is not
    // refreshed.
    if (scaffoldedConfigs.isEmpty()) {
      MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), MENU_ENTRY_NAME,
          "There are no Mule configurations currently containing " + APIKIT_FOR_SOAP_ELEMENT_NAME + " routers configured that can be regenerated.\n" +
              "Add a WDSL file to your project and generate the configuration by right-clicking on it and using this same option.");
    } else {
      muleProject.getJavaProject().getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
    }

    return scaffoldedConfigs;
  }

  public static void scaffoldExistingConfig(IProgressMonitor monitor, final IFile file, final String wsdlPath, String service, String port, final IMuleProject muleProject) throws CoreException {
    monitor.subTask("Scaffolding new flows ...");
    // Overrides getFilePath to express wsdlPath relative to the project's src/main/wsdl folder, in
    // OS separators. For example, "/ws/p/src/main/wsdl/a/b.wsdl" with that folder at
    // "/ws/p/src/main/wsdl" gives "a/b.wsdl", which scaffoldWithConfig then passes to
    // findWsdlResourceFile.
    SoapkitApiConfig soapkitApiConfig = new SoapkitApiConfig(wsdlPath, service, port) {
      @Override
      public String getFilePath() {
        return new Path(wsdlPath).makeRelativeTo(muleProject.getFolder("src/main/wsdl").getLocation()).toOSString();
      }
    };
    if (CoreUtils.areNotBlank(soapkitApiConfig.getService(), soapkitApiConfig.getPort())) {
      scaffoldWithConfig(muleProject, file, soapkitApiConfig, monitor);
    }
    // The refresh runs even when a blank service or port skipped the scaffolding.
    muleProject.getJavaProject().getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);
  }

  private static void scaffoldWithConfig(IMuleProject muleProject, IResource muleConfig, SoapkitApiConfig soapkitApiConfig, IProgressMonitor monitor) throws CoreException {
    // Resolves the config's WSDL path to a resource in the project before scaffolding against the
    // existing configuration file.
    String wsdl = SoapkitUtils.findWsdlResourceFile(muleProject, soapkitApiConfig.getFilePath());
    Optional<String> domainFilePath = getDomainConfigPath(muleProject);
    Element resultElement = SCAFFOLDER.scaffold(muleConfig.getLocation().toFile(), wsdl, soapkitApiConfig, domainFilePath.or(""));
    writeMuleXmlFile(monitor, resultElement, muleConfig);
  }

  private static Optional<String> getDomainConfigPath(IMuleProject muleProject) throws CoreException {
    // Adapts the project to an application project. An explicitly assigned domain project wins:
    // its domain config file inside its apps folder is used. Otherwise the server's default domain
    // is used, if one is provided, as its absolute path plus the separator and the same file name.
    // Failing both, the result is absent.
    IMuleApplicationProject appProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
    IMuleDomainProject domain = !appProject.hasDefaultDomain() && appProject.getDomain() instanceof IMuleDomainProject ? (IMuleDomainProject) appProject.getDomain() : null;
    if (domain != null) {
      IFile domainFile = domain.getMuleAppsFolder().getFile(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME);
      return Optional.of(domainFile.getLocation().toOSString());
    }
    IServerDefinition serverDefinition = appProject.getServerDefinition();
    DefaultDomainDefinition defaultDomainDefinition = serverDefinition.getDefaultDomainDefinition();
    if (defaultDomainDefinition != null && defaultDomainDefinition.isProvided()) {
      return Optional.of(defaultDomainDefinition.getAbsolutePath() + File.separator + IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME);
    }

    return Optional.<String> absent();
  }

  /**
   * The file's stream is closed by try-with-resources. An IOException, including one raised on
   * close, is rethrown as an ERROR CoreException naming the file's location.
   */
  private static Optional<SoapkitApiConfig> findSoapkitConfig(IFile muleConfig) throws CoreException {

    try (InputStream contents = muleConfig.getContents()) {
      SoapkitMuleConfigParser parser = new SoapkitMuleConfigParser(contents);
      List<SoapkitApiConfig> soapkitConfigs = parser.soapkitConfigs();
      if (soapkitConfigs.isEmpty()) {
        return Optional.absent();
      }
      return Optional.of(soapkitConfigs.get(0));
    } catch (IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.apikit.soap", "Problem parsing config file: " + muleConfig.getLocation(), e));
    }
  }

  /**
   * Pretty-prints the element and writes it through the workspace API, so the target must be an
   * IFile. An existing file is overwritten with force and local history kept, and a missing one is
   * created with force. The stream is closed in every case.
   */
  private static void writeMuleXmlFile(IProgressMonitor monitor, Element element, IResource muleConfig) {
    XMLOutputter xout = new XMLOutputter(Format.getPrettyFormat());
    InputStream inputStream = null;
    try {
      String outputString = xout.outputString(element);
      inputStream = IOUtils.toInputStream(outputString);
      if (muleConfig.exists()) {
        ((IFile) muleConfig).setContents(inputStream, true, true, monitor);
      } else {
        ((IFile) muleConfig).create(inputStream, true, monitor);
      }
    } catch (CoreException e) {
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(inputStream);
    }
  }


  /**
   * Looks up the "api-config" global element only when the configuration uses metadata. A
   * GetMetadataTypes job is queued on the serial DataSense queue only if its status is DYNAMIC and
   * the action reports itself enabled.
   */
  private static void fetchMetadataKeys(MuleConfiguration muleConfiguration, IMuleProject muleProject) {
    String configReferenceName = "api-config";
    if (MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configReferenceName)) {
      //get the config reference
      GlobalElement configReferenceObject = CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject, configReferenceName);
      MetadataStatus status = MetadataHelpers.getMetadataStatus(configReferenceObject.getProperties().toPropertyCollectionMap(), configReferenceObject);
      if (status == MetadataStatus.DYNAMIC) {
        GetMetadataTypes getMetadataTypes = new GetMetadataTypes(muleProject, muleConfiguration, configReferenceObject, false);
        if (getMetadataTypes.isEnabled()) {
          DataSenseSerialProcessQueue.getInstace().queue(getMetadataTypes);
        }
      }
    }
  }
}
