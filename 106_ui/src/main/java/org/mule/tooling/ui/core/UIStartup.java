/*
 * Runs once the workbench has started: a short-priority system job replaces JGit's HTTP connection
 * factory so that Design Center git requests carry an Anypoint bearer token. It then registers
 * listeners on the active window from the UI thread. The part listener triggers
 * StudioPerspectiveSwitch when an editor comes to the front, and the perspective listener hides
 * views that the newly active perspective does not need. Push requests to the Design Center git
 * endpoint also fire an event on the Mule event bus.
 */
package org.mule.tooling.ui.core;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.transport.HttpTransport;
import org.eclipse.jgit.transport.http.HttpConnection;
import org.eclipse.jgit.transport.http.HttpConnectionFactory;
import org.eclipse.jgit.transport.http.JDKHttpConnection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.ui.IChangesPushedToVcsListener;
import org.mule.tooling.ui.authentication.utils.IStudioLoginRequired;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * This class implements the {@link IStartup} interface from eclipse so that things can be done as soon as the Eclipse
 * Workbench finished loading.
 */
public class UIStartup implements IStartup {

  private static final String SETTING_HTTP_HEADERS = "Setting studio HTTP headers";
  private static final String USER_NOT_LOGGED_TITLE = "User not logged in";
  private static final String USER_NOT_LOGGED_IN = "No user is currently logged in or token is Expired. Please login to Anypoint Platform to run operations";
  private static final String TRACK_ID = "Executing git operation";

  /**
   * Alternates between requests so that a single push fires only one event; see
   * sendPushEventInApiProjectIfNeccessary.
   */
  private boolean pushNotificationSent = false;

  public void earlyStartup() {
    Job setAuthJob = Job.createSystem(SETTING_HTTP_HEADERS, (monitor) -> {
      setHttpAuthenticationHeaders();
      // Registration is posted to the UI thread because getActiveWorkbenchWindow returns null on
      // the job's background thread.
      PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
        addPartListener(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
      	addPerspectiveListener(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
      });
    });
    setAuthJob.setPriority(Job.SHORT);
    setAuthJob.schedule();
  }

  public void setHttpAuthenticationHeaders() {
    HttpTransport.setConnectionFactory(new HttpConnectionFactory() {
      // Captured when this factory is built, before setConnectionFactory installs it, so it holds
      // the previous factory and delegating to it cannot recurse.
      HttpConnectionFactory defaultFactory = HttpTransport.getConnectionFactory();

      @Override
      public HttpConnection create(URL url, Proxy proxy) throws IOException {
        // Only URLs that start with the Design Center git endpoint get a JDK connection with a
        // bearer token, and all others go to the previous factory. Only this two-argument form
        // checks for pushes.
        if (isApiVcsEndpoint(url)) {
          sendPushEventInApiProjectIfNeccessary(url.toString());
          JDKHttpConnection jdkConnection = new JDKHttpConnection(url, proxy) {};
          setBearerToken(jdkConnection);
          return jdkConnection;
        }
        return defaultFactory.create(url, proxy);
      }

      @Override
      public HttpConnection create(URL url) throws IOException {
        if (isApiVcsEndpoint(url)) {
          JDKHttpConnection jdkConnection = new JDKHttpConnection(url) {};
          setBearerToken(jdkConnection);
          return jdkConnection;
        }
        return defaultFactory.create(url);
      }

      private Boolean isApiVcsEndpoint(URL url) {
        return url.toString().startsWith(PlatformUrls.getDesignCenterGitEndpoint());
      }

      private void setBearerToken(JDKHttpConnection jdkConnection) {
        ObjectHolder<Boolean> loginSuccess = new ObjectHolder<>();
        IStudioLoginRequired loginRequired = new IStudioLoginRequired() {

          @Override
          public void onAfterSuccessfulLogin(AuthUser activeUser) {
            loginSuccess.set(true);
            jdkConnection.setRequestProperty("Authorization", "Bearer " + activeUser.getToken());
          }

          @Override
          public void onAfterFailedLogin() {
            loginSuccess.set(false);
            Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell().getShell();
            MuleCorePlugin.openError(activeShell, USER_NOT_LOGGED_TITLE, USER_NOT_LOGGED_IN);
          }
        };

        // Login runs synchronously on the UI thread, so the git operation waits until the user has
        // logged in or failed; on success the callback adds the Authorization header to this
        // connection.
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> loginRequired.runRequiringLogin(TRACK_ID));


        // A null holder means neither callback ran, and the request goes out without a token; only
        // an explicit failed login cancels the operation.
        if (loginSuccess.get() != null && !loginSuccess.get()) {
          throw new OperationCanceledException(USER_NOT_LOGGED_IN);
        }
      }
    });
  }

  private void sendPushEventInApiProjectIfNeccessary(String url) {
    // The flag alternates: a receive-pack URL fires the event and sets it, and the next call with
    // any URL clears it without firing. For example, three receive-pack URLs in a row fire on the
    // first and the third only.
    if (!pushNotificationSent && url.contains("git-receive-pack")) {
      pushNotificationSent = true;
      MuleCorePlugin.getEventBus().fireEvent(new IEvent<IChangesPushedToVcsListener>() {

        @Override
        public EventType<IChangesPushedToVcsListener> getAssociatedType() {
          return IChangesPushedToVcsListener.ON_CHANGES_PUSHED_TO_VCS;
        }

        @Override
        public void dispatch(IChangesPushedToVcsListener handler) {
          handler.onChangesPushedToVcs();
        }
      });
    } else {
      pushNotificationSent = false;
    }
  }
  
  private void addPartListener(IWorkbenchWindow window) {
    if (window != null) {
      window.getPartService().addPartListener(new IPartListener2() {
        @Override
        public void partBroughtToTop(final IWorkbenchPartReference partRef) {
          IPartListener2.super.partBroughtToTop(partRef);
          // The switch is posted to run later on the UI thread rather than inside the part event
          // itself.
          if (StudioPerspectiveSwitch.shouldSwitchPerspective(partRef, window)) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> StudioPerspectiveSwitch.showPerspectiveByEditorAndProjectNature(partRef, window));
          }
        }
      });
    }
  }

  private void addPerspectiveListener(IWorkbenchWindow window) {
    if (window != null) {
	  window.addPerspectiveListener(new IPerspectiveListener() {

        @Override
        public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
        }
          
        @Override
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
          // Runs on every activation, but hideUnrequiredViews only acts for the API project
          // perspective.
          PlatformUI.getWorkbench().getDisplay().asyncExec(() -> StudioPerspectiveSwitch.hideUnrequiredViews(perspective.getId()));
        }
      });
    }
  }
}
