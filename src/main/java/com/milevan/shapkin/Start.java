/*
 * Serves as the game's start menu: it checks online for a newer game version, and its buttons
 * exit, open the project site, continue a saved game or start a new one. onCreate loads one fade
 * animation and starts the version check on a worker thread, which hands the downloaded lines to
 * the UI thread for parsing and the update dialog. Each button plays the fade, then runs its
 * action 300 ms later on the main thread. Continuing and starting both depend on save.dat in the
 * app's internal files directory, and both replace this menu with MainActivity.
 */
package com.milevan.shapkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Start extends AppCompatActivity {
    /**
     * Loaded once in onCreate and shared by all four button handlers, so they assume onCreate has
     * already run.
     */
    Animation animAlpha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        animAlpha =AnimationUtils.loadAnimation(this, R.anim.alpha);
        // The check runs without blocking onCreate; the menu stays usable while the request is in
        // flight.
        CheckVer("AShapkin", 20260719);
    }

    /**
     * Downloads a text page and looks for a line that begins with GameObz followed by a colon. The
     * text after the colon, minus its final character, is read as an integer and compared to
     * ActualGameVer. For example, "AShapkin:5;" with ActualGameVer 4 yields "5", and 5 > 4 opens
     * the update dialog.
     */
    public void CheckVer(final String GameObz, final Integer ActualGameVer) {
        Thread thread = new Thread(new Runnable() {//создаем поток
            public void run() {
                // Filled only on the worker thread and read only in the UI runnable, which is
                // posted after the reading loop has ended.
                final ArrayList<String> strPer = new ArrayList<String>();
                URL urlPer;
                HttpURLConnection h = null;
                try {
                    urlPer = new URL("https://www.studio.example/gamever.html");
                    h = (HttpURLConnection) urlPer.openConnection();
                    h.setConnectTimeout(10000);//время ожидания ответа сервера
                    BufferedReader r = new BufferedReader(new InputStreamReader(h.getInputStream()));
                    String l;
                    while ((l = r.readLine()) != null) {
                            strPer.add(l);
                    }
                    r.close();
                }
                catch (Exception er) {er.printStackTrace();}
                finally {if (h != null) h.disconnect();}
                Start.this.runOnUiThread(new Runnable() {//Запускаем поток в ui потоке чтоб меняь свойства ui объектов
                    public void run() {
                        // A menu already closed (a new or continued game) or destroyed shows no dialog.
                        if (Start.this.isFinishing() || Start.this.isDestroyed()) return;
                        for (int i = 0; i < strPer.size(); i++) {
                            if (strPer.get(i).indexOf(GameObz+":") == 0) {
                                // The start index reduces to GameObz.length() + 1, because indexOf
                                // returned 0 to pass the check above.
                                if (Integer.valueOf(strPer.get(i).substring(strPer.get(i).indexOf(GameObz+":") + GameObz.length() + 1, strPer.get(i).length() - 1)) > ActualGameVer) {
                                    openObnovDialog();
                                }
                            }
                        }
                    }
                });
            }
        });
        thread.start();//запускаем поток
    }

    /**
     * Shown from the UI thread; "Нет" only dismisses it.
     */
    public void openObnovDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Обновление версии");
        builder.setMessage("Вышла новая версия игры. Хотите ли перейти на сайт проекта для обновления?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartMilevanSite();
                // Closes this activity and the rest of its task, so the game quits while the
                // browser shows the site.
                finishAffinity();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Replaces the default back action, which would close the menu at once, with a confirmation.
     */
    @Override
    public void onBackPressed() { openQuitDialog(); }

    private void openQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выход: Вы уверены?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Exit();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void Exit() {
        finishAffinity();
    }

    public void but_Exit(View V){
        V.startAnimation(animAlpha);
        // The 300 ms delay lets the alpha animation play before the action switches screens or
        // closes the app.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Exit();
            }
        },300);
    }

    public void but_Site(View V) {
        V.startAnimation(animAlpha);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                StartMilevanSite();
            }
        },300);
    }

    public void but_ContinueGame(View V) {
        V.startAnimation(animAlpha);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LoadGame();
            }
        },300);
    }

    public void but_NewGame(View V) {
        V.startAnimation(animAlpha);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                NewGame();
            }
        },300);
    }

    public void LoadGame() {
        // The same path is checked in NewGame, so both buttons agree on whether a save exists.
        File file1 = new File(this.getFilesDir() + "/save.dat");
        if (file1.exists()) {//проверка наличия файла сохранения
            G.LoadGame(this);
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
            // Finishing the menu means pressing back from MainActivity does not return here.
            finish();
        } else
            Toast.makeText(this, "Отсутствует файл сохранения игры", Toast.LENGTH_LONG).show();
    }

    public void NewGame() {
        File file1 = new File(this.getFilesDir() + "/save.dat");
        // A confirmation is needed only when a save exists, since with no file there is no
        // progress to lose.
        if (file1.exists()) {//проверка наличия файла сохранения
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Начать новую игру? Прогресс прошлой игры будет потерян!");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StartNewGame();
                }
            });
            builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else StartNewGame();
    }

    /**
     * Resets only in-memory state and leaves save.dat in place; the loop assumes G.Per holds at
     * least 5000 entries.
     */
    public void StartNewGame() {//установка в начальное состояние
        G.RoomN=1;
        for (int iPer=0;iPer<5000;iPer++) G.Per[iPer]=false;
        Intent intent1 = new Intent(this, MainActivity.class);
        startActivity(intent1);
        finish();
    }

    public void StartMilevanSite () {
        // An implicit ACTION_VIEW intent; the system picks an app that can open the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example")));
    }
}
