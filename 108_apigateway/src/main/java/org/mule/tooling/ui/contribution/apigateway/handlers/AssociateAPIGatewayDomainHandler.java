/*
 * Eclipse command handler that attaches the application project selected in the active workbench
 * window to the API gateway domain. isEnabled and execute both read that selection through
 * getProject. execute creates the gateway domain project on the application's server when it is
 * missing, then sets the domain and calls adjustHttpConfig. That step may show a dialog offering
 * to delete a default HTTP listener config. If the user deletes one, the listener that used it is
 * repointed to the domain's listener config and the application's XML file is rewritten.
 * containsAnAPIkitConfig is a separate check that the other methods here never call.
 */
package org.mule.tooling.ui.contribution.apigateway.handlers;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.messageflow.command.DeleteGlobalElementCommand;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.contribution.apigateway.Activator;
import org.mule.tooling.ui.contribution.apigateway.dialogs.ReplaceListenerConfigDialog;
import org.mule.tooling.ui.contribution.apigateway.domains.HttpListenerSeeker;
import org.mule.tooling.ui.contribution.apigateway.utils.GatewayProjectsUtils;

public class AssociateAPIGatewayDomainHandler extends AbstractHandler {

  /**
   * Enabled only if the selected project can be associated to a gateway domain and either is not yet associated to the
   * default gateway domain, or its Mule Server does not contain the gateway domain project yet.
   */
  public boolean isEnabled() {
    IWorkbenchWindow workbenchWindow = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
    ISelectionService selectionService = workbenchWindow.getSelectionService();
    // The cast expects a structured selection, as a project explorer gives; any other selection
    // type throws ClassCastException here.
    IStructuredSelection structuredSelection = (IStructuredSelection) selectionService.getSelection();

    // Null when the first selected element is not a resource, Java project or project, which
    // leaves the command disabled.
    IProject project = getProject(structuredSelection);
    GatewayProjectsUtils instance = GatewayProjectsUtils.INSTANCE;
    if (project != null && instance.canBeAssociatedToAGatewayDomain(project, false)) {
      IMuleApplicationProject applicationProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
      // Not yet associated gives enabled; already associated still gives enabled when the server
      // lacks the domain project, so running the command again can recreate it.
      if (!instance.hasAPIGatewayDefaultDomainAssociated(project)) {
        return true;
      } else if (instance.hasAPIGatewayDefaultDomainAssociated(project)
          && !instance.existsGatewayDomainProject(applicationProject.getServerDefinition())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Creates the gateway domain project if it is missing and associates the selected application to it.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchWindow workbenchWindow = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
    ISelectionService selectionService = workbenchWindow.getSelectionService();
    IStructuredSelection structuredSelection = (IStructuredSelection) selectionService.getSelection();

    GatewayProjectsUtils instance = GatewayProjectsUtils.INSTANCE;
    IProject project = getProject(structuredSelection);
    IMuleApplicationProject applicationProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
    // The domain project is created before the association so that setDomain has a domain to point
    // at.
    if (!instance.existsGatewayDomainProject(applicationProject.getServerDefinition())) {
      instance.createDefaultGatewayDomainProjectFor(project);
    }
    associateDefaultGatewayDomainTo(applicationProject);

    return null;
  }

  /**
   * Sets the domain by the fixed name "api-gateway" and then adjusts the HTTP config. A
   * CoreException from setDomain is logged and also skips adjustHttpConfig, so no listener dialog
   * appears.
   */
  private void associateDefaultGatewayDomainTo(IMuleApplicationProject applicationProject) {
    IMuleApplicationProject muleApp =
        applicationProject;
    try {
      GatewayProjectsUtils.INSTANCE.setDomain(muleApp, "api-gateway");
      adjustHttpConfig(muleApp);
    } catch (CoreException e) {
      MuleCorePlugin.logError("Could not associate the API Gateway domain to " + muleApp.getName(), e);
    }
  }


  private void adjustHttpConfig(IMuleApplicationProject muleApp) {
    List<MuleConfiguration> configurations = muleApp.getConfigurationsCache().getConfigurations();
    // Only the first cached configuration is examined; with no configurations nothing is changed.
    if (!configurations.isEmpty()) {
      MuleConfiguration muleConfiguration = configurations.get(0);
      // Present only if the user agreed to delete a default listener config; otherwise no listener
      // is repointed.
      Optional<GlobalElement> deletedListenerConfig = removeExistingListenerConfigFrom(muleApp, muleConfiguration);
      if(deletedListenerConfig.isPresent()){
        addHTTPListnerConfigFromGWDomainTo(deletedListenerConfig.get(), muleApp, muleConfiguration);
      }
    }
  }


  /**
   * Finds the domain's listener config and builds a tree of the application configuration. It
   * locates the listener tied to the deleted config's name and sets that listener's
   * config-ref-inbound to the domain config's name. The application file is then rewritten.
   */
  private void addHTTPListnerConfigFromGWDomainTo(GlobalElement listenerConfig, final IMuleApplicationProject muleApp,
      final MuleConfiguration muleConfiguration) {
    Optional<MuleConfiguration> defaultGatewayDomainConfiguration = getDefaultGatewayDomainConfiguration(muleApp);
    if (defaultGatewayDomainConfiguration.isPresent()) {
      MuleConfiguration domainMuleConfiguration = defaultGatewayDomainConfiguration.get();
      // tryFind keeps the first global element of the HTTP listener-config type; if the domain has
      // none, the result is absent and nothing is changed.
      Optional<IMessageFlowEntity> optionalDomainListenerConfig = Iterables.tryFind(domainMuleConfiguration.getGlobalEntries(), new Predicate<IMessageFlowEntity>() {
        @Override
        public boolean apply(IMessageFlowEntity input) {
          if(input instanceof GlobalElement){
            GlobalElement globalElement = (GlobalElement) input;
            return "http://www.garletia.org/schema/mule/http/listener-config".equals(globalElement.getType());
          }
          return false;
        }
      });
      if(optionalDomainListenerConfig.isPresent()){
        TreeMuleConfiguration apiMuleConfigurationTree = new TreeMuleConfigurationGenerator().generateTreeConfiguration(muleConfiguration);
        // The name is read from the element that was just deleted from the application, which this
        // method still holds.
        String listenerConfigName = PropertiesUtils.getPropertyValue(listenerConfig,"name");
        ObjectHolder<IMessageProcessorNode<?>> optionalListenerNode = new HttpListenerSeeker(apiMuleConfigurationTree.getRoot(), listenerConfigName).findHttpListener();
        IMessageProcessorNode<?> messageProcessorNode = optionalListenerNode.get();
        MessageFlowEntity messageFlowNode = messageProcessorNode.getValue();
        if(messageFlowNode != null){
          MessageFlowNode domainGlobalHttpConfig = (MessageFlowNode) optionalDomainListenerConfig.get();
          String domainGlobalHttpNameValue = PropertiesUtils.getPropertyValue(domainGlobalHttpConfig, "name");
          MessageFlowNode httpListenerNode = (MessageFlowNode) messageFlowNode;
          // With no config-ref-inbound property on the listener, neither the model nor the file is
          // changed.
          Property configRefProperty = httpListenerNode.getPropertiesForEdit(null).getProperty("config-ref-inbound");
          if(configRefProperty != null){
            // For example, a listener that referred to the deleted config's name now refers to the
            // name of the domain's listener config.
            configRefProperty.setValue(domainGlobalHttpNameValue);
            // setValue only edits the in-memory model; the XML file on disk changes only through
            // this update, which runs through the design context runner for the application
            // project.
            StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                MuleResourceUtils.updateXmlFileFromMuleConfig(muleApp, muleConfiguration);
                return null;
              }
            }, muleApp);
          }
        }
      }
    }
  }

  /**
   * Returns the first configuration of the application's domain. A domain without configurations
   * gives absent. A RuntimeException, such as a failed cast to IMuleDomainProject, is logged and
   * also gives absent.
   */
  private Optional<MuleConfiguration> getDefaultGatewayDomainConfiguration(IMuleApplicationProject muleApp) {
    try {
      IMuleDomainProject domain = (IMuleDomainProject) muleApp.getDomain();
      List<MuleConfiguration> configurations = domain.getConfigurationsCache().getConfigurations();
      if (!configurations.isEmpty()) {
        return Optional.of(configurations.get(0));
      } else {
        return Optional.absent();
      }
    } catch (RuntimeException e) {
      // MessageFormat treats a single quote as the start of quoted text, so the doubled quote
      // prints one apostrophe and keeps {0} substituted.
      MuleCorePlugin.logError(MessageFormat.format("There was a problem fetching project {0}''s domain", muleApp.getName()), e);
    }
    return Optional.absent();
  }


  /**
   * Each default listener config found in the global entries opens its own dialog. If the user
   * declines, the loop moves on to the next matching entry. The first confirmed entry is deleted
   * and returned.
   */
  private Optional<GlobalElement> removeExistingListenerConfigFrom(IMuleApplicationProject muleApp, MuleConfiguration muleConfig) {
    for (IMessageFlowEntity globalEntry : muleConfig.getGlobalEntries()) {
      if (globalEntry instanceof GlobalElement) {
        GlobalElement messageFlowNode = (GlobalElement) globalEntry;
        if (isADefaultListenerConfig(messageFlowNode)) {
          IWorkbenchWindow workbenchWindow = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
          ReplaceListenerConfigDialog replaceListenerConfigDialog = new ReplaceListenerConfigDialog(workbenchWindow.getShell(), muleConfig);
          if (replaceListenerConfigDialog.open() == Dialog.OK
              && replaceListenerConfigDialog.isReplaceExistingHttpConfig()) {
            DeleteGlobalElementCommand deleteGlobalElementCommand = new DeleteGlobalElementCommand(new MuleConfigurationDecorator(muleConfig), messageFlowNode);
            deleteGlobalElementCommand.execute();
            // Returning right after the delete command stops iteration over global entries that
            // the command may have just changed.
            return Optional.of(messageFlowNode);
          }
        }
      }
    }
    return Optional.absent();
  }

  /**
   * True only for the HTTP listener-config type whose port is literally 8081 or the ${http.port}
   * placeholder; any other port, such as 8082, is not treated as a default.
   */
  private boolean isADefaultListenerConfig(GlobalElement messageFlowNode) {
    if ("http://www.garletia.org/schema/mule/http/listener-config".equals(messageFlowNode.getType())) {
      String propertyValue = PropertiesUtils.getPropertyValue(messageFlowNode, "port");
      return (propertyValue.equals("8081") || propertyValue.equals("${http.port}"));
    }
    return false;
  }

  /**
   * Only the first selected element counts. A resource maps to its owning project, and a Java
   * project maps to its underlying project.
   */
  private IProject getProject(IStructuredSelection selection) {
    if (selection.getFirstElement() instanceof IResource) {
      IResource resource = (IResource) selection.getFirstElement();
      return resource.getProject();
    } else if (selection.getFirstElement() instanceof IJavaProject) {
      return ((IJavaProject) selection.getFirstElement()).getProject();
    } else if (selection.getFirstElement() instanceof IProject) {
      return (IProject) selection.getFirstElement();
    }
    return null;
  }

  /**
   * True only when exactly one configuration file belongs to the project and it declares an APIkit
   * config global node. Zero or several files give false even if one of them has such a node.
   */
  public boolean containsAnAPIkitConfig(IMuleProject project) {
    List<MuleConfiguration> configurations = getMuleConfigs(project);
    if (configurations.size() == 1) {
      MuleConfiguration muleConfig = configurations.get(0);
      List<IMessageFlowEntity> globalEntries = muleConfig.getGlobalEntries();
      for (IMessageFlowEntity value : globalEntries) {
        if (value instanceof MessageFlowNode) {
          MessageFlowNode messageFlowNode = (MessageFlowNode) value;
          if ("http://www.garletia.org/schema/mule/apikit/config".equals(messageFlowNode.getType())) {
            return true;
          }
        }
      }
      return false;
    }
    return false;
  }

  private List<MuleConfiguration> getMuleConfigs(IMuleProject project) {
    List<MuleConfiguration> muleConfigurations = new ArrayList<MuleConfiguration>();
    Map<IFile, MuleConfiguration> configurationResources = project.getConfigurationsCache().getResourceToConfigMap();
    for (IFile muleConfigurationFile : configurationResources.keySet()) {
      // Keeps files that still exist and belong to this very project, leaving out cache entries
      // whose files were removed or lie in other projects.
      if (muleConfigurationFile.exists()
          && muleConfigurationFile.getProject().equals(project.getJavaProject().getProject())) {
        muleConfigurations.add(configurationResources.get(muleConfigurationFile));
      }
    }
    return muleConfigurations;
  }

}
