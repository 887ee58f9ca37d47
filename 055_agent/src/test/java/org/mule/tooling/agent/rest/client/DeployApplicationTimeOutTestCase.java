/*
 * Checks that a deployment which the client gives up on with a TimeoutException still completes on
 * the runtime side and can then be redeployed under the same id. A second service, built with its
 * own arguments, makes the call expected to time out. The inherited restAgentToolingService then
 * polls until one application is listed, checks it by id and in the tooling apps folder under
 * muleHome, and redeploys. An email server is started before each test and stopped after it.
 */
package org.mule.tooling.agent.rest.client;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.hamcrest.collection.IsCollectionWithSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.rules.TemporaryFolder;
import org.mule.tooling.client.api.exception.TimeoutException;
import org.mule.tooling.client.test.utils.probe.JUnitLambdaProbe;
import org.mule.tooling.client.test.utils.probe.PollingProber;

@Ignore
public class DeployApplicationTimeOutTestCase extends AbstractDeploymentTestCase {

  /**
   * Appended to muleHome to locate the folder of tooling-deployed applications; the checks expect
   * exactly one entry in it.
   */
  public static final String MULE_TOOLING_APPS = "/.mule/tooling/apps";

  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  @Rule
  public TemporaryFolder temporaryFolder = new TemporaryFolder();

  @Before
  public void beforeTest() {
    setUpEmailServer();
  }

  @After
  public void afterTest() {
    stopEmailServer();
  }

  @Test
  public void doDeployApplicationTimeout() throws Exception {
    RestAgentToolingService timeOutRestAgentToolingService;
    // Passes 15000 ms and 100 to the inherited factory; this service is used only for the call
    // that should time out, while the inherited service does all the checks.
    timeOutRestAgentToolingService = createRestAgentToolingService(TimeUnit.SECONDS.toMillis(15), 100);

    // Resolves the directory the test classes were loaded from, so the email application is read
    // from applications/email under it.
    final File targetTestClassesFolder =
        new File(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
    final File emailAppLocation = new File(targetTestClassesFolder, "applications/email");

    String uuid = UUID.randomUUID().toString();
    try {
      // If this call returns, the next line fails the test; TimeoutException is the only exception
      // caught, so any other failure propagates.
      timeOutRestAgentToolingService.deployApplication(uuid,
                                                       emailAppLocation, Collections.emptyMap());
      fail("A timeoutException should be thrown");
    } catch (TimeoutException e) {
      // expected timeout
    }

    // check that the application is eventually deployed
    new PollingProber(TimeUnit.SECONDS.toMillis(60), 200).check(new JUnitLambdaProbe(() -> {
      // Polled every 200 ms for up to 60 seconds until exactly one application is listed, because
      // the deployment the timed-out call started is expected to finish afterwards.
      List<String> listApplicationsId = restAgentToolingService.listApplicationsId();
      return listApplicationsId.size() == 1;
    }));

    // check that the application is eventually deployed via tooling shared folder
    assertToolingApplicationDeployed(uuid);

    // Redeploys the same directory under the same id through the inherited service; the returned
    // id must equal uuid, and the folder must still hold one entry.
    String deployedId = restAgentToolingService.deployApplication(uuid,
                                                                 emailAppLocation,
                                                                 Collections.emptyMap());
    assertThat(deployedId, equalTo(uuid));
    // check that the deployment via tooling shared folder is still fine
    assertToolingApplicationDeployed(deployedId);
  }

  /**
   * Requires exactly one listed application, whose id equals uuid, and exactly one entry in the
   * tooling apps folder.
   */
  private void assertToolingApplicationDeployed(String uuid) {
    List<String> listApplicationsId = restAgentToolingService.listApplicationsId();
    assertThat(listApplicationsId, IsCollectionWithSize.hasSize(1));
    assertThat(listApplicationsId, contains(equalTo(uuid)));
    File toolingApplications = new File(muleHome + MULE_TOOLING_APPS);
    assertThat(toolingApplications.exists(), is(true));
    assertThat(toolingApplications.list().length, is(1));
  }

}
