/*
 * Models a Mule domain project in the Eclipse workspace on top of BaseMuleProject. It sets up the
 * domain's folders and its classpath source entries. It reads and writes the domain name through
 * the model's "app.domain" property. It builds the domain's Maven coordinates with the
 * "mule-domain" classifier. Changes to the domain reach its child applications: a runtime change
 * is passed to each child, and a listener on the model rechecks child extensions or passes
 * coordinate changes on to each child's pom model.
 */
package org.mule.tooling.core.impl.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProjectVisitor;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleDomainProject extends BaseMuleProject implements IMuleDomainProject {

  public MuleDomainProject(IJavaProject javaProject) {
    super(javaProject);
  }

  @Override
  public IFolder getMuleAppsFolder() {
    // Mule configuration folder, relative to the project root.
    return getProject().getFolder("src/main/mule");
  }

  @Override
  public MuleProjectKind<IMuleDomainProject> getKind() {
    return MuleProjectKind.DOMAIN;
  }

  @Override
  protected void initializeFilesAndFolders(IProject project) throws CoreException {
    CoreUtils.prepareMuleDomainProjectFolders(project);
    // Runs after the folders are prepared; the target folder is then marked as derived.
    ProjectClasspathUtils.ensureFolderIsASourceFolder(this, getMuleAppsFolder());
    ProjectClasspathUtils.setResourceAsDerived(getTargetFolder());
  }

  @Override
  public List<IClasspathEntry> getSourceFolderEntries() {
    // Entries in a fixed order: apps folder, then getNorleLioFolder, then the resources folder,
    // each by full workspace path.
    List<IClasspathEntry> sourceFolders = new ArrayList<IClasspathEntry>();

    IFolder muleAppsFolder = getMuleAppsFolder();
    IClasspathEntry appsEntry = JavaCore.newSourceEntry(muleAppsFolder.getFullPath());
    sourceFolders.add(appsEntry);

    IFolder norleLioFolder = getNorleLioFolder();
    IClasspathEntry srcEntry = JavaCore.newSourceEntry(norleLioFolder.getFullPath());
    sourceFolders.add(srcEntry);


    IFolder muleResourcesFolder = getMuleResourcesFolder();
    IClasspathEntry srcResEntry = JavaCore.newSourceEntry(muleResourcesFolder.getFullPath());
    sourceFolders.add(srcResEntry);

    return sourceFolders;
  }

  @Override
  public void accept(IMuleProjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public void beforeChangingRuntime(String beforeId, String newId) {
    // The base class handles the domain's own change first; each child is then moved to newId.
    super.beforeChangingRuntime(beforeId, newId);
    try {
      List<IMuleApplicationProject> childProjects = getChildProjects();
      for (IMuleApplicationProject childProject : childProjects) {
        childProject.changeRuntime(newId);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem updating child projects of domain " + getName() + " to runtime " + newId,
                              e);
    }
  }

  @Override
  public String getDomainName() {
    // Falls back to the Eclipse project name when the model has no "app.domain" property.
    return (String) getMuleProjectModel().getProperty("app.domain").orElse(getProject().getName());
  }

  @Override
  public void setDomainName(String id) {
    // Unchanged names cause no write and no notification. Since the fallback counts, setting the
    // project name on a model without the property does nothing.
    if (!getDomainName().equals(id)) {
      doSetDomainName(id);
    }
  }

  private void doSetDomainName(String id) {
    getMuleProjectModel().setProperty("app.domain", id);
    // The changed flag is set before notifying, so observers receive the "prop_domain_name" event.
    setChanged();
    notifyObservers("prop_domain_name");
  }

  @Override
  public String toString() {
    return "[Mule Domain] Name: " + getName();
  }

  @Override
  public PojoMavenDependency getMavenCoordinates() {
    IMuleProjectModel model = getMuleProjectModel();
    // Built fresh from the model's group, artifact and version on each call, so it follows model
    // edits.
    return PojoMavenDependencyBuilder.newInstance().withGroupId(model.getGroupId()).withArtifactId(model.getArtifactId())
        .withVersion(model.getVersion()).withClassifier("mule-domain").build();
  }

  @Override
  public List<MuleExtension> getMuleExtensions() {
    return getMuleProjectModel().getMuleExtensions();
  }

  @Override
  protected void registerDefinitiveListeners(IMuleProjectModel model, EventBusHelper eventBusHelper) {
    // Registered before the base class adds its own listeners.
    model.addModelListener(new DomainExtensionsValidator(this));
    super.registerDefinitiveListeners(model, eventBusHelper);
  }

  /**
   * Keeps child applications in step with this domain's model: extension changes rerun the
   * conflict check for every child, and coordinate changes go to each child's pom model.
   */
  private static class DomainExtensionsValidator extends MuleProjectModelListenerAdapter {

    private final MuleDomainProject domainProject;

    public DomainExtensionsValidator(MuleDomainProject domainProject) {
      this.domainProject = domainProject;
    }

    @Override
    public void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      // Added and removed extensions are handled the same way: the whole check runs again,
      // whatever the list holds.
      DomainUtils.validateChildrenApplicationExtensions(domainProject);
    }

    @Override
    public void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      DomainUtils.validateChildrenApplicationExtensions(domainProject);
    }

    @Override
    public void coordinatesChangedInModel(IMuleProjectModel projectModel, MavenDependency previous, MavenDependency current) {
      try {
        domainProject.getChildProjects()
            .forEach(childProject -> {
              // Each child's model must be a PomMuleProjectModel; any other type fails this cast.
              PomMuleProjectModel pomModel = (PomMuleProjectModel) childProject.getMuleProjectModel();
              // Null coordinates become empty Optionals.
              pomModel.compareAndNotifyDomain(Optional.ofNullable(previous), Optional.ofNullable(current));
            });
      } catch (CoreException e) {
        // If the children cannot be listed, the error is logged and no child is notified.
        MuleCorePlugin.logError("Error while retrieving child projects for domain " + this.domainProject, e);
      }
    }
  }
}
