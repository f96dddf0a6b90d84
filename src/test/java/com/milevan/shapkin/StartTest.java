/*
 * Robolectric tests of the start menu's new game, continue, site, exit and back actions. The tests
 * read the intent the menu started to check that MainActivity was launched and the menu is
 * finishing, then build MainActivity from that intent and read which room's title it shows. setUp
 * clears the room, inventory and flags so that each test sets up only the state it needs.
 */
package com.milevan.shapkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Start start;

    @Before
    public void setUp() {
        G.RoomN = 0;
        G.InvListCount = 0;
        Arrays.fill(G.Per, false);
        start = Robolectric.buildActivity(Start.class).setup().get();
    }

    private void click(int id) {
        start.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the next started activity is MainActivity and the menu is finishing; the
     * activity built here shows the G state as it is at that moment.
     */
    private String openedRoomTitle() {
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        return ((TextView) main.findViewById(R.id.tTitle)).getText().toString();
    }

    @Test
    public void newGameWithoutSaveOpensRoomOneWithFlagsClear() {
        // The state is changed before the new game, so the asserts show that a new game with no
        // save goes to room 1 and clears the flags itself.
        G.RoomN = 2;
        G.Per[5] = true;
        click(R.id.butNewGame);
        assertEquals("Старый сарай", openedRoomTitle());
        assertEquals(1, G.RoomN);
        assertFalse(G.Per[5]);
    }

    @Test
    public void newGameOverASaveAsksFirst() {
        // With a save present, a new game asks first: the negative answer starts nothing and keeps
        // the menu open, and the positive answer starts over and clears flag 5.
        G.SaveGame(start);
        click(R.id.butNewGame);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());

        G.Per[5] = true;
        click(R.id.butNewGame);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Старый сарай", openedRoomTitle());
        assertFalse(G.Per[5]);
    }

    @Test
    public void continueLoadsTheSave() {
        // Room 2, a key and flag 3 are saved and then changed in memory, so the asserts show that
        // continue restored each of them from the file.
        G.RoomN = 2;
        G.InvAdd("ключ");
        G.Per[3] = true;
        G.SaveGame(start);
        G.RoomN = 1;
        G.InvListCount = 0;
        G.Per[3] = false;

        click(R.id.butContinueGame);
        assertEquals("Двор", openedRoomTitle());
        assertEquals(1, G.InvListCount);
        assertEquals("ключ", G.InvList[0]);
        assertTrue(G.Per[3]);
    }

    @Test
    public void continueWithoutSaveSaysSo() {
        // With no save file, continue only shows a toast and starts no activity.
        click(R.id.butContinueGame);
        assertEquals("Отсутствует файл сохранения игры", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void siteOpensTheStudioPage() {
        // The site button starts an ACTION_VIEW intent for the studio page.
        click(R.id.butSite);
        Intent site = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio.example", site.getDataString());
    }

    @Test
    public void exitCloses() {
        click(R.id.butExit);
        assertTrue(start.isFinishing());
    }

    @Test
    public void backAsksBeforeClosing() {
        // Back only asks; the menu finishes on the positive answer.
        start.onBackPressed();
        assertFalse(start.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(start.isFinishing());
    }
}
