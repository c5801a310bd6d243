/*
 * Checks file downloads that start through LoadManager and run in the download module's
 * DownloadServer, served by a local ApiServer started for each test and stopped after it.
 * LoadManager only sends the service intent; Robolectric does not run services on its own, so each
 * test takes that intent from the shadow application and drives DownloadServer with it. Progress
 * arrives as OnLoadEvent codes gathered in codes, and tests wait for a given code before checking
 * the bytes written to localPath. Resuming is tested by seeding DownloadDB with a partial record
 * before the download starts.
 */
package com.elrofen.app.blecontrol.policy.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.elrofen.downloadlib.bean.FileInfo;
import com.elrofen.downloadlib.policy.db.DownloadDB;
import com.elrofen.downloadlib.server.DownloadServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloads from the API stand-in through LoadManager and the download module's service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onLoad in arrival order; tests check the first code, the whole list, or whether a
     * code ever arrived.
     */
    private final List<Integer> codes = new ArrayList<>();
    private ApiServer server;
    private byte[] firmware;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        // 300000 bytes of i*31 cut to a byte, zero only where i is a multiple of 256, so a
        // zero-filled prefix stands out in the comparison.
        firmware = new byte[300000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 31);
        }
        // Registering here and unregistering in tearDown keeps one test's subscriber from
        // collecting another test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLoad(OnLoadEvent event) {
        codes.add(event.code);
    }

    @Test
    public void firmwareIsDownloadedToItsPath() throws Exception {
        FileInfo info = fileInfo(server.publishFile("fw.bin", firmware));

        runDownload(info, 6);

        // runDownload has already waited for code 6; the first code must be 0 and the file must
        // match the published bytes.
        assertEquals(0, (int) codes.get(0));
        assertArrayEquals(firmware, Files.readAllBytes(new File(info.localPath).toPath()));
    }

    @Test
    public void stoppedDownloadResumesFromTheStoredBytes() throws Exception {
        FileInfo info = fileInfo(server.publishFile("fw.bin", firmware));
        // an earlier run stopped after 100000 bytes (zeros here, so a restart from 0 would show)
        new File(info.localPath).getParentFile().mkdirs();
        Files.write(new File(info.localPath).toPath(), new byte[100000]);
        // The stored record says 100000 of 300000 bytes are done; resetting info.finished to 0
        // afterwards means the service can learn the offset only from DownloadDB.
        info.finished = 100000;
        info.size = firmware.length;
        DownloadDB.getInstance(app).save(info);
        info.finished = 0;

        runDownload(info, 6);

        byte[] expected = firmware.clone();
        // A resume at byte 100000 leaves the first 100000 bytes as the seeded zeros and writes the
        // firmware after them; a restart from 0 would overwrite the zeros.
        Arrays.fill(expected, 0, 100000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(new File(info.localPath).toPath()));
    }

    @Test
    public void downloadPausedAndResumedAtOnceFinishes() throws Exception {
        FileInfo info = fileInfo(server.publishFile("fw.bin", firmware));
        LoadManager.getInstance().startLoad(info);
        // Each startLoad and stopLoad starts the service again; the three intents go to the same
        // service instance with start ids 1, 2 and 3.
        ServiceController<DownloadServer> service = Robolectric.buildService(DownloadServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // pause and resume before the first task has read a byte
        LoadManager.getInstance().stopLoad(info);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        LoadManager.getInstance().startLoad(info);
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);

        waitFor(6);
        assertArrayEquals(firmware, Files.readAllBytes(new File(info.localPath).toPath()));
    }

    @Test
    public void missingFileReportsStartFailure() throws Exception {
        // Nothing is published as none.bin, so the list must be exactly code 1 when that code
        // arrives.
        runDownload(fileInfo(server.baseUrl() + "/files/none.bin"), 1);

        assertEquals(Arrays.asList(1), codes);
    }

    private FileInfo fileInfo(String url) {
        FileInfo info = new FileInfo();
        info.url = url;
        // All tests download to filesDir/upgrade/fw.bin; the resume test creates that parent
        // directory itself before seeding it.
        info.localPath = new File(app.getFilesDir(), "upgrade/fw.bin").getPath();
        return info;
    }

    /** Starts the download the way the app does and runs the service it starts until the event code comes. */
    private void runDownload(FileInfo info, int until) throws InterruptedException {
        LoadManager.getInstance().startLoad(info);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadServer.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadServer.class, start).create().startCommand(0, 1);
        waitFor(until);
    }

    private void waitFor(int until) throws InterruptedException {
        // Polls at most 500 times 20 ms, about ten seconds, running the main looper each round so
        // work queued there can proceed; the failure message lists the codes seen.
        for (int i = 0; i < 500 && !codes.contains(until); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("events " + codes, codes.contains(until));
    }
}
