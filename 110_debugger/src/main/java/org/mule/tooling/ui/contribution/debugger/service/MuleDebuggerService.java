/*
 * Single process-wide hub of the Mule debugger UI: it owns the event bus, the breakpoint and watch
 * services and the connected debugger client, and tracks whether a debug session is running.
 * Construction registers bus listeners that show the debugger view on connect and on each arriving
 * message, keep the client once it is initialized and reset state on disconnect. It also listens
 * to Eclipse launches: a single new Mule debug launch triggers connect, which starts a background
 * connector thread, and a termination tells the client to exit. Per-flow polling flags fall back
 * to a global default.
 */
package org.mule.tooling.ui.contribution.debugger.service;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.dto.MuleMessageInfoId;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.events.RefreshRequestedEvent;
import org.mule.tooling.messageflow.util.IMuleFlowProvider;
import org.mule.tooling.messageflow.util.MuleFlowProviderImpl;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.runtime.launch.LaunchesListenerAdapter;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerResponseCallback;
import org.mule.tooling.ui.contribution.debugger.controller.events.IClientInitializedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.LaunchedDebuggerEvent;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.contribution.debugger.view.actions.ConnectAction;
import org.mule.tooling.ui.contribution.debugger.view.impl.MuleDebuggerView;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleDebuggerService {

    private EventBus debuggerEventBus;

    private MuleBreakpointService breakpointService;

    private IDebuggerClient debuggerClient;

	private ExpressionWatchesService expressionWatchesService;

	/**
	 * Holder class: the instance is created on the first getDefault call, and JVM class
	 * initialization ensures this happens once.
	 */
	private static class Singleton {
		private static final MuleDebuggerService instance = new MuleDebuggerService();

	}

	public static MuleDebuggerService getDefault() {
		return Singleton.instance;
	}


	private boolean debugging = false;
    private ILaunch currentLaunch;
    private MuleMessageInfoId currentMuleMessageInfoId;


	public String getMuleDebuggerVersion() {
		// Reads Implementation-Version from the manifest of the jar holding the client package;
		// null when the manifest does not set it.
		return IDebuggerClient.class.getPackage().getImplementationVersion();
	}

    private MuleDebuggerService(){
    	this.start();
    }

    private void start() {
	    this.debuggerEventBus = new EventBus();
		// The breakpoint service is built on the same bus the listeners below register on.
		this.breakpointService = new MuleBreakpointService(debuggerEventBus);
		this.expressionWatchesService = new ExpressionWatchesService();
		pollingState = new HashMap<>();
		polling = true;

	    debuggerEventBus.registerListener(DebuggerEventTypes.CONNECTED, (IDebuggerConnectedHandler)() -> {
		    // Queued for the UI thread, so the bus caller is not blocked; showDebuggerView queues
		    // a further task that runs after this one.
		    Display.getDefault().asyncExec(() -> {
                showDebuggerView();
                MuleDebuggerUtils.openMuleDebugPerspective();
		    	//Ahora que estoy conectado, tengo que setear al view de debug en estado conectado
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = window.getActivePage();

                IViewReference[] viewReferences = page.getViewReferences();
                MuleDebuggerView debuggerView = null;
                for (IViewReference viewReference : viewReferences) {
                    if (viewReference.getId().equals("org.mule.tooling.ui.contribution.debugger.view")){
                    	// getView(true) restores the view if it exists only as a reference, so its
                    	// connected state can be set.
                    	debuggerView = (MuleDebuggerView) viewReference.getView(true);
                    	break;
                    }
                }

                if(debuggerView!=null){
                    debuggerView.setDebuggerConnected(true);
                }

		    });

	    });

	    debuggerEventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, (INewMuleMessageArrivedHandler)(muleMessageInfo, exceptionThrown) -> {
		    // The id is stored before switching threads, so getCurrentMuleMessageInfoId already
		    // returns it; syncExec then blocks the bus caller until the perspective is opened.
		    setCurrentMuleMessageInfoId(muleMessageInfo.getMuleMessageInfoId());
		    Display.getDefault().syncExec(() -> {
			    showDebuggerView();
                MuleDebuggerUtils.openMuleDebugPerspective();
            });
	    });

	    debuggerEventBus.registerListener(DebuggerEventTypes.CLIENT_INITIALIZED, (IClientInitializedHandler)(IDebuggerClient client) -> {
	    	// The stored client is what disconnect and launch termination later close, and what
	    	// getDebuggerClient returns.
	    	this.debuggerClient = client;
	    });

	    debuggerEventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler)() -> {
            // Disconnect clears the client and every per-flow polling flag and sets the global
            // polling default back to true, so the next session starts from a clean state.
            setDebugging(false);
		    if ( this.debuggerClient != null)
		    {
			    this.debuggerClient.disconnect();
			    this.debuggerClient = null;
		    }
		    pollingState.clear();
            polling = true;

	    });


        DebugPlugin.getDefault().getLaunchManager().addLaunchListener( new LaunchesListenerAdapter() {

            @Override
            public void launchesChanged(ILaunch[] launches) {
                // Only a change with exactly one launch is acted on; connect itself filters out
                // launches that are not Mule launches in debug mode.
                if (launches.length != 1)
                    return;
                ILaunch iLaunch = launches[0];

                MuleDebuggerService.this.connect(iLaunch);
            }
            @Override
            public void launchesTerminated(ILaunch[] launches){
            	// Any terminated launch makes the client exit and clears debugging, whether or not
            	// it is the launch being debugged.
            	if(MuleDebuggerService.this.debuggerClient != null){
            		MuleDebuggerService.this.debuggerClient.exit();
            	}
            	MuleDebuggerService.this.setDebugging( false );
            }
        });
    }

    private void setCurrentMuleMessageInfoId(MuleMessageInfoId muleMessageInfoId) {
        this.currentMuleMessageInfoId = muleMessageInfoId;
    }

    public MuleMessageInfoId getCurrentMuleMessageInfoId(){
    	return this.currentMuleMessageInfoId;
    }

	public void connect(ILaunch iLaunch) {
		// All three checks must pass, so a second debug launch while a session is running is
		// ignored.
		if (RuntimeUtils.isMuleLaunch(iLaunch) && "debug".equals(iLaunch.getLaunchMode()) && !isDebugging()) {

			//Check if I have references to projects
			try {
				boolean isRemote = iLaunch.getLaunchConfiguration().getAttribute("mule-remote-debug", false);
				boolean projectsMissing = checkSelectedProjectsMissing(iLaunch.getLaunchConfiguration());

				// A local launch whose configuration yields no projects is rejected with a
				// RuntimeException; a remote launch may have none.
				if(projectsMissing && !isRemote) {
					throw new CoreException( MuleCorePlugin.createStatus( IStatus.ERROR, "Project referenced by launch does not exist." , null) );
				}
			} catch (CoreException e) {
				throw new RuntimeException( e );
			}
			Thread t = new Thread("DebuggerConnector") {

				@Override
				public void run() {
					try {
						// Host and port fall back to localhost and 6666 when the configuration
						// lacks them; ConnectAction runs on this thread, off the caller's.
						String host = iLaunch.getLaunchConfiguration().getAttribute( "remote-debug-host", "localhost");
						int port = iLaunch.getLaunchConfiguration().getAttribute( "remote-debug-port", 6666 );
						new ConnectAction( MuleDebuggerService.this.debuggerEventBus, new DebuggerResponseCallback( MuleDebuggerService.this.debuggerEventBus), port, host ).run();
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			};
			t.start();

            // Debugging is marked true as soon as the thread starts, before the connection is
            // made, which also makes later connect calls skip.
            setDebugging( true );
            this.currentLaunch = iLaunch;
		}
	}

	private boolean checkSelectedProjectsMissing(ILaunchConfiguration launchConfiguration) {

		// An empty project list from the launch configuration counts as missing.
		return RuntimeUtils.getAllProjectsFromConfig(launchConfiguration).isEmpty();
	}

	public void terminateCurrentLaunch(){
	    if(this.currentLaunch != null && !this.currentLaunch.isTerminated() && this.currentLaunch.canTerminate()){
            try {
                this.currentLaunch.terminate();
                // The launch is forgotten only after terminate succeeds; on DebugException it
                // stays set and the error is printed.
                this.currentLaunch = null;
            } catch (DebugException e) {
                e.printStackTrace();
            }
        }
    }

	protected void showDebuggerView() {
		Display.getDefault().asyncExec(() -> {

            try {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // VIEW_VISIBLE brings the view into sight without activating it; any failure is
                // printed, not thrown.
                page.showView("org.mule.tooling.ui.contribution.debugger.view", null, IWorkbenchPage.VIEW_VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
	}

	public EventBus getEventBus(){
	    return this.debuggerEventBus;
    }

    public MuleBreakpointService getBreakpointService(){
	    return this.breakpointService;
    }

    public ExpressionWatchesService getExpressionWacthesService(){
        return this.expressionWatchesService;
    }

    public IDebuggerClient getDebuggerClient(){
        return this.debuggerClient;
    }

	public IMuleFlowProvider getMuleFlowProvider(IMuleProject muleProject){
		// A new provider is built on each call, with no current configuration.
		return new MuleFlowFastInitProviderImpl( muleProject, null );
	}
	private class MuleFlowFastInitProviderImpl extends MuleFlowProviderImpl {
		public MuleFlowFastInitProviderImpl(IMuleProject project, MuleConfiguration currentConfiguration) {
			super( project, currentConfiguration );
			// Flows are loaded eagerly, on construction
			initFlowsIfNecessary();
		}
	}


	public boolean isDebugging() {
		return debugging;
	}

	public void setDebugging(boolean debugging) {
		// XOR is true only when the value changes: false to true or true to false fires a refresh,
		// while setting the same value again does not.
		final boolean changed = this.debugging ^ debugging;
		if(changed) {
			this.debugging = debugging;
			MuleCorePlugin.getEventBus().fireEvent( new RefreshRequestedEvent( null ) );
		}
		// LaunchedDebuggerEvent fires on every call with true, whether or not the value changed.
		if(debugging)
			getEventBus().fireEvent( new LaunchedDebuggerEvent() );
	}

	private boolean polling;
	/**
	 * Per-flow overrides of the global polling flag; a flow with no entry follows polling.
	 */
	private Map<String, Boolean> pollingState;

	public void setPolling(boolean polling) {
		this.polling = polling;
		// Overwrites every existing per-flow entry with the new value, so after setPolling(false)
		// each known flow reports false until it is set again.
		pollingState.forEach((name, _polling) -> setPolling(polling, name));
	}

	public boolean isPolling() {
		return polling;
	}

	public void setPolling(boolean polling, String flowName) {
		pollingState.put(flowName, polling);
	}

	public boolean isPolling(String flowName) {
		// Example: with global false and flow a set to true, isPolling("a") is true and
		// isPolling("b") is false.
		return pollingState.getOrDefault(flowName, polling);
	}
}
