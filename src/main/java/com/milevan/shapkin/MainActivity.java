/*
 * Runs a text adventure on one Android screen: each room is a raw text resource named room plus
 * the room number, and every command re-reads that file with a Scanner to find the room title, its
 * description block, action lines marked with "!", dialogue blocks and synonym lines. Typed
 * commands go from the editor to MakeAction, which either handles a built-in word or picks the
 * best matching action and passes each following line to ParseString. ParseString applies line
 * commands that change G fields such as G.GText, G.Dialog and G.RoomNext, and tMain_SetText
 * renders G.GText as HTML. A room change takes two steps: PrepareGotoNextRoom shows the next-stage
 * button, and its click runs GotoNextRoom, which shows the new room and reloads synonyms.
 */
package com.milevan.shapkin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {

    Button bNextStage, bOsm;
    EditText eCommand;
    /**
     * Dialogue reply buttons; onCreate puts bDial19 at index 0 down to bDial10 at index 9, so the
     * first reply variant appears on bDial19.
     */
    Button[] bDial = new Button[10];
    TextView tTitle;
    ScrollView tMainScroll;
    LinearLayout tLayoutDown, tLayoutDialog;



    @Override
    public void onStart()
    {
        // Loaded on every start, before any click can reach bNextRoom_Click, which plays it on the
        // next-stage button.
        animAlpha=AnimationUtils.loadAnimation(this, R.anim.alpha);
        super.onStart();
        hideKeyboard();
    }

    public TextView tMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bNextStage = findViewById(R.id.bNextStage);
        bOsm = findViewById(R.id.bOsm);
        eCommand = findViewById(R.id.eCommand);
        tMain = findViewById(R.id.tMain);
        tTitle = findViewById(R.id.tTitle);
        tMainScroll = findViewById(R.id.scrollview1);
        tLayoutDown = findViewById(R.id.layoutdown);
        tLayoutDialog = findViewById(R.id.dialoglayout);
        bDial[0] = findViewById(R.id.bDial19);
        bDial[1] = findViewById(R.id.bDial18);
        bDial[2] = findViewById(R.id.bDial17);
        bDial[3] = findViewById(R.id.bDial16);
        bDial[4] = findViewById(R.id.bDial15);
        bDial[5] = findViewById(R.id.bDial14);
        bDial[6] = findViewById(R.id.bDial13);
        bDial[7] = findViewById(R.id.bDial12);
        bDial[8] = findViewById(R.id.bDial11);
        bDial[9] = findViewById(R.id.bDial10);

        eCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MakeAction();
                    // Returning true consumes Done so the keyboard stays open; with the hide
                    // option on it returns false, letting the default Done handling close the soft
                    // keyboard.
                    return !G.OptionHideKeyboard;
                }
                return false;
            }
        });
        // Shows whatever room G.RoomN holds when the activity is created.
        GameStart();

    }

    boolean FlashCamera=false;
    public void flashlight(boolean on)
    {
        // настраиваем фонарик
        CameraManager _mngr = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
           // Uses the first camera id; a CameraAccessException is ignored, so a failing torch does
           // not stop the game.
           _mngr.setTorchMode(_mngr.getCameraIdList()[0], on);
        } catch (CameraAccessException e) {
        }

        if (on)
        {
            //запускаем таймер на выключение фонарика
            CountDownTimer mCountDownTimer=new CountDownTimer(10000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    flashlight(false);
                }
            };
            //Запускаем
            mCountDownTimer.start();
        }
    }

    @Override
    public void onBackPressed ()
    {
        openQuitDialog();

    }

    private void openQuitDialog()
    {
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(
                MainActivity.this);
        quitDialog.setTitle("Выход: Вы уверены?");

        // Saved before the dialog appears, so both "Да" and "Нет" leave the game saved; "Да" then
        // closes every activity of the task with finishAffinity.
        G.SaveGame(this);

        //кнопка ДА
        quitDialog.setPositiveButton("Да", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });

        //кнопка НЕТ
        quitDialog.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return; //ничего не выбрали
            }
        });

        quitDialog.show();  //вывесли диалог
    }


    public void GameStart()
    {
        ShowRoom();
        ReadRoomSyn();
    }

    public void OsmButton(View view)
    {
        ShowRoom();
    }

    public void MakeActionButton(View view)
    {
        MakeAction();
    }

    public void ShowRoom()
    {
        int rooml;
        // Resource name is "room" plus the number, e.g. RoomN 3 gives room3; if none exists
        // getIdentifier returns 0 and openRawResource throws Resources.NotFoundException.
        rooml = getResources().getIdentifier("room"+G.RoomN, "raw", getPackageName());
        Scanner scan = new Scanner(getResources().openRawResource(rooml));
        String sStaus="", sCurrent2="";
        int LineNLast = -1;
        int i=0;
        int CurS=0;

        sCurrent2 = scan.nextLine(); //Заголовок комнаты

        tTitle.setText(sCurrent2);
        // Every matching marker overwrites LineNLast and CurS, so the last plain "ОП" line or "ОП
        // <condition>" line passing G.CheckUsl in the file wins.
        while (scan.hasNext())   ///Находим основное описание комнаты
        {
            i++;
            sCurrent2 = scan.nextLine();
            if ((sCurrent2.length()==2) && (sCurrent2.substring(0,2).equals("ОП"))) {    //Описание комнаты без условия
                LineNLast = i;  //ищем данные со следующей строки до пустого места
                CurS = 0;
                // The line after the marker is consumed here and, if it reads "+оп" in any letter
                // case, flags extra text; this consumed line still reaches the conditional check
                // below.
                if (scan.hasNext()) {
                    sCurrent2 = scan.nextLine();
                    i++;
                    if (sCurrent2.toLowerCase().equals("+оп")) {   //У комнаты доп. текст
                        CurS = 1;
                    }
                }
            }
            if ((sCurrent2.length()>=3) && (sCurrent2.substring(0,3).equals("ОП ")) && (G.CheckUsl(sCurrent2))) {   //Описание комнаты с условием
                LineNLast = i;
                CurS = 0;
                if (scan.hasNext()) {
                    sCurrent2 = scan.nextLine();
                    i++;
                    if (sCurrent2.toLowerCase().equals("+оп")) {   //У комнаты доп. текст
                        CurS = 1;
                    }
                }
            }
        }
        scan.close();

        if (LineNLast==-1) sStaus="Ошибка! Описание локации не найдено!<br>";
        if (LineNLast>=0) //Position +ОП
        {
            if (CurS==1) //Если описание комнаты имеет доп. текст
                {
                // A second pass finds the line exactly "ОП+" and appends the non-blank lines after
                // it up to the first blank, so this extra text comes before the main description.
                Scanner scanx = new Scanner(getResources().openRawResource(rooml));
                sCurrent2="+";
                //Поиск доп текста
                while ((sCurrent2.equals("ОП+")==false)) //поиск начала доп текста
                {
                    sCurrent2 = scanx.nextLine();
                }
                while ((sCurrent2.toLowerCase().equals("")==false))  //добавление текста к описанию
                {
                    sCurrent2 = scanx.nextLine();
                    if (!sCurrent2.toLowerCase().equals(""))
                        sStaus += sCurrent2+"<br>";
                }
                scanx.close();

                // Steps past the "+оп" line: a marker at index 4 with "+оп" at 5 gives LineNLast
                // 5, the loop below reads indices 0 to 5, and the description starts at index 6.
                LineNLast++;
            }

            //вывод окончательного описания локации
            scan = new Scanner(getResources().openRawResource(rooml));
            for (i = 0; i <= LineNLast; i++) {
                sCurrent2 = scan.nextLine();
            }
            sCurrent2 = "+";
            // Each line is appended with "<br>" up to and including the first blank line, which
            // leaves the trailing "<br><br>" trimmed below; end of file also stops the loop.
            while (!sCurrent2.equals(""))
            {
                if (scan.hasNext()) {
                    sCurrent2 = scan.nextLine();
                    sStaus = sStaus+sCurrent2+"<br>";
                }
                else
                {
                    //нет текста
                    sCurrent2 = "";
                }
            }
        }
        // This cuts exactly four characters: "a<br>b<br><br>" becomes "a<br>b<br>"; the error text
        // above is shown the same way. With four characters or fewer, G.GText keeps its old text.
        if (sStaus.length()>4) G.GText=sStaus.substring(0,sStaus.length()-4); //Удаляем последние <BR>
        // ImageGetter resolves any <img> tags in the description to drawables.
        tMain.setText(Html.fromHtml(G.GText,new ImageGetter(),null));
        tMainScroll.smoothScrollTo(0,0);
        scan.close();
        // Hides the dialogue panel and the next-stage button but leaves G.Dialog unchanged.
        tLayoutDialog.setVisibility(View.GONE);
        bNextStage.setVisibility(View.INVISIBLE);
        hideKeyboard();
    }

    public void MakeAction()
    {
        Scanner scan;
        int rooml;

        rooml = getResources().getIdentifier("room"+G.RoomN, "raw", getPackageName());
        String sStaus="",sCurrent2, Action="";
        int i=0;
        int ii=0;
        int jj=-1;
        int kk=0;
        int ActionSaved=-1;
        int ActionPosLine=-1;
        boolean cc=true;
        int MaxTab=0;

        // The field is cleared before the command is handled, so even an unknown command leaves it
        // empty.
        Action = eCommand.getText().toString();
        eCommand.setText("");
        // An empty command does nothing at all, including no save.
        if (!Action.equals("")) //введенная команда не пустая
        {
            // Built-in words are compared in lower case and checked before the room file, so they
            // win over room actions with the same text.
            if (((Action.toLowerCase().equals("осм"))) | ((Action.toLowerCase().equals("осмотреться"))))
            {
                ShowRoom();
                return;
            }
            if (((Action.toLowerCase().equals("рюкзак"))) | ((Action.toLowerCase().equals("инвентарь"))))
            {
                ShowInventory();
                return;
            }
            //опции
            if (((Action.toLowerCase().equals("опции"))) | ((Action.toLowerCase().equals("настройки"))))
            {
                ShowOptions();
                return;
            }
            //справка
            if ((Action.toLowerCase().equals("справка")))
            {
                ShowHelp();
                return;
            }
            // These commands take the number from index 5 ("goto ") or 4 ("пер "). Any other tail,
            // or a flag number of 5000 or more, goes on as an ordinary action.
            if (Action.matches("goto [0-9]{1,9}"))
            {
                PrepareGotoNextRoom(Integer.valueOf(Action.substring(5)));
                G.SaveGame(this);
                return;
            }

            // At most four digits cannot overflow Integer.valueOf, and the length check keeps the
            // index inside G.Per.
            if (Action.matches("пер [0-9]{1,4}") && Integer.valueOf(Action.substring(4)) < G.Per.length) //вывод текущего состояния переменной
            {
                kk=Integer.valueOf(Action.substring(4));
                if (G.Per[kk]) {G.GText = G.GText + "<br>истина</br>";}
                else G.GText = G.GText + "<br>ложь</br>";
                tMain_SetText();
                return;
            }

            scan = new Scanner(getResources().openRawResource(rooml));
            // ii stays -1 until an action matches; MaxTab holds the largest space count among
            // actions accepted so far.
            ii=-1;
            kk=0;
            MaxTab=0;
            while (scan.hasNext())   ///Находим действие
            {
                kk++;
                sCurrent2 = scan.nextLine();
                if (sCurrent2.length()>2)
                {
                    if ((sCurrent2.substring(0,1).equals("!")) && (G.CheckActText(Action,sCurrent2))) //Если строка-действие в списке
                    {
                        //проверка проходимости ЕСЛИ
                        cc=true;
                        jj=0;
                        // Counts every space in the action line; more spaces count as a more
                        // specific action, and ">=" lets a later line win a tie. Example: "!взять
                        // ключ" (one space) beats "!взять" (none) when both match.
                        for (i=0;i<sCurrent2.length();i++) //поиск табуляции
                        {
                            if (sCurrent2.substring(i, i+1).equals(" ")) jj++;
                        }
                        if (jj>=MaxTab) {  // поиск действия с макс. количеством табуляций

                            // kk counts lines read so far, so kk-1 is the 0-based index of the
                            // action line.
                            int ActionLine=kk-1;  //номер строки с действием
                            boolean UslOk=true;   //все условия Л выполнены
                            // Reads the "Л " condition lines after the action; any one failing
                            // G.CheckUsl rejects it. The first non-condition line ends the loop
                            // and is consumed here, so it is not itself tested as an action.
                            while (cc) {
                                sCurrent2 = scan.nextLine();
                                kk++;
                                if ((sCurrent2.length() > 2) && (sCurrent2.indexOf("Л ") == 0)) {
                                    if (G.CheckUsl(sCurrent2) == false) {cc = false; UslOk = false;}
                                    else cc = true;
                                } else cc = false;
                            }
                            if (UslOk) {ii = ActionLine; ActionSaved=ii; ActionPosLine=ii; MaxTab=jj;}//найдено действие с 0 или n табуляций и их выполняем

                        }
                    }
                }
            }
            scan.close();

            // No action matched: the command is echoed in teal and a random refusal phrase is
            // added.
            if (ii==-1) //Действие не найдено
            {
                sStaus="<font color='#008080'><b>>>"+Action+"</b></font>";
                G.GText=G.GText+"<br>"+sStaus;
                Action_NoProgress(Action);
                tMain_SetText();
            }
            else
            {
                scan = new Scanner(getResources().openRawResource(rooml));
                // Reading ActionPosLine+1 lines leaves the scanner on the first line after the
                // action; an action at index 7 takes 8 reads.
                for (i = 0; i <= ActionPosLine; i++) {
                    scan.nextLine();
                }
                cc = true;
                // The command is echoed in blue before the action's lines add their output.
                sStaus=G.GText + "<br><font color = \"blue\"><b>>> "+Action+"</b></font>";
                G.GText=sStaus;
                while (cc) {
                    sCurrent2 = scan.nextLine();
                    // Stops after a blank line or when this is the file's last line; the last line
                    // is still parsed. Condition lines reach ParseString too, which prints nothing
                    // for them.
                    if ((sCurrent2.equals("")) | (scan.hasNext() == false)) cc = false;
                    if (sCurrent2.equals("")==false) ParseString(sCurrent2);
                }
                scan.close();
                tMain_SetText();
                // The action's lines may have opened a dialogue through "#Д".
                if (G.Dialog.equals("")==false) ShowDialog();
            }

            // Saves only when an action was found (index above 0) and no dialogue is open, so
            // unknown commands and open dialogues skip the save.
            if ((G.Dialog.equals("")) && (ActionSaved>0)) G.SaveGame(this);
        }
    }


    public void tMain_SetText()
    {
        // Line count before the new text, kept final so the posted runnable can compare against
        // it.
        final int previousLineCount=tMain.getLineCount();

        tMain.setText(Html.fromHtml(G.GText,new ImageGetter(),null));

        //прокрутка к началу нового текста
        tMainScroll.post(
        new Runnable() {
            public void run() {
                int lcNow = tMain.getLineCount();
                if (previousLineCount>0&lcNow>previousLineCount) {
                    int LineTop=tMain.getLayout().getLineTop(previousLineCount);
                    tMainScroll.smoothScrollTo(0,LineTop);
                }
            }
        });
    }

    //парсер команд
    private void ParseString(String sCurrent2)
    {
        boolean Print=true;
        if (sCurrent2.equals("")==false)
        {
            Print=true;
        }
        else Print=false;
        // The prefix checks are not exclusive; each runs in turn, and any match clears Print.
        if (sCurrent2.indexOf("Д ")==0) {G.ChangePerem(sCurrent2); Print=false;}
        // The text after "#К" must be digits only or Integer.valueOf throws NumberFormatException;
        // this only prepares the move, which waits for the next-stage button.
        if (sCurrent2.indexOf("#К")==0) {PrepareGotoNextRoom(Integer.valueOf(sCurrent2.substring(2)));Print=false;}
        if (sCurrent2.indexOf("#Д")==0)
            {
                // The dialogue name starts at index 3, skipping "#Д" and one separator character.
                G.Dialog=sCurrent2.substring(3);
            Print=false;
            }
        if (sCurrent2.indexOf("#ФОНАРИК")==0)
        {
            flashlight(true);
            Print=false;
        }

        if (sCurrent2.indexOf("Л ")==0) Print=false; //не выводим

        if (sCurrent2.indexOf("#ФДИАЛ")==0) //конец диалога принудительно
        {
            G.Dialog="";
            DialogEnd();
            Print=false;
        }
        // A "+" or "++" line during a dialogue is replaced by the chosen reply's button text and
        // printed; the replaced text then still passes through the inventory checks below.
        if ((G.Dialog!="") && ((sCurrent2.equals("+")) | (sCurrent2.equals("++")))) {
            sCurrent2=G.DialogCurrentAct;
            Print=true;
        }
        if (sCurrent2.indexOf("ИНВ+")==0)
        {
            // The item name starts at index 5, skipping "ИНВ+" and one separator; the message
            // appears only when G.InvAdd returns true.
            if (G.InvAdd(sCurrent2.substring(5,sCurrent2.length())))
            {
                G.GText=G.GText+"<br><i>Ты взял: "+sCurrent2.substring(5,sCurrent2.length())+"</i>";
            }
            Print=false;
        }
        if (sCurrent2.indexOf("ИНВ-")==0)
        {
            if (G.InvDel(sCurrent2.substring(5,sCurrent2.length())))
            {
                G.GText=G.GText+"<br><i>Ты потерял: "+sCurrent2.substring(5,sCurrent2.length())+"</i>";
            }
            Print=false;
        }
        if (Print)
        {
            // No leading "<br>" when the text is empty, so the output never starts with a blank
            // line.
            if (!G.GText.equals("")) {G.GText=G.GText+"<br>" + sCurrent2;}else G.GText=sCurrent2;

        }
    }

    public void ShowInventory()
    {
        // Cleared first, so the inventory replaces the room text instead of adding to it.
        G.GText="";
        if (G.InvListCount==0)
        {
            G.GText=G.GText+"<br>Твой рюкзак пуст";
        }
        if (G.InvListCount>0)
        {
            G.GText=G.GText+"<br>Твой рюкзак:";
            for (int i=0;i<G.InvListCount;i++)
            {
                G.GText=G.GText+"<br>* "+G.InvList[i];
            }
        }

        tMain_SetText();
    }

    public void but_InvClick(View view)
    {
        ShowInventory();
    }

    private class ImageGetter implements Html.ImageGetter {
        public Drawable getDrawable(String source) {
            int id;
            // Looks in the app's drawables first, then in the platform's; null is returned when
            // neither holds the name.
            id = getResources().getIdentifier(source, "drawable", getPackageName());
            if (id == 0) {
                id = getResources().getIdentifier(source, "drawable", "android");
            }
            if (id == 0) return null;
            else {
                Drawable d = getResources().getDrawable(id);
                // Left edge 5 pixels in and right edge at the intrinsic width, so the drawn width
                // is five pixels less than the image's own.
                d.setBounds(5,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }
        
    }

    public void ShowDialog()
    {
        int rooml; //комната
        String sTemp="";  //текущая строка
        String sTemp2="";
        boolean cc=true;
        int tempjj=0;
        int i;
        rooml = getResources().getIdentifier("room"+G.RoomN, "raw", getPackageName());
        Scanner scan = new Scanner(getResources().openRawResource(rooml));
        cc=false;
        // The variant list is rebuilt from scratch each time the menu is shown.
        G.DialogVarCount=0;
        sTemp="";
        i=0;
        while (scan.hasNext())   //ищем диалог и рисуем все варианты
        {
            i++;
            sTemp=scan.nextLine();
            // Header "диал <name>" is compared in lower case; the line after it is read at once,
            // so the first reply block starts right after the header.
            if (sTemp.toLowerCase().equals("диал "+G.Dialog.toLowerCase()))
            {
                cc=true;
                i++;
                sTemp=scan.nextLine();
            }
            if (cc) //найден диалог, рисуем на кнопках
            {
                // "Л " lines after a block's reply text are its conditions; one failing sets
                // tempjj to -1 and drops the whole block.
                if ((tempjj>0)&&(sTemp.indexOf("Л ")==0))
                {
                    if (G.CheckUsl(sTemp)==false)   //Добавлять ли респлику в список?
                    {
                        tempjj=-1;
                    }
                }
                // The first non-blank line of a block is the reply text; tempjj saves i, the count
                // of lines read so far, which DialogAction later uses to find it.
                if ((tempjj==0)&(sTemp.equals("")==false))
                {
                    tempjj=i;
                    sTemp2=sTemp;
                }
                // A block ends at a blank line or "КДИАЛ" and is recorded only if tempjj is still
                // positive.
                if ((tempjj>0)&((sTemp.equals("КДИАЛ")|(sTemp.equals("")))))
                {
                    G.DialogVar[G.DialogVarCount]=tempjj;
                    G.DialogVarT[G.DialogVarCount]=sTemp2;
                    G.DialogVarCount++;
                }
                if (sTemp.equals("")) tempjj=0;
            }
            // "КДИАЛ" ends collection for this dialogue.
            if (sTemp.equals("КДИАЛ")) cc=false;
        }
        scan.close();

        for (i=0;i<G.DialogVarCount;i++)
        {
            bDial[i].setText(G.DialogVarT[i]);
            bDial[i].setVisibility(View.VISIBLE);
        }
        // Slots from DialogVarCount up to index 9 are hidden, so only recorded variants show.
        for (i=G.DialogVarCount;i<10;i++)
        {
            bDial[i].setVisibility(View.GONE);
        }

        hideKeyboard();
        tLayoutDown.setVisibility(View.GONE);
        bNextStage.setVisibility(View.GONE);
        tLayoutDialog.setVisibility(View.VISIBLE);
        eCommand.setVisibility(View.GONE);

        // With no reply variants left, the dialogue closes and the command field returns.
        if (G.DialogVarCount==0) {DialogEnd();}
    }

    public void DialogAction(int djump)  //djump- номер выбранного варианта реплики
    {
        //назначить G.GText="" и выполнять команды
        Scanner scan;
        String sTemp="";
        int rooml; //комната
        rooml = getResources().getIdentifier("room"+G.RoomN, "raw", getPackageName());
        // Cleared so only this reply's output is shown.
        G.GText="";
        scan = new Scanner(getResources().openRawResource(rooml));
        // Reading G.DialogVar[djump] lines leaves sTemp on the reply text itself, which is not
        // parsed; e.g. a reply counted as 21 takes 21 reads, then the lines after it are parsed
        // until a blank.
        for (int i = 0; i < G.DialogVar[djump]; i++)
        {
            sTemp=scan.nextLine();
        }
        while (sTemp.equals("")==false)
        {
            sTemp=scan.nextLine();
            // "КДИАЛ" becomes blank, ending the loop; the blank passed to ParseString prints
            // nothing.
            if (sTemp.equals("КДИАЛ")) sTemp="";
            ParseString(sTemp);
        }
        scan.close();

        if (!G.GText.equals("")) tMain_SetText();
        // If the reply's commands left G.Dialog set, the menu is rebuilt; "#ФДИАЛ" clears it and
        // ends the dialogue.
        if (!G.Dialog.equals("")) ShowDialog();
    }

    public void DialogEnd()
    {
        G.Dialog="";
        tLayoutDown.setVisibility(View.VISIBLE);
        bNextStage.setVisibility(View.GONE);
        tLayoutDialog.setVisibility(View.GONE);
        eCommand.setVisibility(View.VISIBLE);
    }

    public void bDial_Click(View view)
    {
        Button b = (Button) view;
        for (int i=0;i<10;i++)
        {
          // Buttons are matched by view id to find the variant index.
          if (b.getId()==bDial[i].getId()) {

                // Set before DialogAction so "+" lines in the reply can print the chosen text.
                G.DialogCurrentAct=(String)bDial[i].getText();
              DialogAction(i);
              return;
          }
        }
    }

    public void GotoNextRoom()
    {
        // Takes the room stored by PrepareGotoNextRoom; ReadRoomSyn runs after ShowRoom so the
        // synonym list matches the new room.
        G.RoomN=G.RoomNext;
        tLayoutDown.setVisibility(View.VISIBLE);
        bNextStage.setVisibility(View.GONE);
        ShowRoom();
        ReadRoomSyn();
    }

    public void PrepareGotoNextRoom(int roomnextnumber)
    {
        // Only records the target and swaps the command area for the next-stage button; the room
        // changes on its click.
        G.RoomNext=roomnextnumber;
        tLayoutDown.setVisibility(View.GONE);
        bNextStage.setVisibility(View.VISIBLE);
        hideKeyboard();
    }
    Animation animAlpha;
    public void bNextRoom_Click(View view)
    {
        view.startAnimation(animAlpha);
        Handler handler = new Handler();
        // The move runs 300 ms after the click, while the fade animation plays on the button.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GotoNextRoom();
            }
        }, 300);

    }
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if(view != null) {
            // Hides the keyboard only when some view has focus; the input mode below is set either
            // way.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void ReadRoomSyn()
    {
        //считать весь список синонимов из room0 и из тек. комнаты
        Scanner scan;
        int rooml=0; //комната
        String Synom;
        // Reset so the synonym list is rebuilt for each room.
        G.WSynonCount=0;

        for (int jj=0; jj<2;jj++) {

            // Pass 0 reads room0, pass 1 the current room, so room0 synonyms come first.
            if (jj==0) rooml = R.raw.room0;
            if (jj==1) rooml = getResources().getIdentifier("room" + G.RoomN, "raw", getPackageName());

            scan = new Scanner(getResources().openRawResource(rooml));
            while (scan.hasNext()) {
                Synom = scan.nextLine();
                if (Synom.length() > 2) {
                    if (Synom.substring(0, 1).equals("=")) {
                        // Stored in lower case with "=" appended, e.g. "=Ключ=ключик" becomes
                        // "=ключ=ключик=".
                        G.WSynon[G.WSynonCount] = Synom.toLowerCase()+"=";
                        G.WSynonCount++;
                    }
                }
            }
            scan.close();
        }

    }



    public void Action_NoProgress(String Action1)
    {
        Random random = new Random();
        // nextInt(7) returns 0 to 6; values 0 to 5 each append one phrase.
        int i = random.nextInt(7);
        if (i == 0) {G.GText=G.GText+"<br>Это не поможет...";}
        if (i == 1) {G.GText=G.GText + "<br>В этом нет смысла...";}
        if (i == 2) {G.GText=G.GText + "<br>Надо придумать что-то другое...";}
        if (i == 3) {G.GText=G.GText + "<br>Не получится...";}
        if (i == 4) {G.GText=G.GText + "<br>Попробуй что-то иное...";}
        if (i == 5) {G.GText=G.GText + "<br>Не понятно...";}
    }

    public void ShowHelp()
    {
        Scanner scan;
        // The rules resource replaces the current text, each line followed by "<br>".
        scan = new Scanner(getResources().openRawResource(R.raw.rules));
        G.GText="";
        tMain_SetText();
        while (scan.hasNext()) {
            String b = scan.nextLine();
            G.GText=G.GText+b+"<br>";
        }
        scan.close();
        tMain_SetText();
    }

    public void butClick_Options(View view)
    {
        ShowOptions();
    }

    public void ShowOptions()
    {
        AlertDialog.Builder optionsDialog = new AlertDialog.Builder(MainActivity.this);
        optionsDialog.setTitle("Опции");
        // One checkbox preset from the current value; each toggle is written to
        // G.OptionHideKeyboard at once, and "Закрыть" with a null listener only closes the dialog.
        optionsDialog.setMultiChoiceItems(new String[]{"Скрывать клавиатуру после команды"}, new boolean[]{G.OptionHideKeyboard},
                new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                G.OptionHideKeyboard = isChecked;
            }
        });
        optionsDialog.setPositiveButton("Закрыть", null);
        optionsDialog.show();
    }

    public void butClick_Help(View view)
    {
        ShowHelp();
    }

}
