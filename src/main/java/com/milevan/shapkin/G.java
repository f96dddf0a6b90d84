/*
 * Keeps game state in static fields and the helpers that read and change it: an inventory list,
 * numbered boolean flags, and synonym groups used to match typed commands. CheckUsl tests flag
 * conditions and ChangePerem applies flag changes, both read from space-separated number strings.
 * CheckActText splits a pattern into words and passes each to CheckActWord, which widens the word
 * through the WSynon groups and then looks for it in the player's text. SaveGame and LoadGame
 * write and read the room number, inventory and set flags in save.dat in the app's files
 * directory, using one fixed line order that both must keep.
 */
package com.milevan.shapkin;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Scanner;

public class G {
    public static String DialogCurrentAct;
    public static int DialogVarCount;
    public static String GText;
    public static int InvListCount;
    public static int RoomN;
    public static int RoomNext;
    public static int WSynonCount;
    public static boolean OptionHideKeyboard = true;
    /**
     * Flag n is on when Per[n] is true; only indexes 1 to 4999 are written by SaveGame and cleared
     * by LoadGame, and number strings never touch index 0 because zero is ignored.
     */
    public static boolean[] Per = new boolean[5000];
    /**
     * Each entry is a synonym group such as "=go=walk=", and CheckActWord reads only the first
     * WSynonCount entries.
     */
    public static String[] WSynon = new String[1000];
    public static int[] DialogVar = new int[100];
    public static String[] DialogVarT = new String[100];
    public static String Dialog = "";
    /**
     * Only the first InvListCount slots are live; slots past the count may hold stale items.
     */
    public static String[] InvList = new String[200];

    /**
     * Returns false and leaves the list unchanged when an equal string is already present;
     * otherwise it appends Input at the end.
     */
    public static boolean InvAdd(String Input) {
        boolean result = true;
        for (int i = 0; i < InvListCount; i++) {
            if (InvList[i].equals(Input)) {
                result = false;
            }
        }
        if (result) {
            InvList[InvListCount] = Input;
            InvListCount++;
        }
        return result;
    }

    /**
     * Removes the last equal entry by shifting every later item down one slot, so the order of the
     * rest is kept; returns false when nothing matched.
     */
    public static boolean InvDel(String Input) {
        boolean result = false;
        int Npos = -1;
        for (int i = 0; i < InvListCount; i++) {
            if (InvList[i].equals(Input)) {
                Npos = i;
            }
        }
        if (Npos >= 0) {
            for (int i = Npos; i < InvListCount - 1; i++) {
                InvList[i] = InvList[i + 1];
            }
            InvListCount--;
            result = true;
        }
        return result;
    }

    /**
     * The first space-separated token is skipped, because a value is read only once SpaceCount
     * passes 1. Each later token is an integer condition, and all of them must hold: positive n
     * needs Per[n] set and negative n needs it clear. Example: "c 3 -7" is true only when Per[3]
     * is true and Per[7] is false. Zero always passes, empty tokens from double spaces are
     * skipped, and a non-numeric token throws NumberFormatException.
     */
    public static boolean CheckUsl(String UslText) {
        String Uslt = UslText + " ";
        boolean result = true;
        int SpaceCount = 0;
        int SprevCount = 0;
        for (int i = 0; Uslt.length() > i; i++) {
            if (Uslt.substring(i, i + 1).equals(" ")) {
                SpaceCount++;
                if (SpaceCount > 1 && i - SprevCount >= 1) {
                    String Uval = Uslt.substring(SprevCount, i);
                    int xval = Integer.valueOf(Uval);
                    if (xval > 0 && !Per[xval]) {
                        result = false;
                    }
                    if (xval < 0 && Per[-xval]) {
                        result = false;
                    }
                }
                SprevCount = i + 1;
            }
        }
        return result;
    }

    /**
     * A '*' marks the side on which the word may run on. "*word" matches a word ending in it,
     * "word*" a word starting with it, "*word*" any substring, and a bare "word" only a whole
     * word. The text is padded with spaces so that its first and last words count. Patterns
     * shorter than two characters match anything.
     */
    public static boolean CheckActWord(String ActText, String ActWord) {
        String tempS = " " + ActText + " ";
        boolean result = false;
        if (ActWord.length() >= 2) {
            String[] WordSyn = new String[200];
            if (ActWord.substring(0, 1).equals("*") & (!ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*"))) {
                WordSyn[0] = ActWord.substring(1, ActWord.length()).toLowerCase();
            }
            if ((!ActWord.substring(0, 1).equals("*")) & ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*")) {
                WordSyn[0] = ActWord.substring(0, ActWord.length() - 1).toLowerCase();
            }
            if ((!ActWord.substring(0, 1).equals("*")) & (!ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*"))) {
                WordSyn[0] = ActWord.toLowerCase();
            }
            if (ActWord.substring(0, 1).equals("*") & ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*")) {
                WordSyn[0] = ActWord.substring(1, ActWord.length() - 1).toLowerCase();
            }
            // sCount starts at 1 because slot 0 holds the base word; each group containing
            // "=word=" adds all its members, including the base word again.
            int sCount = 1;
            String WordKey = "=" + WordSyn[0] + "=";
            for (int i = 0; i < WSynonCount; i++) {
                if (WSynon[i].indexOf(WordKey) >= 0) {
                    // Starting at 1 skips the group's leading '='. Each later '=' closes the piece
                    // that began after the previous one, so "=go=walk=" yields "go" and "walk".
                    int Scur = 1;
                    int Spos = 1;
                    while (Scur < WSynon[i].length()) {
                        if (WSynon[i].substring(Scur, Scur + 1).equals("=")) {
                            WordSyn[sCount] = WSynon[i].substring(Spos, Scur);
                            sCount++;
                            Spos = Scur + 1;
                        }
                        Scur++;
                    }
                }
            }
            // The text is lowercased before each search, and a hit on any collected form sets
            // result; the four tests repeat the four star cases above.
            for (int i = 0; i < sCount; i++) {
                if (ActWord.substring(0, 1).equals("*") & (!ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*")) && tempS.toLowerCase().indexOf(WordSyn[i] + " ") > -1) {
                    result = true;
                }
                if ((!ActWord.substring(0, 1).equals("*")) & ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*") && tempS.toLowerCase().indexOf(" " + WordSyn[i]) > -1) {
                    result = true;
                }
                if (ActWord.substring(0, 1).equals("*") & ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*") && tempS.toLowerCase().indexOf(WordSyn[i]) > -1) {
                    result = true;
                }
                if ((!ActWord.substring(0, 1).equals("*")) & (!ActWord.substring(ActWord.length() - 1, ActWord.length()).equals("*")) && tempS.toLowerCase().indexOf(" " + WordSyn[i] + " ") > -1) {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Every word of usl that is two or more characters long must pass CheckActWord. Because sprev
     * and i start at 1, the first character of usl is never part of a word. Example: "# take key"
     * checks "take" and "key", and returns true only if both match.
     */
    public static boolean CheckActText(String ActText, String usl) {
        String Uslt = usl + " ";
        boolean result = true;
        int sprev = 1;
        for (int i = 1; i < Uslt.length(); i++) {
            // Words of one character are skipped together with the following space
            if (Uslt.substring(i, i + 1).equals(" ")) {
                if (i - sprev > 1 && !CheckActWord(ActText, Uslt.substring(sprev, i))) {
                    result = false;
                }
                sprev = i + 1;
            }
        }
        return result;
    }

    /**
     * Parses the string the same way as CheckUsl, skipping the first token. Positive n sets
     * Per[n], negative n clears it, and zero does nothing. Example: "p 12 -4" sets flag 12 and
     * clears flag 4.
     */
    public static void ChangePerem(String PereText) {
        String Pereg = PereText + " ";
        int SpaceCount = 0;
        int SpaceStart = 0;
        for (int i = 0; i < Pereg.length(); i++) {
            if (Pereg.substring(i, i + 1).equals(" ")) {
                SpaceCount++;
                if (SpaceCount > 1 && i - SpaceStart >= 1) {
                    String PereStr = Pereg.substring(SpaceStart, i);
                    int Pval = Integer.valueOf(PereStr);
                    if (Pval > 0) {
                        Per[Pval] = true;
                    }
                    if (Pval < 0) {
                        Per[-Pval] = false;
                    }
                }
                SpaceStart = i + 1;
            }
        }
    }

    public static void SaveGame(Context context) {
        // MODE_PRIVATE replaces any earlier save.
        try (FileOutputStream fos = context.openFileOutput("save.dat", Context.MODE_PRIVATE);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos)) {
            // Line order is a "save" marker, RoomN, InvListCount, one line per item, then the
            // index of each set flag. LoadGame reads in exactly this order, so any change must be
            // made in both methods.
            outputStreamWriter.write("save\n");
            outputStreamWriter.write(RoomN + "\n");
            outputStreamWriter.write(InvListCount + "\n");
            for (int i = 0; i < InvListCount; i++) {
                outputStreamWriter.write(InvList[i] + "\n");
            }
            for (int i = 1; i < 5000; i++) {
                if (Per[i]) {
                    outputStreamWriter.write(i + "\n");
                }
            }
            outputStreamWriter.flush();
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void LoadGame(Context context) {
        // If the file is missing, the exception is caught below and all state stays unchanged.
        File save = new File(context.getFilesDir() + "/save.dat");
        try {
            Scanner scan = new Scanner(save);
            // Skips the "save" marker without checking its content.
            scan.nextLine();
            RoomN = Integer.valueOf(scan.nextLine());
            InvListCount = Integer.valueOf(scan.nextLine());
            for (int i = 0; i < InvListCount; i++) {
                InvList[i] = scan.nextLine();
            }
            // Flags are cleared only after the inventory lines are read; every remaining line is
            // then taken as the index of a set flag.
            for (int i = 1; i < 5000; i++) {
                Per[i] = false;
            }
            while (scan.hasNext()) {
                int val = Integer.valueOf(scan.nextLine());
                Per[val] = true;
            }
            scan.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
