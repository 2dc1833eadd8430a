package com.pridalio.android;

import static com.pridalio.android.CoreTestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.pridalio.stubs.core.IndicatorServer;
import com.pridalio.stubs.core.LaunchingServer;
import com.pridalio.stubs.core.LogCollectorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Session start / setOptionalPolicies -> CoreProcessor -> once-a-day launching + indicators. */
@RunWith(RobolectricTestRunner.class)
public class DailyIndicatorJobTest {

    private Application app;
    private String projectId;
    private LaunchingServer launching;
    private IndicatorServer indicators;
    private LogCollectorServer collector;

    @Before
    public void setUp() {
        CoreTestState.reset();
        app = RuntimeEnvironment.getApplication();
        projectId = "project-" + UUID.randomUUID();
        CoreTestState.putMetaData(app, "com.pridalio.sdk.ToastProjectId", projectId);
        CoreTestState.putMetaData(app, "com.pridalio.sdk.launching.ServiceZone", "beta");
        CoreTestState.putMetaData(app, "com.pridalio.sdk.indicator.collector.ServiceZone", "alpha");
        launching = LaunchingServer.start();
        indicators = IndicatorServer.start();
        collector = LogCollectorServer.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        flushJobs();   // the job thread outlives the test: let it finish before the state is reset
        launching.stop();
        indicators.stop();
        collector.stop();
        CoreTestState.reset();
    }

    @Test
    public void sessionStartSendsAppDetailsOncePerDay() throws Exception {
        launching.addProject(projectId, false);
        ToastSdk.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();

        await(() -> indicators.getIndicators(projectId).size() == 1);
        JSONObject indicator = indicators.getIndicators(projectId).get(0);
        assertEquals(app.getPackageName(), indicator.getJSONObject("appDetail").getString("packageName"));
        assertEquals("[\"appDetail\"]", indicator.getJSONArray("policies").toString());
        assertEquals(ToastCore.getInstance().getInstallationId(app), indicator.getString("installationId"));
        assertEquals(ToastCore.getInstance().getSessionId(), indicator.getString("sessionId"));
        // The sent indicator is audited as SDK usage "nbi".
        final String sessionId = ToastCore.getInstance().getSessionId();
        await(() -> collector.findLogs("launchedID", sessionId).size() == 1);
        assertEquals("nbi", collector.findLogs("launchedID", sessionId).get(0).getString("sdkFunction"));
        await(() -> !ScheduledJobManager.getInstance().isDue(app, "appDetails"));

        // Next launch on the same day: the job is not due, launching is not asked again.
        CoreTestState.reset();
        ToastSdk.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();
        flushJobs();
        assertEquals(1, launching.getRequestCount(projectId));
        assertEquals(1, indicators.getIndicators(projectId).size());
    }

    @Test
    public void optionalPoliciesDecideWhatIsSent() throws Exception {
        launching.addProject(projectId, true);
        ToastSdk.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> launching.getRequestCount(projectId) == 1);
        flushJobs();
        // Optional policies enabled and none given yet: nothing is sent.
        assertTrue(indicators.getIndicators(projectId).isEmpty());

        ToastSdk.setOptionalPolicies(Collections.singletonList("deviceDetail"));
        await(() -> indicators.getIndicators(projectId).size() == 1);
        JSONObject indicator = indicators.getIndicators(projectId).get(0);
        assertTrue(indicator.has("deviceDetail"));
        assertFalse(indicator.has("appDetail"));
        assertEquals(2, launching.getRequestCount(projectId));
    }

    @Test
    public void unknownProjectSendsNothing() throws Exception {
        ToastSdk.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> launching.getRequestCount(projectId) == 1);
        flushJobs();
        assertTrue(indicators.getIndicators(projectId).isEmpty());
        // Without launching information the day does not count as run.
        assertTrue(ScheduledJobManager.getInstance().isDue(app, "appDetails"));
    }

    /** Waits until the jobs queued on the SDK's single job thread so far have run. */
    private static void flushJobs() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            ScheduledJobManager.getInstance().execute(latch::countDown);
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        }
    }
}
