package com.garletia.agent.services.studio;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ActionService;
import com.garletia.agent.services.ConfigurableAgentService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.DefaultMuleException;
import org.mule.runtime.api.exception.MuleException;

/**
 * The runtime's side of a studio launch, configured by the studio: the runtime holds the lock file
 * {@code muleLockFileName} (in the temporary folder) while it runs, which tells the studio that it is alive;
 * with {@code studioCheckerEnabled}, it watches the studio's lock file {@code studioLockFileName} and shuts
 * itself down (a server action) once the studio no longer holds it. {@link #stopRuntime()} shuts it down on
 * the studio's request.
 */
@Named("mule.agent.studio.service")
@Singleton
public class StudioService extends ConfigurableAgentService {

  private static final Logger LOGGER = LogManager.getLogger(StudioService.class);
  private static final long CHECK_INTERVAL_MILLIS = 500;

  @Configurable("false")
  private boolean studioCheckerEnabled;

  @Configurable
  private String studioLockFileName;

  @Configurable
  private String muleLockFileName;

  @Inject
  private ActionService actionService;

  private RandomAccessFile muleLockFile;
  private FileLock muleLock;
  private ScheduledExecutorService checker;

  @Override
  protected void doStart() throws MuleException {
    try {
      if (muleLockFileName != null) {
        muleLockFile = new RandomAccessFile(lockFile(muleLockFileName), "rw");
        muleLock = muleLockFile.getChannel().lock();
      }
    } catch (IOException e) {
      throw new DefaultMuleException("Could not take the runtime's lock " + muleLockFileName, e);
    }
    if (studioCheckerEnabled && studioLockFileName != null) {
      checker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "studio-checker");
        thread.setDaemon(true);
        return thread;
      });
      checker.scheduleWithFixedDelay(this::checkStudio, CHECK_INTERVAL_MILLIS, CHECK_INTERVAL_MILLIS,
                                     TimeUnit.MILLISECONDS);
    }
  }

  @Override
  protected void doStop() throws MuleException {
    if (checker != null) {
      checker.shutdownNow();
      checker = null;
    }
    try {
      if (muleLock != null) {
        muleLock.release();
        muleLockFile.close();
        muleLock = null;
      }
    } catch (IOException e) {
      throw new DefaultMuleException("Could not release the runtime's lock " + muleLockFileName, e);
    }
  }

  /**
   * Shuts the runtime down once the studio's lock is free: the studio that started it is gone.
   */
  void checkStudio() {
    try (RandomAccessFile studioLockFile = new RandomAccessFile(lockFile(studioLockFileName), "rw");
        FileLock studioLock = studioLockFile.getChannel().tryLock()) {
      if (studioLock != null) {
        LOGGER.info("The studio that started this runtime is gone: shutting down");
        checker.shutdown();
        stopRuntime();
      }
    } catch (Exception e) {
      LOGGER.warn("Could not check the studio's lock {}: {}", studioLockFileName, e.getMessage());
    }
  }

  public void stopRuntime() throws Exception {
    ServerAction shutdown = new ServerAction();
    shutdown.setActionType(ServerAction.ActionType.SHUTDOWN);
    actionService.performAction(shutdown);
  }

  private static File lockFile(String name) {
    return new File(System.getProperty("java.io.tmpdir"), name);
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return Collections.emptyList();
  }
}
