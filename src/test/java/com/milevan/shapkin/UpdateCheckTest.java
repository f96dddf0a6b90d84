/*
 * Tests Start's version check against VersionServer, run as a separate Java process that serves a
 * folder over HTTPS on local port 443. Each test opens the menu, waits for the check's background
 * thread to end, runs what it posted to the main looper and then inspects the newest dialog. The
 * cases are an offer that is declined and then accepted, no dialog once a new game has closed the
 * menu, no dialog for an older entry or another game's entry, and no dialog when no server is
 * running.
 */
package com.milevan.shapkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start's update check against the stand-in server of stubs/, run in its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Stays null in a test that starts no server, and stopServer then has nothing to stop.
     */
    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to exit frees port 443 before the next test starts another
            // server.
            server.waitFor();
        }
    }

    private void serve(String folder) throws Exception {
        // Runs the current JVM's java launcher on the single source file with the folder as its
        // argument; inheritIO sends the server's output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/VersionServer.java", folder)
                .inheritIO().start();
        for (int i = 0; i < 300; i++) {
            try (Socket listening = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        fail("the stand-in version server did not start");
    }

    private void serveVersionFile(String text) throws Exception {
        // A temporary folder holding only gamever.html lets the test choose exactly which version
        // text is served.
        Path folder = Files.createTempDirectory("gamever");
        Files.write(folder.resolve("gamever.html"), text.getBytes(StandardCharsets.UTF_8));
        serve(folder.toString());
    }

    private Start startAndAwaitCheck() throws Exception {
        return startAndAwaitCheck(start -> { });
    }

    /** Starts the menu, lets the player act on it, waits for the check's thread to end, then runs what it left for the UI thread. */
    private Start startAndAwaitCheck(Consumer<Start> player) throws Exception {
        // Threads that exist before the menu starts are recorded, so only new threads with the
        // default Thread- name are joined, for up to 30 s each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        player.accept(start);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    @Test
    public void newerVersionOffersTheSite() throws Exception {
        serve("stubs");
        // The first menu's offer is declined with the negative button: the dialog closes and the
        // menu stays open. A second menu offers again, so declining does not suppress later
        // checks.
        Start declined = startAndAwaitCheck();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());
        assertFalse(declined.isFinishing());

        Start start = startAndAwaitCheck();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Обновление версии",
                ((TextView) update.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Accepting opens the studio page in a VIEW intent and finishes the menu.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent site = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio.example", site.getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void noDialogOnceANewGameHasClosedTheMenu() throws Exception {
        serve("stubs");
        // NewGame runs before the check ends, so when the result arrives the menu is already
        // finishing and no dialog is shown.
        Start start = startAndAwaitCheck(Start::NewGame);
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noDialogForAnOlderVersionOrAnotherGame() throws Exception {
        // Entries take the form name:value;. This game's entry holds an older value, and only
        // another game's entry holds a higher one, so no offer appears.
        serveVersionFile("AShapkin:20260719;\nOtherGame:20991231;\n");
        Start start = startAndAwaitCheck();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(start.isFinishing());
    }

    @Test
    public void noDialogWithoutServer() throws Exception {
        // No server is started here, so the check's connection fails, no dialog is shown and the
        // menu stays open.
        Start start = startAndAwaitCheck();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(start.isFinishing());
    }
}
