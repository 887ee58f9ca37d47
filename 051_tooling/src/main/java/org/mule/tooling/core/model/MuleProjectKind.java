/*
 * Defines the application, domain and custom policy kinds of project as constant implementations
 * of one interface, each tying a kind to its deployment targets, its configuration root element
 * and a typed view of the project. A kind recognises a raw workspace project by its natures and an
 * already built project model by comparing its getKind result. adapt checks that classification
 * first and then casts, throwing IllegalArgumentException on a mismatch. The type parameter is the
 * project interface that adapt returns for the kind.
 */
package org.mule.tooling.core.model;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;

public interface MuleProjectKind<T> {

    MuleProjectKind<IMuleApplicationProject> APPLICATION = new MuleProjectKind<IMuleApplicationProject>() {

        @Override
        public boolean classifies(IProject muleProject) throws CoreException {
            // A project carrying both natures is not an application: the domain nature wins, so
            // DOMAIN classifies it instead. For example, mule nature alone gives true, while both
            // natures give false.
            boolean hasMuleDomainNature = CoreUtils.hasMuleDomainNature(muleProject);
            boolean hasMuleNature = CoreUtils.hasMuleNature(muleProject);
            if (!hasMuleDomainNature && hasMuleNature) {
                return true;
            }
            return false;
        }

        @Override
        public File getDestinationMuleFolder(IMuleProject muleProject) {
            IServerDefinition serverDefinition = muleProject.getServerDefinition();
            // adapt throws IllegalArgumentException unless this project is of APPLICATION kind. An
            // application on the default domain goes to the apps folder; otherwise the domains
            // folder is returned.
            return adapt(muleProject).hasDefaultDomain() ?
                    DeploymentHelper.getMuleAppsFolder(serverDefinition) :
                    DeploymentHelper.getMuleDomainsFolder(serverDefinition);
        }

        @Override
        public String getDestinationAgentPath() {
            return "applications";
        }

        @Override
        public boolean classifies(IMuleProject muleProject) {
            // A null project yields false rather than an exception.
            if (muleProject != null && this.equals(muleProject.getKind())) {
                return true;
            }
            return false;
        }

        @Override
        public IMuleApplicationProject adapt(IMuleProject muleProject) {
            if (!this.classifies(muleProject)) {
                throw new IllegalArgumentException("Project " + muleProject + " cannot be adapted to " + this);
            }
            return (IMuleApplicationProject) muleProject;
        }

        @Override
        public IMuleApplicationProject adapt(IProject muleProject) {
            try {
                if (!this.classifies(muleProject)) {
                    throw new IllegalArgumentException("Project " + muleProject + " cannot be adapted to " + this);
                }
            } catch (CoreException e) {
                // CoreException from the nature lookup is rethrown unchecked so the method keeps
                // the interface's signature without a throws clause.
                throw new RuntimeException(e);
            }
            // getAdapter returns null for a project with no model adapter, and the cast passes
            // that null through to the caller.
            return (IMuleApplicationProject) muleProject.getAdapter(IMuleProject.class);
        }

        @Override
        public String getXmlRootNodeName() {
            return "mule";
        }

        @Override
        public String toString() {
            return "APPLICATION Project Kind";
        }
    };

    MuleProjectKind<IMuleDomainProject> DOMAIN = new MuleProjectKind<IMuleDomainProject>() {

        @Override
        public String toString() {
            return "DOMAIN Project Kind";
        }

        @Override
        public boolean classifies(IProject muleProject) throws CoreException {
            // Any project with the domain nature is a domain, even when it also has the mule
            // nature.
            return CoreUtils.hasMuleDomainNature(muleProject);
        }

        @Override
        public File getDestinationMuleFolder(IMuleProject muleProject) {
            return DeploymentHelper.getMuleDomainsFolder(muleProject.getServerDefinition());
        }

        @Override
        public String getDestinationAgentPath() {
            return "domains";
        }

        @Override
        public boolean classifies(IMuleProject muleProject) {
            // Unlike the other two kinds, this expects a non-null project, since it calls getKind
            // directly.
            return this.equals(muleProject.getKind());
        }

        @Override
        public IMuleDomainProject adapt(IMuleProject muleProject) {
            if (!this.classifies(muleProject)) {
                throw new IllegalArgumentException("Project " + muleProject + " cannot be adapted to " + this);
            }
            return (IMuleDomainProject) muleProject;
        }

        @Override
        public IMuleDomainProject adapt(IProject project) {
            try {
                if (!this.classifies(project)) {
                    throw new IllegalArgumentException("Project " + project + " cannot be adapted to " + this);
                }
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
            return (IMuleDomainProject) project.getAdapter(IMuleProject.class);
        }

        @Override
        public String getXmlRootNodeName() {
            // Prefixed element name, unlike the plain root name used by applications and policies.
            return "domain:mule-domain";
        }
    };

    MuleProjectKind<IMuleCustomPolicyProject> CUSTOM_POLICY = new MuleProjectKind<IMuleCustomPolicyProject>() {

        @Override
        public String toString() {
            return "CUSTOM_POLICY Project Kind";
        }

        @Override
        public boolean classifies(IProject project) throws CoreException {
            return CoreUtils.hasMuleCustomPolicyNature(project);
        }

        /**
         * A policy is not deployed into a Mule folder of its own.
         */
        @Override
        public File getDestinationMuleFolder(IMuleProject muleProject) {
            // Callers must handle the null return value.
            return null;
        }

        @Override
        public String getDestinationAgentPath() {
            return "policies";
        }

        @Override
        public boolean classifies(IMuleProject muleProject) {
            return muleProject != null && this.equals(muleProject.getKind());
        }

        @Override
        public IMuleCustomPolicyProject adapt(IMuleProject muleProject) {
            if (!this.classifies(muleProject)) {
                throw new IllegalArgumentException("Project " + muleProject + " cannot be adapted to " + this);
            }
            return (IMuleCustomPolicyProject) muleProject;
        }

        @Override
        public IMuleCustomPolicyProject adapt(IProject project) {
            try {
                if (!this.classifies(project)) {
                    throw new IllegalArgumentException("Project " + project + " cannot be adapted to " + this);
                }
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
            return (IMuleCustomPolicyProject) project.getAdapter(IMuleProject.class);
        }

        @Override
        public String getXmlRootNodeName() {
            return "mule";
        }
    };

    /**
     * Decides by project natures; the CoreException comes from reading them.
     */
    boolean classifies(IProject project) throws CoreException;

    File getDestinationMuleFolder(IMuleProject muleProject);

    String getDestinationAgentPath();

    /**
     * Decides from the kind the project model reports, not from natures.
     */
    boolean classifies(IMuleProject muleProject);

    /**
     * Implementations check classifies first and throw IllegalArgumentException for a project of
     * another kind.
     */
    T adapt(IMuleProject muleProject);

    T adapt(IProject project);

    String getXmlRootNodeName();
}
