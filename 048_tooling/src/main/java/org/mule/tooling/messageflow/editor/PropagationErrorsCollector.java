package org.mule.tooling.messageflow.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.IMetadataPropagationCache;
import org.mule.tooling.client.metadata.ProjectPropagation;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathsCache;

/**
 * Gathers and creates the mule errors to show in the propagation errors section.
 * Only errors and warnings are taken in account.
 * The validation of {@link #pathsCache} is made to ensure that the collected errors 
 * are still valid.
 */
public class PropagationErrorsCollector {
    
    /**
     * Source tag attached to every error created here.
     */
    private static final String PROPAGATION_ERROR_COLLECTOR = "propagationErrorCollector";
        
        private final IMuleProject muleProject;
        private final MulePathsCache pathsCache;
        private final IFile configurationFile;
        
        public static PropagationErrorsCollector newInstance(IMuleProject muleProject,
                                  MulePathsCache pathsCache, IFile configurationFile) {
            return new PropagationErrorsCollector(muleProject, pathsCache, configurationFile);
        }

        private PropagationErrorsCollector(IMuleProject muleProject,
                                          MulePathsCache pathsCache, IFile configurationFile) {
            this.muleProject = muleProject;
            this.pathsCache = pathsCache;
            this.configurationFile = configurationFile;
        }
        
        /**
         * Gets the list of errors generated after the propagation error collects.
         * Always verifies the validation of the paths cache before collect the 
         * propagation errors.
         * 
         * @return the list of mule errors or an empty list.
         */
        public List<IMuleError> getPropagationErrors() {
            // Paths from a stale cache could point at the wrong entities, so nothing is reported
            // until it is valid again.
            if (pathsCache.isValid()) {
                IMetadataPropagationCache  propagationCache = (IMetadataPropagationCache) MuleCorePlugin.getStudioContext().get(IMetadataPropagationCache.class);
                Optional<ProjectPropagation > projectPropagation = 
                    propagationCache.getProjectPropagation(muleProject, EditingScope.getCurrent());
                // The set collapses duplicates reported by different notifications, based on
                // IMuleError equality. The returned list therefore has no defined order.
                HashSet<IMuleError> propagationErrors = new HashSet<IMuleError>();
                // No propagation computed yet for the project and scope gives an empty list.
                if (projectPropagation.isPresent()) {
                    ProjectPropagation propagation = projectPropagation.get();
                    processPropagationInfo(propagationErrors, propagation);
                }
                return new ArrayList<>(propagationErrors);
            }
            return Collections.emptyList();
        }

        /**
         * Iterates over the {@link PropagationInfo} entries of the project propagation
         * to get the list of notifications to process in order to generate
         * the corresponding mule errors.
         * @param propagationErrors result of the collect.
         * @param propagation the project propagation holding the {@link PropagationInfo}
         * (errors, warnings and information notifications) collected.
         */
        private void processPropagationInfo(HashSet<IMuleError> propagationErrors,
                ProjectPropagation propagation) {
            Iterator<Map.Entry<IComponentPath, PropagationInfo>> iterator = propagation.iterator();
            while (iterator.hasNext()) {
                Map.Entry<IComponentPath, PropagationInfo> propagationInfoByLocation = iterator.next();
                PropagationInfo propagationInfo = propagationInfoByLocation.getValue();
                
                Iterator<ComponentDataSenseNotification> notificationsIterator = 
                    propagationInfo.getNotifcations().iterator();
                while (notificationsIterator.hasNext()) {
                    ComponentDataSenseNotification notification = notificationsIterator.next();
                    addErrorOrWarningNotification(pathsCache, propagationErrors, notification);
                }
            }
        }

        /**
         * When the notification is a error or warnings notifications, it is added 
         * as {@link IMuleError} to the results only if the notification's 
         * {@link IComponentPath} is pointing to a valid {@link MessageFlowEntity} in 
         * the message flow.
         * @param pathsCache cache which has the correct mappings between mule paths
         * and entities.
         * @param propagationErrors to store the mule error.
         * @param notification the error or warning notification.
         */
        private void addErrorOrWarningNotification(MulePathsCache pathsCache,
                HashSet<IMuleError> propagationErrors,
                ComponentDataSenseNotification notification) {
            // Info notifications and notifications without a component path are dropped.
            if (  (notification.isError() || notification.isWarning()) 
                    && notification.getComponentPath().isPresent() ) {
                IComponentPath componentPath = (IComponentPath) notification.getComponentPath().get();
                String stringPath = componentPath.toPath();
                MulePath mulePath = MulePath.fromPath(stringPath);
                // Paths with no entity in the current flow are dropped, so markers never point at
                // missing elements.
                if (pathsCache.containsPath(mulePath)) {
                    MessageFlowEntity entity = pathsCache.getEntity(mulePath, muleProject);
                    String name = MessageFlowUtils.getName(entity);                    
                    // A notification flagged as both error and warning is reported as an error.
                    int severity = notification.isError()? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING;
                    IMuleError error = 
                        MuleErrorFactory.createMessageFlowError(configurationFile, stringPath, 
                                                                name, notification.getMessage(), 
                                                                severity, PROPAGATION_ERROR_COLLECTOR);
                    if (!propagationErrors.contains(error)) {
                        propagationErrors.add(error);
                    }
                }
            }
        }
}
