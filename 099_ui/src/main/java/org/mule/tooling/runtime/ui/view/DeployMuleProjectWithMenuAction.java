/*
 * A deploy action for one project that runs the wrapped default DeployMuleProjectAction when
 * clicked and, when the project has more than one Mule launch configuration type, also offers a
 * drop-down with one "Run as" action per type. It serves as its own menu creator: getMenu builds a
 * fresh pop-up from the actions made in the constructor, and dispose frees the last menu built.
 */
package org.mule.tooling.runtime.ui.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.ui.MuleRuntimeImages;
import org.mule.tooling.runtime.ui.RuntimeUiUtils;
import org.mule.tooling.runtime.ui.view.actions.AbstractMuleApplicationAction;

public class DeployMuleProjectWithMenuAction extends AbstractMuleApplicationAction implements IMenuCreator {
    private static final String DEFAULT_RUN_MODE = "run";
    private static final String RUN_AS = "Run as ";
    private Menu menu;
    private List<Action> menuActions;
    private DeployMuleProjectAction defaultAction;

    /**
     * Delegates to the wrapped action, so the result tells whether a launch was scheduled.
     */
    @Override
    protected boolean doRun() {
        return this.defaultAction.doRun();
    }

    public DeployMuleProjectWithMenuAction(DeployMuleProjectAction defaultAction, IMuleProject muleProject) {
        // The label names the default action's type, and this action shows the play icon whatever
        // image the default action has.
        super(RUN_AS + defaultAction.getTypeName(), muleProject);
        setImageDescriptor(MuleRuntimeImages.getImageDescriptor("icons/launcher/play.png"));

        List<String> configTypes = RuntimeUiUtils.getMuleLaunchConfigTypes(muleProject);
        // With zero or one type, no menu creator is set and menuActions stays null; getMenu relies
        // on menuActions, which is filled only in this branch.
        if (configTypes.size() > 1) {
            setMenuCreator(this);
            menuActions = createMenuActions(configTypes, muleProject);
        }
        this.defaultAction = defaultAction;
    }

    /**
     * Builds one run-mode action per type id, in the order given, each with that type's icon.
     */
    private List<Action> createMenuActions(List<String> configTypes, IMuleProject muleProject) {
        ArrayList<Action> actions = new ArrayList<Action>();
        for (String configType : configTypes) {
            ImageDescriptor imageDescriptor = RuntimeUiUtils.getImageDescriptorForConfigType(configType);
            actions.add(new DeployMuleProjectAction(RuntimeUiUtils.getConfigurationType(configType), DEFAULT_RUN_MODE, muleProject, imageDescriptor));
        }
        return actions;
    }

    @Override
    public void dispose() {
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
    }

    /**
     * Each call disposes the previous menu and builds a new one, so only the latest menu is held
     * and later freed by dispose.
     */
    public Menu getMenu(Control parent) {
        if (menu != null) {
            menu.dispose();
        }
        menu = new Menu(parent.getShell(), SWT.POP_UP);

        for (Action action : menuActions) {
            addActionToMenu(menu, action);
        }
        return menu;
    }

    @Override
    public Menu getMenu(Menu parent) {
        return null;
    }

    private void addActionToMenu(Menu parent, Action action) {
        ActionContributionItem item = new ActionContributionItem(action);
        // Index -1 appends the item, so menu entries keep the order of menuActions.
        item.fill(parent, -1);
    }
}
