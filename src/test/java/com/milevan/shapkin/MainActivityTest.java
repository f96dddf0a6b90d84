/*
 * Robolectric UI tests of the game screen. Each test drives the activity the way a player would,
 * by typing commands and submitting them with the Done action or by clicking buttons, then reads
 * the main text view and the visibility of widgets. Together they cover the room text, actions,
 * inventory, help, the options dialog, conversation, moving between rooms, flag display, the torch
 * and the back button.
 */
package com.milevan.shapkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // The reset must come before buildActivity, because the first room appears as soon as the
        // activity is set up and the first test checks that screen.
        G.RoomN = 1;
        G.InvListCount = 0;
        G.Dialog = "";
        G.OptionHideKeyboard = true;
        Arrays.fill(G.Per, false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fires IME_ACTION_DONE straight on the field, which runs its editor-action listener, and
     * reads the text at once without idling the looper.
     */
    private String type(String command) {
        EditText eCommand = main.findViewById(R.id.eCommand);
        eCommand.setText(command);
        eCommand.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return shown();
    }

    /**
     * Idling the main looper for 300 ms after the click lets any work the click posted with a
     * delay up to that time run before the text is read.
     */
    private String click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shown();
    }

    private String shown() {
        return ((TextView) main.findViewById(R.id.tMain)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Idling first lets a dialog whose showing was posted to the looper appear before the newest
     * dialog is fetched.
     */
    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void roomShowsTitleExtraTextImageAndTheDescriptionTheFlagsPick() {
        assertEquals("Старый сарай", ((TextView) main.findViewById(R.id.tTitle)).getText().toString());
        String room = shown();
        // The room text starts with an extra line and then the description, and a raw marker must
        // not show through; exactly one ImageSpan means one image was put into the text.
        assertTrue(room, room.startsWith("Пахнет сеном и пылью.\nТы в старом сарае. В углу"));
        assertFalse(room, room.contains("+оп"));
        Spanned text = (Spanned) ((TextView) main.findViewById(R.id.tMain)).getText();
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        // Flag 2 picks a different description with no extra line, both for the typed short
        // command and for the look button; clearing the flag brings the extra line back.
        G.Per[2] = true;
        assertTrue(type("осм").startsWith("Ты в старом сарае. Старик дремлет"));
        G.Per[2] = false;
        assertTrue(click(R.id.bOsm).startsWith("Пахнет сеном"));
        G.Per[2] = true;
        assertFalse(type("осмотреться").contains("Пахнет"));
    }

    @Test
    public void actionsFollowWordsConditionsAndSpecificityAndSave() {
        // An unmatched command is echoed with no space after >>, while a matched action is echoed
        // with one, and no unlocking text appears because no key has been taken yet.
        assertTrue(type("открыть дверь").contains(">>открыть дверь"));
        assertFalse(shown().contains("Ты отпер"));

        // A matched action prints its text, adds the item, sets flag 1 and writes save.dat in the
        // files directory.
        String taken = type("подобрать ключик");
        assertTrue(taken, taken.contains(">> подобрать ключик\nТы разгрёб сено и нашёл ключ.\nТы взял: ключ"));
        assertTrue(G.Per[1]);
        assertTrue(new File(main.getFilesDir(), "save.dat").exists());

        // Taking again now gets the fallback reply, so which action runs depends on the flags
        // already set.
        assertTrue(type("взять ключ").endsWith(">> взять ключ\nЗдесь нечего брать."));

        // Unlocking sets flag 2, clears flag 1 and removes the key, leaving the inventory empty,
        // after which taking still gives the fallback reply.
        String opened = type("отпереть дверь");
        assertTrue(opened, opened.endsWith("Ключ застрял в замке.\nТы потерял: ключ"));
        assertTrue(G.Per[2]);
        assertFalse(G.Per[1]);
        assertEquals(0, G.InvListCount);
        assertTrue(type("взять ключ").endsWith("Здесь нечего брать."));
    }

    @Test
    public void unknownCommandEchoesWithANoProgressPhrase() {
        String said = "";
        // The reply varies among the listed phrases; the regex accepts any of the six, each
        // followed by three dots, after the unspaced echo.
        for (int i = 0; i < 30; i++) said = type("плясать");
        assertTrue(said.contains(">>плясать"));
        assertTrue(said, said.matches("(?s).*(Это не поможет|В этом нет смысла|Надо придумать что-то другое"
                + "|Не получится|Попробуй что-то иное|Не понятно)\\.\\.\\..*"));
    }

    @Test
    public void inventoryListsItems() {
        // An empty inventory prints one line; otherwise a header is followed by each item on its
        // own line after an asterisk, and both command words give the same text.
        assertEquals("\nТвой рюкзак пуст", click(R.id.bInv));
        type("взять ключ");
        assertEquals("\nТвой рюкзак:\n* ключ", type("рюкзак"));
        assertEquals("\nТвой рюкзак:\n* ключ", type("инвентарь"));
    }

    @Test
    public void helpShowsTheRules() {
        assertTrue(type("справка").startsWith("Как играть"));
        type("осм");
        assertTrue(click(R.id.bHelp).contains("рюкзак, инвентарь"));
    }

    @Test
    public void optionsToggleWhetherDoneClosesTheKeyboard() {
        EditText eCommand = main.findViewById(R.id.eCommand);
        // Done returns false while the hide-keyboard option is on, which leaves the platform to
        // handle Done; after the first option is unchecked it returns true and consumes the
        // action.
        TextView.OnEditorActionListener done = shadowOf(eCommand).getOnEditorActionListener();
        assertFalse(done.onEditorAction(eCommand, EditorInfo.IME_ACTION_DONE, null));

        type("опции");
        AlertDialog options = latestDialog();
        assertTrue(options.isShowing());
        ListView item = options.getListView();
        assertTrue(item.isItemChecked(0));
        // Clicking item 0 turns G.OptionHideKeyboard off at once, before the positive button
        // closes the dialog.
        item.performItemClick(item.getAdapter().getView(0, null, item), 0, 0);
        assertFalse(G.OptionHideKeyboard);
        assertTrue(done.onEditorAction(eCommand, EditorInfo.IME_ACTION_DONE, null));
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(options.isShowing());

        // A second command word and the options button both reopen the dialog, which now shows the
        // first item unchecked.
        type("настройки");
        assertFalse(latestDialog().getListView().isItemChecked(0));
        click(R.id.bOptions);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void dialogShowsRepliesByConditionsEchoesAndEnds() {
        // Starting a talk shows the dialogue panel and hides the command field, with only the
        // first two reply buttons showing.
        type("поговорить со стариком");
        assertEquals(View.VISIBLE, visibility(R.id.dialoglayout));
        assertEquals(View.GONE, visibility(R.id.eCommand));
        assertEquals("Здравствуй, дед!", main.bDial[0].getText().toString());
        assertEquals("Пока.", main.bDial[1].getText().toString());
        assertEquals(View.GONE, main.bDial[2].getVisibility());

        // The test clicks bDial[0] through the id bDial19 and bDial[1] through bDial18, so the
        // array runs over the ids in descending order; after a choice the replies are rebuilt, and
        // the third button appears.
        assertEquals("Здравствуй, дед!\nЗдравствуй, внучок. Спрашивай, коли пришёл.", click(R.id.bDial19));
        assertEquals("Где ключ?", main.bDial[1].getText().toString());
        assertEquals(View.VISIBLE, main.bDial[2].getVisibility());
        assertEquals("Где ключ?\nПоищи в сене.", click(R.id.bDial18));

        // The farewell reply closes the panel and brings back the command field and the bottom
        // bar.
        assertEquals("Пока.", click(R.id.bDial17));
        assertEquals(View.GONE, visibility(R.id.dialoglayout));
        assertEquals(View.VISIBLE, visibility(R.id.eCommand));
        assertEquals(View.VISIBLE, visibility(R.id.layoutdown));
    }

    @Test
    public void movingOnShowsTheNextRoomWithItsSynonyms() {
        // Before the exit command the next-stage button is INVISIBLE rather than GONE; after
        // exiting it shows, and the bottom bar is hidden until the button is pressed.
        type("взять ключ");
        type("открыть дверь");
        assertEquals(View.INVISIBLE, visibility(R.id.bNextStage));
        type("выйти");
        assertEquals(View.VISIBLE, visibility(R.id.bNextStage));
        assertEquals(View.GONE, visibility(R.id.layoutdown));
        click(R.id.bNextStage);
        assertEquals("Двор", ((TextView) main.findViewById(R.id.tTitle)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.layoutdown));
        // A command built from the second room's own words matches an action there.
        assertTrue(type("смотреть небо").endsWith("Солнце слепит глаза."));

        // The goto command reaches room 1 through the same next-stage button.
        type("goto 1");
        assertEquals(View.VISIBLE, visibility(R.id.bNextStage));
        click(R.id.bNextStage);
        assertEquals("Старый сарай", ((TextView) main.findViewById(R.id.tTitle)).getText().toString());
    }

    @Test
    public void perShowsAFlag() {
        // The flag is printed on a new line as a word for false or true.
        assertTrue(type("пер 7").endsWith("\nложь"));
        G.Per[7] = true;
        assertTrue(type("пер 7").endsWith("\nистина"));
    }

    @Test
    public void torchLightsForTenSeconds() {
        // Robolectric's camera manager has no camera until one with id "0" is added; the torch
        // comes on, and after ten seconds of looper time it is off again.
        CameraManager cameras = main.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        assertTrue(type("включить фонарик").endsWith("Ты включил фонарик."));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void backSavesThenAsksBeforeClosing() {
        type("взять ключ");
        // Deleting the save first shows that the back button writes it again, and the activity
        // finishes only after the positive answer.
        new File(main.getFilesDir(), "save.dat").delete();
        main.onBackPressed();
        assertTrue(new File(main.getFilesDir(), "save.dat").exists());
        assertFalse(main.isFinishing());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
