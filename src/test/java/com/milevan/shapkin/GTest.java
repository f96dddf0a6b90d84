/*
 * Unit tests for the static game state in G: setting and checking flags in Per, the inventory list
 * and its count, matching command words with wildcards and synonym groups, and a save/load round
 * trip through an Android context. All of this state is static and shared, so each test starts
 * from a cleared state and does not depend on the order the tests run in.
 */
package com.milevan.shapkin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTest {
    @Before
    public void setUp() {
        // Per, InvListCount and WSynonCount keep their values between tests, so resetting them
        // here stops one test's flags, items or synonyms from reaching the next.
        Arrays.fill(G.Per, false);
        G.InvListCount = 0;
        G.WSynonCount = 0;
    }

    @Test
    public void conditionsAndFlags() {
        // A space-separated list of flag numbers, with a double space in it: 4 and 12 become true,
        // and -9 clears flag 9, which was already false.
        G.ChangePerem("Д 4  -9 12");
        assertTrue(G.Per[4]);
        assertTrue(G.Per[12]);
        // The condition holds because 4 is set and 9 is clear, and the trailing 0 does not make it
        // fail.
        assertTrue(G.CheckUsl("Л 4 -9 0"));
        assertFalse(G.CheckUsl("Л 4 9"));
        // -12 requires flag 12 to be clear, so it fails while 12 is set.
        assertFalse(G.CheckUsl("Л -12"));
        // A lone negative number clears only that flag, and flag 12 stays set.
        G.ChangePerem("Д -4");
        assertFalse(G.Per[4]);
        assertTrue(G.Per[12]);
    }

    @Test
    public void inventoryAddsOnceAndRemovesKeepingOrder() {
        // InvAdd returns true for a new item and false for a duplicate, so the count stays at
        // three.
        assertTrue(G.InvAdd("ключ"));
        assertTrue(G.InvAdd("нож"));
        assertTrue(G.InvAdd("хлеб"));
        assertFalse(G.InvAdd("нож"));
        assertEquals(3, G.InvListCount);
        // Removing the middle item moves the later one down, so the first and third items fill
        // slots 0 and 1 in their old order; removing the same name a second time returns false.
        assertTrue(G.InvDel("нож"));
        assertFalse(G.InvDel("нож"));
        assertEquals(2, G.InvListCount);
        assertArrayEquals(new String[]{"ключ", "хлеб"}, Arrays.copyOf(G.InvList, 2));
    }

    @Test
    public void wordsMatchWholeOrByWildcard() {
        // Matching ignores case and needs a whole word unless the pattern has a star: a trailing
        // star allows any ending, a leading star any beginning, and stars at both ends any
        // substring.
        assertTrue(G.CheckActWord("Взять Ключ", "ключ"));
        assertFalse(G.CheckActWord("взять ключик", "ключ"));
        assertTrue(G.CheckActWord("взять ключик", "ключ*"));
        assertFalse(G.CheckActWord("взять подключ", "ключ*"));
        assertTrue(G.CheckActWord("взять подключ", "*ключ"));
        assertFalse(G.CheckActWord("взять ключик", "*ключ"));
        assertTrue(G.CheckActWord("открыть дверку", "*двер*"));
        assertTrue(G.CheckActWord("что угодно", "x"));
    }

    @Test
    public void synonymsCountAsTheWordAndEveryWordOfAnActionMustMatch() {
        // Each synonym group is one string with every word between equals signs, and WSynonCount
        // is set to 2 so both entries are in use.
        G.WSynon[0] = "=взять=брать=";
        G.WSynon[1] = "=дверь=ворота=";
        G.WSynonCount = 2;
        assertTrue(G.CheckActWord("брать ключ", "взять"));
        assertTrue(G.CheckActWord("открыть ворота", "дверь"));
        assertFalse(G.CheckActWord("брать ключ", "дверь"));
        // Every word of the action text must be found in the input: the second input gets the
        // first word through its synonym but lacks the second word.
        assertTrue(G.CheckActText("брать ключ", "!взять ключ"));
        assertFalse(G.CheckActText("брать нож", "!взять ключ"));
    }

    @Test
    public void saveAndLoadRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // Flag 4999 and an item name containing a space check that a high flag index and
        // multi-word items survive the file.
        G.RoomN = 2;
        G.InvAdd("ключ");
        G.InvAdd("старый нож");
        G.Per[1] = true;
        G.Per[4999] = true;
        G.SaveGame(context);

        // The state is changed before loading, including flag 7, which was clear when saving, so
        // the asserts show that LoadGame overwrites the state rather than merging into it.
        G.RoomN = 1;
        G.InvListCount = 0;
        G.Per[1] = false;
        G.Per[7] = true;
        G.LoadGame(context);
        assertEquals(2, G.RoomN);
        assertArrayEquals(new String[]{"ключ", "старый нож"}, Arrays.copyOf(G.InvList, G.InvListCount));
        assertTrue(G.Per[1]);
        assertTrue(G.Per[4999]);
        assertFalse(G.Per[7]);
    }
}
