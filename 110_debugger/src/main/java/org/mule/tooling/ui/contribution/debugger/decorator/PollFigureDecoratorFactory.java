/*
 * Puts a clickable resume-icon overlay on poll elements of the message flow diagram during a debug
 * session, so that clicking it asks the debugger client to trigger that poll's flow. decorates
 * admits an entity only while debugging, only for polls and only when the active editor's runtime
 * supports it. createDecorator attaches a listener that resolves the element's path and project
 * from the active flow editor on the first press and then sends the project and flow names to
 * triggerPoll.
 */
package org.mule.tooling.ui.contribution.debugger.decorator;

import com.garletia.mule.debugger.client.IDebuggerClient;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figuredecorator.DefaultFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecoratorFactory;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.messageflow.util.MessageFlowEntityWrapper;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

public class PollFigureDecoratorFactory implements IFigureDecoratorFactory {


    public PollFigureDecoratorFactory() {
        super();
    }

    @Override
    public boolean decorates(MessageFlowEntity entity) {
        // All three checks must pass; any failing one falls through to false, so no overlay is
        // drawn.
        if(MuleDebuggerService.getDefault().isDebugging()) {
            if(ModelUtils.isPoll(entity)) {
                if(supportsPollOperations(MessageFlowUtils.getFlowEditorFromActivePage())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IFigureDecorator createDecorator(MessageFlowEntityWrapper wrapper) {
        MessageFlowEntity entity = wrapper.getEntity();

        MouseListener playMouseListener = new PlayMouseListener(entity);
        OverlayIcon playOverlayIcon = new OverlayIcon(DebuggerImages.IMG_RESUME, playMouseListener,
                                                      1);
        // Only the overlay icon argument is set; the other decorator slots are left null.
        DefaultFigureDecorator playFigureDecorator = new DefaultFigureDecorator(null, null, playOverlayIcon, null);
        return playFigureDecorator;
    }

    /**
     * A null editor counts as supported, so polls stay decorated when no flow editor is active.
     * compareVersionTo("3.5") >= 0 admits runtime 3.5 and later.
     */
    private boolean supportsPollOperations(MessageFlowEditor activeFlowEditor) {
        if(activeFlowEditor == null){
            return true;
        }
        if(activeFlowEditor.getServerDefinition().compareVersionTo("3.5") >= 0) {
            return true;
        }
        return false;
    }

    private static final class PlayMouseListener implements MouseListener {

        private MulePath path;
        private IMuleProject muleProject;
        private final MessageFlowEntity entity;

        public PlayMouseListener(MessageFlowEntity entity) {
            this.entity = entity;
        }

        /**
         * Resolves the path once and caches it, setting muleProject as a side effect; if the
         * lookup yields null, it is retried on the next press.
         */
        private MulePath getPath() {
            if(path == null) {
                final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
                final MuleConfiguration muleConfig = (MuleConfiguration)messageFlowEditor.getModelRoot().getEntity();
                muleProject = messageFlowEditor.getMuleProject();
                path = MessageFlowUtils.findMulePathForEntity(muleProject, muleConfig, entity);
            }
            return path;
        }

        public void mousePressed(MouseEvent me) {
            // Without a path there is no flow name to trigger, so the press is ignored.
            if(getPath() == null) {
                return;
            }
            IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();
            // muleProject is non-null here because the getPath call above assigned it.
            client.triggerPoll(muleProject.getName(), getPath().getFlowName(), false);
        }

        /**
         * Only mousePressed triggers the poll; release and double-click do nothing.
         */
        public void mouseReleased(MouseEvent me) {
        }

        public void mouseDoubleClicked(MouseEvent me) {
        }
    }


}
