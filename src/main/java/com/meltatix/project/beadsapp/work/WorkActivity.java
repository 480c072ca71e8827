/*
 * Runs one bead work session. It loads the saved work, its scheme and its color cells from SQLite,
 * then builds a run sequence and a grid pattern (plus a spiral pattern for spiral templates)
 * through a chain of ProcessSchemeTask runs, and shows them on OpenGL surfaces. The current
 * position moves with the manual back and forward buttons or with automatic playback. In playback,
 * a background loop speaks the next bead's color name and count through chained MediaPlayer clips,
 * waits in proportion to the count and the speed setting, then steps forward. Each step highlights
 * grid cells, stores position and rounded percent in the work row and refreshes the time
 * estimates.
 */
package com.meltatix.project.beadsapp.work;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.meltatix.project.beadsapp.BeadsActivity;
import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.pattern.FlippedGridTask;
import com.meltatix.project.beadsapp.pattern.GridPatternBuilder;
import com.meltatix.project.beadsapp.pattern.RunLengthGridTask;
import com.meltatix.project.beadsapp.pattern.SpiralPatternBuilder;
import com.meltatix.project.beadsapp.pattern.ColorRunPatternBuilder;
import com.meltatix.project.beadsapp.pattern.PatternBuilder;
import com.meltatix.project.beadsapp.engine.view.GlSurfaceView;
import com.meltatix.project.beadsapp.engine.tasks.ProcessSchemeTask;
import com.meltatix.project.beadsapp.engine.support.GlSupportChecker;
import com.meltatix.project.beadsapp.color.DialogCallback;
import com.meltatix.project.beadsapp.colors.ColorEntry;
import com.meltatix.project.beadsapp.colors.ColorPalette;
import com.meltatix.project.beadsapp.colors.NumberSpeech;
import com.meltatix.project.beadsapp.colors.RawResPair;
import com.meltatix.project.beadsapp.database.BeadsDatabaseHelper;
import com.meltatix.project.beadsapp.database.constants.TemplateTypes;
import com.meltatix.project.beadsapp.database.dao.Schemes;
import com.meltatix.project.beadsapp.database.dao.SchemeDataDao;
import com.meltatix.project.beadsapp.database.dao.TemplateDao;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.dao.WorkDao;
import com.meltatix.project.beadsapp.database.entities.CellEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeEntity;
import com.meltatix.project.beadsapp.database.entities.TemplateEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;
import com.meltatix.project.beadsapp.model.BeadColor;
import com.meltatix.project.beadsapp.render.GridRenderer;
import com.meltatix.project.beadsapp.render.ScrollRenderer;
import com.meltatix.project.beadsapp.templates.dialogs.SchemeInfoDialog;
import com.meltatix.project.beadsapp.work.dialog.DeleteWorkDialog;
import com.meltatix.project.beadsapp.work.dialog.ResetProgressDialog;
import com.meltatix.project.beadsapp.work.dialog.SwapDirectionDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the loaded work, its pattern builders and renderers, and the playback state. Most fields
 * stay null until loadData, bindViews and the init methods have run in turn.
 */
public class WorkActivity extends BeadsActivity
{
    /**
     * Created in initScroll, so it stays null when OpenGL is unsupported; the lifecycle methods
     * check for that.
     */
    private GlSurfaceView scrollSurface;

    /**
     * Rows of the scheme, passed to every builder and to the palette fallback in loadCells. Its
     * size times the task count sets the progress dialog maximum.
     */
    private ArrayList<SchemeDataEntity> schemeData;

    /**
     * Primary sequence: its entries give the row of each scroll position, so positions, percent
     * and time estimates are all read from it, whichever surface is drawn.
     */
    private PatternBuilder builder;

    private PatternBuilder gridBuilder;

    /**
     * Stays null for grid templates; that null is what skips the spiral task and the spiral
     * renderer updates.
     */
    private PatternBuilder spiralBuilder;

    private TemplateEntity template;

    /**
     * Null until initSpiral runs, so every cell update checks it first.
     */
    private GridRenderer spiralRenderer;

    private GridRenderer gridRenderer;

    private ScrollRenderer scrollRenderer;

    /**
     * Key from the launching intent, "-1" when no extras were given.
     */
    private String workKey;

    private WorkEntity work;

    private GlSurfaceView gridSurface;

    private GlSurfaceView spiralSurface;

    private CardView autoControlCard;

    private CardView manualControlCard;

    private ImageButton startButton;

    private ImageButton startSelectedButton;

    private ImageButton pauseButton;

    private ImageButton pauseSelectedButton;

    private ImageButton forwardButton;

    private ImageButton backButton;

    private TextView speedText;

    private MediaPlayer mediaPlayer;

    /**
     * Set by onStartClick and cleared by onPauseClick; read by the playback thread and by the
     * audio and timer callbacks, hence volatile.
     */
    private volatile boolean playing = false;

    /**
     * True while a color name and its count are being spoken or waited out. playLoop idles while
     * it is set, and onClickForward clears it to let the next bead start.
     */
    private volatile boolean speaking = false;

    /**
     * Thread running playLoop; interrupted and dropped when the paused controls are shown.
     */
    private Thread playbackThread;

    /**
     * Only used for the timed 250 ms wait in playLoop; the loop relies on that timeout to check
     * speaking again.
     */
    private final Object speakLock = new Object();

    /**
     * Maps a color id to its cell. It is filled by loadCells, and a later cell replaces an earlier
     * one that shares its id.
     */
    private HashMap<Integer, CellEntity> cellMap;

    /**
     * Visible only while unlocked; onClickLock hides it again before any step or playback.
     */
    public ImageButton lockOpenButton;

    private ImageButton lockClosedButton;

    private TextView percentText;

    private LinearLayout fullProgressLayout;

    private LinearLayout spiralProgressLayout;

    private LinearLayout progressLayout;

    private TextView leftTimeText;

    private TextView fullTimeText;

    /**
     * Picks the Russian clip when the device language is "ru" in any letter case, and the English
     * clip otherwise.
     */
    private int pickRes(RawResPair pair)
    {
        String language = getResources().getConfiguration()
                .locale.getLanguage();
        return "ru".equalsIgnoreCase(language)
                ? pair.getRuRes()
                : pair.getEnRes();
    }

    /**
     * On confirm, leaves the screen with onBackPressed; cancel does nothing.
     */
    private final DialogCallback deleteCallback = new DialogCallback() {
        @Override
        public void onConfirm() {
            onBackPressed();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Formats seconds as hours, then two-digit minutes and seconds; hours are not padded. Example:
     * 3725 gives 1 hour, remainder 125, so 2 minutes and 5 seconds, "1:02:05".
     */
    private String formatTime(long totalSeconds) {
        int total = (int) totalSeconds;
        int hours = total / 3600;
        int remHours = total % 3600;
        int mins = remHours / 60;
        int secs = remHours % 60;
        String hoursStr = Integer.toString(hours);
        String minStr = twoDigits(mins);
        String secStr = twoDigits(secs);
        return hoursStr + ":" + minStr + ":" + secStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes "07" and 42 stays "42".
     */
    private String twoDigits(int value) {
        if (value > 9)
        {
            return Integer.toString(value);
        }
        else
        {
            return "0" + Integer.toString(value);
        }
    }

    /**
     * Pauses playback and scrolls back to position 0. It then highlights from position 0 up to the
     * row of entry 1 on each grid and stores position 0, which saveProgress turns into the
     * matching percent.
     */
    private final DialogCallback resetCallback = new DialogCallback() {
        @Override
        public void onConfirm() {
            onPauseClick(null);
            scrollRenderer.scrollTo(0, scrollSurface);
            gridRenderer.selectCell(0, builder.getEntry(1).getRow(), gridSurface);
            if(spiralRenderer != null)
            {
                spiralRenderer.selectCell(0, builder.getEntry(1).getRow(), spiralSurface);
            }
            saveProgress(0);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Flips the direction, zeroes position and progress, and writes the work. It then restarts
     * this activity with the same key and finishes the current one, so every builder and surface
     * is rebuilt for the new direction.
     */
    private final DialogCallback swapCallback = new DialogCallback() {
        @Override
        public void onConfirm() {
            work.setReversed(!work.isReversed());
            work.setPosition(0);
            work.setProgress(0);

            BeadsDatabaseHelper dbh = new BeadsDatabaseHelper(WorkActivity.this);
            SQLiteDatabase db = dbh.getWritableDatabase();
            WorkDao.updateWork(db, work);
            dbh.close();

            Intent next = new Intent(WorkActivity.this, WorkActivity.class);
            Bundle b = new Bundle();
            b.putString("key", work.getKey());
            next.putExtras(b);
            startActivity(next);
            finish();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Prefers the color entries stored for this work; without them it derives cells from the
     * palette and the scheme data. The resulting map is what playLoop uses to turn a bead's color
     * id into a spoken color name.
     */
    @SuppressLint("UseSparseArrays")
    private void loadCells(SQLiteDatabase db)
    {
        ArrayList<CellEntity> colors;
        if(WorkColorEntryDao.hasWorkColorEntries(db, work.getKey()))
        {
            colors = WorkColorEntryDao.listWorkColorEntries(db, work.getKey());
        }
        else
        {
            colors = new ColorPalette().loadSchemeEntries(db, work, schemeData);
        }
        cellMap = new HashMap<>();

        for(CellEntity cell : colors)
        {
            cellMap.put(cell.getColorId(), cell);
        }
    }
    /**
     * Shows the paused button set: plain start and highlighted pause. Interrupting the thread
     * breaks playLoop out of its wait. When playLoop itself called onPauseClick at its end, the
     * interrupt reaches a thread that is already finishing.
     */
    private void showPausedControls(View v)
    {
        onClickLock(v);
        startButton.setVisibility(View.VISIBLE);
        startSelectedButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        pauseSelectedButton.setVisibility(View.VISIBLE);
        if(playbackThread != null)
        {
            playbackThread.interrupt();
            playbackThread = null;
        }
    }

    /**
     * Runs after the color name clip finishes. It releases that clip and, if still playing, speaks
     * the bead's column count according to its digit count. One digit goes straight to the ones
     * clip, and 2 to 5 digits start the tens, hundreds, thousands or ten-thousands chain. Any
     * other length skips speech and goes to advance. Any error releases the player, clears
     * speaking and pauses.
     */
    private void announce(BeadColor beadColor)
    {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Pausing during the name clip stops the chain here; onStartClick clears speaking on the
        // next start.
        if (!playing) {return;}
        try {
            String digits = Integer.toString(beadColor.getColumn());
            switch (digits.length()) {
                case 1:
                    speakNumber(beadColor, digits, true);
                    break;
                case 2:
                    speakTens(beadColor, digits);
                    break;
                case 3:
                    speakHundreds(beadColor, digits);
                    break;
                case 4:
                    speakThousands(beadColor, digits);
                    break;
                case 5:
                    speakTenThousands(beadColor, digits);
                    break;
                default:
                    advance(beadColor);
            }
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            speaking = false;
            onPauseClick(null);
        }
    }

    private void onTensDone(BeadColor beadColor, MediaPlayer mp) {
        advance(beadColor);
    }

    /**
     * Called once the leading "1" has been spoken: says the singular thousand word, then the last
     * three digits.
     */
    private void speakSingularThousand(BeadColor beadColor, String digits, MediaPlayer mp) {
        speakThousandWord(beadColor, digits.substring(1), true);
    }

    /**
     * Called after a leading digit from 2 to 9: says the plural thousand word, then the last three
     * digits.
     */
    private void speakPluralThousand(BeadColor beadColor, String digits, MediaPlayer mp) {
        speakThousandWord(beadColor, digits.substring(1), false);
    }

    /**
     * Starts the clip with the color name for the current language. Its completion calls
     * announceAfterName, which chains into the count. A failure while creating or starting the
     * clip releases the player, clears speaking and pauses.
     */
    private void playColorName(BeadColor beadColor, ColorEntry colorEntry)
    {
        int res;
        String language = getResources().getConfiguration().locale.getLanguage();
        if("ru".equalsIgnoreCase(language))
        {
            res = colorEntry.getRuRawRes();
        }
        else
        {
            res = colorEntry.getEnRawRes();
        }
        try
        {
            mediaPlayer = MediaPlayer.create(this, res);
            mediaPlayer.setOnCompletionListener(mp -> announceAfterName(beadColor, mp));
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            speaking = false;
            onPauseClick(null);
        }
    }

    private void onTeensDone(BeadColor beadColor, MediaPlayer mp) {
        advance(beadColor);
    }

    /**
     * Speaks a two-digit string. A leading 0 falls through to the last digit alone, where 0 is
     * silent. Teens 10 to 19 have their own clip keyed by the full string. Otherwise the tens clip
     * is keyed by the first digit plus "0": "34" plays "30" and then speakNumberAfter speaks "4",
     * while "30" goes straight to advance.
     */
    private void speakTens(BeadColor beadColor, String digits) {
        if (digits.startsWith("0")) {
            speakNumber(beadColor, digits.substring(1), false);
        } else if (digits.startsWith("1")) {
            mediaPlayer = MediaPlayer.create(this,
                    pickRes(NumberSpeech.getInstance().getTensRes().get(digits)));
            mediaPlayer.setOnCompletionListener(mp -> onTeensDone(beadColor, mp));
            mediaPlayer.start();
        } else {
            mediaPlayer =
                    MediaPlayer.create(this,
                            pickRes(NumberSpeech
                                    .getInstance()
                                    .getTensRes()
                                    .get(digits.substring(0, 1) + "0")));
            if (!digits.endsWith("0")) {
                mediaPlayer.setOnCompletionListener(
                        mp -> speakNumberAfter(beadColor, digits, mp));
            } else {
                mediaPlayer.setOnCompletionListener(
                        mp -> onTensDone(beadColor, mp));
            }
            mediaPlayer.start();
        }
    }

    /**
     * Plays the singular or plural thousand clip, then speaks the remaining three digits through
     * speakHundreds; s must hold exactly those three digits.
     */
    private void speakThousandWord(BeadColor beadColor, String s, boolean single) {
        mediaPlayer = MediaPlayer.create(this,
                pickRes(single
                        ? NumberSpeech.getInstance().getThousandRes()
                        : NumberSpeech.getInstance().getThousandsRes()));
        mediaPlayer.setOnCompletionListener(mp -> speakHundredsAfter(beadColor, s, mp));
        mediaPlayer.start();
    }

    /**
     * Last step of a chain that ends on a ones clip.
     */
    private void onSpeechDone(BeadColor beadColor, MediaPlayer mp) {
        advance(beadColor);
    }

    private void speakHundredsAfter(BeadColor beadColor, String s, MediaPlayer mp) {
        speakHundreds(beadColor, s);
    }

    /**
     * Drops the hundreds digit already spoken, so "345" continues with "45".
     */
    private void speakTensAfter(BeadColor beadColor, String s, MediaPlayer mp) {
        speakTens(beadColor, s.substring(1));
    }

    /**
     * Speaks three digits. A leading 0 skips to the tens. Otherwise the hundreds clip is keyed by
     * the first digit plus "00": "345" plays "300", then the tens chain for "45". "300" continues
     * with "00", then a silent "0", then advance.
     */
    private void speakHundreds(BeadColor beadColor, String s) {
        if (s.startsWith("0")) {
            speakTens(beadColor, s.substring(1));
        } else {
            mediaPlayer =
                    MediaPlayer.create(this,
                            pickRes(NumberSpeech
                                    .getInstance()
                                    .getHundredsRes()
                                    .get(s.substring(0, 1) + "00")));
            mediaPlayer.setOnCompletionListener(
                    mp -> speakTensAfter(beadColor, s, mp));
            mediaPlayer.start();
        }
    }

    /**
     * wholeNumber is true only for a one-digit count, so a lone 0 is spoken. As the tail of a
     * longer number, a 0 digit is skipped and advance runs at once.
     */
    private void speakNumber(BeadColor beadColor, String digits, boolean wholeNumber) {
        if (wholeNumber || !digits.equals("0")) {
            mediaPlayer = MediaPlayer.create(this,
                    pickRes(NumberSpeech
                            .getInstance()
                            .getOnesRes()
                            .get(digits)));
            mediaPlayer.setOnCompletionListener(mp -> onSpeechDone(beadColor, mp));
            mediaPlayer.start();
        } else {
            advance(beadColor);
        }
    }


    /**
     * From a five-digit count such as "30234", skips both leading digits and says the plural
     * thousand word before "234".
     */
    private void speakPluralThousandAfterTens(BeadColor beadColor, String s, MediaPlayer mp) {
        speakThousandWord(beadColor, s.substring(2), false);
    }

    /**
     * After a teen such as "15" in "15234", says the plural thousand word, then "234".
     */
    private void speakPluralThousandAfterTeens(BeadColor beadColor, String s, MediaPlayer mp) {
        speakThousandWord(beadColor, s.substring(2), false);
    }

    /**
     * Hands the four digits after the ten-thousands digit to speakThousands, so "32345" continues
     * with "2345".
     */
    private void speakThousandsAfter(BeadColor beadColor, String s, MediaPlayer mp) {
        speakThousands(beadColor, s.substring(1));
    }

    /**
     * Speaks four digits: the ones clip for the first digit, then the singular thousand word after
     * 1 or the plural after 2 to 9, then the last three digits. A leading 0 says only the plural
     * word and the rest. Example: "2345" plays "2", the plural thousand word, then "345".
     */
    private void speakThousands(BeadColor beadColor, String s) {
        if (s.startsWith("0")) {
            speakThousandWord(beadColor, s.substring(1), false);
        } else {
            mediaPlayer = MediaPlayer.create(this,
                    pickRes(NumberSpeech
                            .getInstance()
                            .getOnesRes()
                            .get(s.substring(0, 1))));
            if (s.startsWith("1")) {
                mediaPlayer.setOnCompletionListener(mp -> speakSingularThousand(beadColor, s, mp));
            } else {
                mediaPlayer.setOnCompletionListener(mp -> speakPluralThousand(beadColor, s, mp));
            }
            mediaPlayer.start();
        }
    }

    /**
     * Speaks five digits. "32345" plays "30", then runs speakThousands on "2345". "30234" plays
     * "30", then the plural thousand word and "234". "15234" plays "15", the plural word and
     * "234".
     */
    private void speakTenThousands(BeadColor beadColor, String s) {
        if (s.startsWith("1")) {
            // 10..19 have their own names
            mediaPlayer = MediaPlayer.create(this,
                    pickRes(NumberSpeech
                            .getInstance()
                            .getTensRes()
                            .get(s.substring(0, 2))));
            mediaPlayer.setOnCompletionListener(mp -> speakPluralThousandAfterTeens(beadColor, s, mp));
        } else {
            mediaPlayer = MediaPlayer.create(this,
                    pickRes(NumberSpeech
                            .getInstance()
                            .getTensRes()
                            .get(s.substring(0, 1) + "0")));
            if (s.substring(1).startsWith("0")) {
                // Thousands digit is zero, e.g. 30000
                mediaPlayer.setOnCompletionListener(mp -> speakPluralThousandAfterTens(beadColor, s, mp));
            } else {
                mediaPlayer.setOnCompletionListener(mp -> speakThousandsAfter(beadColor, s, mp));
            }
        }
        mediaPlayer.start();
    }

    /**
     * Drops the tens digit already spoken, so "34" continues with "4", marked as part of a longer
     * number.
     */
    private void speakNumberAfter(BeadColor beadColor, String s, MediaPlayer mp) {
        speakNumber(beadColor, s.substring(1), false);
    }

    private void announceAfterName(BeadColor beadColor, MediaPlayer mp) {
        announce(beadColor);
    }

    /**
     * Reads the work by key, then its scheme, template, scheme data and color cells in one
     * database session, and decodes the stored preview image. The same work instance is later
     * changed and written back by every step. View binding is posted to the UI thread, since views
     * may only be touched there.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void loadData()
    {
        BeadsDatabaseHelper dbh = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        work = WorkDao.findWork(db, workKey);
        SchemeEntity scheme = Schemes.getScheme(db, work.getSchemeKey());
        template = TemplateDao.findTemplate(db, scheme.getTemplateKey());
        schemeData = SchemeDataDao.loadSchemeData(db, scheme.getKey());
        loadCells(db);
        dbh.close();
        Bitmap bitmap = BitmapFactory.decodeByteArray(work.getImage(), 0, work.getImage().length);
        runOnUiThread(() -> bindViews(scheme, bitmap));
    }

    /**
     * Looks up every view the session uses and fills in the title, subtitle and icon; the lock
     * starts closed. setManualControls must come after the cards and buttons are found, since it
     * changes their visibility. The speed text shows the stored multiplier, 1.0 by default.
     */
    private void bindViews(SchemeEntity scheme, Bitmap bitmap)
    {
        TextView titleText = (TextView) findViewById(R.id.textview_title);
        TextView subtitleText = (TextView) findViewById(R.id.textview_subtitle);
        percentText = (TextView) findViewById(R.id.percentTextView);
        ImageView iconImage = (ImageView) findViewById(R.id.imageview_icon);
        autoControlCard = findViewById(R.id.cardViewAutoControl);
        manualControlCard = findViewById(R.id.cardViewManualControl);
        startButton = findViewById(R.id.start_image_button);
        startSelectedButton = findViewById(R.id.start_image_buttonSelected);
        pauseButton = findViewById(R.id.pause_image_button);
        pauseSelectedButton = findViewById(R.id.pause_image_buttonSelected);
        speedText = findViewById(R.id.autoControlsSpeedTextView);
        forwardButton = findViewById(R.id.forward_image_button);
        backButton = findViewById(R.id.back_image_button);
        fullProgressLayout = findViewById(R.id.work_progress_full_layout);
        spiralProgressLayout = findViewById(R.id.work_progress_spiral_layout);
        progressLayout = findViewById(R.id.work_progress_layout);
        fullTimeText = findViewById(R.id.workFullTime);
        leftTimeText = findViewById(R.id.workLeftTime);

        lockOpenButton = findViewById(R.id.lockOpenBtn);
        lockClosedButton = findViewById(R.id.lockClosedBtn);
        lockOpenButton.setVisibility(View.GONE);

        titleText.setText(template.getName());
        subtitleText.setText(scheme.getName());
        iconImage.setImageBitmap(bitmap);

        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        setManualControls(p.getBoolean("manualControlsOnWork", true));

        float workSpeed = p.getFloat("autoControlsOnWorkSpeed", 1.0f);
        speedText.setText(Float.toString(workSpeed));
    }

    /**
     * Long toast with the message; reached through runOnUiThread from the playback thread.
     */
    private void showError(Exception e)
    {
        Toast.makeText(this,
                        "Error while playing color." + e.getMessage(),
                        Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Stores the choice so the next visit opens in the same mode. Manual mode stops playback and
     * shows the step buttons; auto mode shows the playback card and refreshes the time estimates.
     */
    private void setManualControls(boolean manual)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("manualControlsOnWork", manual);
        editor.apply();
        if(manual)
        {
            onPauseClick(null);
            autoControlCard.setVisibility(View.GONE);
            manualControlCard.setVisibility(View.VISIBLE);
        }
        else
        {
            autoControlCard.setVisibility(View.VISIBLE);
            manualControlCard.setVisibility(View.GONE);
            updateTimes();
        }
    }

    /**
     * Stores position n and a rounded percent: the row of entry n over the row of the last entry.
     * Example: a last row of 400 and a row of 100 at n give 100 / 4 = 25.0, shown with two
     * decimals and stored as 25. The time estimates are then refreshed.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void saveProgress(int n)
    {
        BeadsDatabaseHelper dbh = new BeadsDatabaseHelper(this);
        SQLiteDatabase db = dbh.getWritableDatabase();
        int maxRow = builder.getEntry(builder.getRowCount()).getRow();
        float percent = builder.getEntry(n).getRow() / (maxRow / 100f);
        int roundPercent = Math.round(percent);
        work.setPosition(n);
        work.setProgress(roundPercent);
        WorkDao.updateWork(db, work);
        dbh.close();
        percentText.setText(String.format("%.2f", percent));
        updateTimes();
    }

    /**
     * Body of the playback thread. Each pass stops at the last row, idles in 250 ms waits while
     * speaking is set, and otherwise marks speaking, looks up the next bead's cell and color
     * entry, and starts the name clip. The speech chain ends in advance, whose timer calls
     * onClickForward. That clears speaking and lets the next pass run.
     */
    private void playLoop(View v)
    {
        int maxRow = builder.getEntry(builder.getRowCount()).getRow();
        BeadColor nextColor;
        ColorPalette colors = new ColorPalette();

        while(playing)
        {
            // Reaching the row of the last entry ends playback.
            if(builder.getEntry(work.getPosition()).getRow() == maxRow)
            {
                break;
            }

            if(speaking)
            {
                try
                {
                    synchronized (speakLock)
                    {
                        speakLock.wait(250);
                    }
                }
                catch (Exception ignored)
                {

                }
                // Goes back to check playing and the end row after each wait.
                continue;
            }
            try
            {
                // Position + 1 is the bead about to be worked; its color id is turned into a name
                // through cellMap and the palette.
                nextColor = builder.getEntry(work.getPosition() + 1);
                if(nextColor != null)
                {
                    // Set before the clip starts, so the next pass waits instead of starting a
                    // second announcement.
                    speaking = true;
                    final CellEntity cellEntity = cellMap.get(nextColor.getColor());
                    ColorEntry colorEntry = colors.getColorsByName().get(cellEntity.getColorName());
                    playColorName(nextColor, colorEntry);
                }
            }
            catch (Exception e)
            {
                speaking = false;
                Crashlytics.logException(e);
                runOnUiThread(() -> showError(e));
                // the same run would fail again: stop the playback
                break;
            }
        }
        // Reached after a pause, the end of the work or a caught error, and returns the flags and
        // controls to the paused state.
        onPauseClick(v);
    }

    /**
     * Releases the last clip and, if still playing, waits 1000 ms times the speed multiplier times
     * the bead's column count before stepping forward. Example: multiplier 1.5 and a count of 4
     * give 6000 ms. The timer ticks every 1 ms only to cancel itself once playing is cleared.
     * onFinish checks again before posting onClickForward to the UI thread.
     */
    private void advance(BeadColor color)
    {
        int wait;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (!playing) {return;}

        // If the timer cannot be set up, speaking is cleared so playLoop stops waiting.
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            float workSpeed = p.getFloat("autoControlsOnWorkSpeed", 1.0f);
            wait = Math.round(1000 * workSpeed * color.getColumn());
            new CountDownTimer(wait, 1) {
                public void onTick(long millisUntilFinished) {
                    if (!playing) {
                        this.cancel();
                    }
                }

                public void onFinish() {
                    if (!playing) {
                        return;}
                    runOnUiThread(this::forward);
                }

                private void forward() {
                    onClickForward(null);
                }
            }.start();
        } catch (Exception e) {
            speaking = false;
        }
    }

    /**
     * Closes the loading dialog and starts building the patterns.
     */
    @Override
    protected void onLoaded()
    {
        progressDialog.dismiss();
        startProcessing();
    }

    /**
     * Counts the builder runs that report to the shared progress dialog: 3 at position 0 and 2
     * otherwise, plus 1 for spiral templates. The maximum is that count times the scheme rows; 50
     * rows at position 0 on a spiral template give 4 tasks and 200. Spiral templates use
     * color-run, grid and spiral builders; grid templates use run-length and flipped-grid builders
     * and no spiral. Only the first builder starts here; initScroll and initGrid start the others.
     */
    private void startProcessing()
    {
        int tasks;
        if(work.getPosition() == 0)
        {
            tasks = 3;
        }
        else
        {
            tasks = 2;
        }
        if(template.getType().equals(TemplateTypes.getSpiralType()))
        {
            builder = new ColorRunPatternBuilder(this, template, schemeData);
            gridBuilder = new GridPatternBuilder(this, template, schemeData);
            spiralBuilder = new SpiralPatternBuilder(this, template, schemeData);
            tasks++;
        }
        else if(template.getType().equals(TemplateTypes.getGridType()))
        {
            builder = new RunLengthGridTask(this, template, schemeData);
            gridBuilder = new FlippedGridTask(this, template, schemeData);
            spiralBuilder = null;
            // Grid templates have no spiral view, so its area is hidden.
            spiralProgressLayout.setVisibility(View.GONE);
        }

        progressDialog.setMax(schemeData.size() * tasks);
        progressDialog.setProgress(0);

        new ProcessSchemeTask(this,
                builder,
                schemeData,
                progressDialog,
                false).execute();
    }
    /**
     * Estimates 2.5 seconds per scroll position plus one second per row, scaled by the speed
     * multiplier. Example: 41 entries give 40 positions; with a last row of 400 and multiplier
     * 1.0, the total is 100 + 400 = 500 s, "0:08:20". At position 10 with row 100, the rest is 75
     * + 300 = 375 s, "0:06:15". Does nothing until the builder exists, since bindViews can call it
     * earlier.
     */
    @SuppressLint("DefaultLocale")
    private void updateTimes()
    {
        if(builder != null)
        {
            int maxRow = builder.getEntry(builder.getRowCount()).getRow();
            int actualRow = builder.getEntry(work.getPosition()).getRow();
            float actualPercent = actualRow / (maxRow / 100f);
            percentText.setText(String.format("%.2f", actualPercent));
            int scrollPositions = builder.getEntryCount() - 1;
            int restScrollPositions = scrollPositions - work.getPosition();
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            float workSpeed = p.getFloat("autoControlsOnWorkSpeed", 1.0f);
            long totalWorkSeconds = Math.round(
                    (2.5f * scrollPositions) + maxRow * workSpeed
            );
            fullTimeText.setText(formatTime(totalWorkSeconds));
            long leftWorkSeconds = Math.round(
                    (2.5f * restScrollPositions) + (maxRow - actualRow) * workSpeed
            );
            leftTimeText.setText(formatTime(leftWorkSeconds));
        }
    }

    public WorkEntity getWork() {
        return work;
    }

    /**
     * Entry point for position updates; moves the work onto the UI thread before the renderers and
     * views are touched.
     */
    public void onPositionChanged(int position)
    {
        runOnUiThread(() -> showPosition(position));
    }

    /**
     * Highlights from the row of entry n up to the row of entry n + 1 on each grid surface and
     * stores n as the progress.
     */
    private void showPosition(int n)
    {
        gridRenderer.selectCell(builder.getEntry(n).getRow(),
                builder.getEntry(n + 1).getRow(), gridSurface);
        if(spiralRenderer != null)
        {
            spiralRenderer.selectCell(builder.getEntry(n).getRow(),
                    builder.getEntry(n + 1).getRow(), spiralSurface);
        }
        saveProgress(n);
    }

    /**
     * Sets up the scroll strip on an OpenGL ES 2 surface at the saved position, then starts the
     * grid builder, whose last flag is true only when no spiral builder follows. Without OpenGL
     * support it shows a toast and starts nothing more.
     */
    @SuppressLint("SetTextI18n")
    public void initScroll(ProgressDialog progressDialog)
    {
        boolean nextTask = false;
        scrollRenderer = new ScrollRenderer(this, builder);

        if(GlSupportChecker.isUnsupported(this))
        {
            Toast.makeText(this, getText(R.string.error_opengl_is_not_supported),
                    Toast.LENGTH_LONG).show();
            return;
        }
        scrollSurface = new GlSurfaceView(this);
        scrollSurface.setEGLContextClientVersion(2);
        scrollSurface.setRenderer(scrollRenderer);
        progressLayout.addView(scrollSurface);
        scrollRenderer.scrollTo(work.getPosition(), scrollSurface);
        updateTimes();
        if(spiralBuilder == null)
        {
            nextTask = true;
        }

        new ProcessSchemeTask(this,
                gridBuilder,
                schemeData,
                progressDialog,
                nextTask).execute();
    }

    /**
     * Adds the grid surface and highlights the saved position. For spiral templates it then starts
     * the spiral builder with its last flag set; grid templates stop here.
     */
    public void initGrid(ProgressDialog progressDialog)
    {
        gridRenderer = new GridRenderer(this, gridBuilder);

        if(GlSupportChecker.isUnsupported(this))
        {
            Toast.makeText(this, getText(R.string.error_opengl_is_not_supported),
                    Toast.LENGTH_LONG).show();
            return;
        }

        gridSurface = new GlSurfaceView(this);
        gridSurface.setEGLContextClientVersion(2);
        gridSurface.setRenderer(gridRenderer);
        fullProgressLayout.addView(gridSurface);
        gridRenderer.selectCell(builder.getEntry(work.getPosition()).getRow(),
                builder.getEntry(work.getPosition()+1).getRow(),
                gridSurface);

        if(spiralBuilder != null)
        {
            new ProcessSchemeTask(this,
                    spiralBuilder,
                    schemeData,
                    progressDialog,
                    true).execute();
        }
    }

    /**
     * Adds the spiral surface and highlights the saved position on it as well.
     */
    public void initSpiral()
    {
        spiralRenderer = new GridRenderer(this, spiralBuilder);

        if (GlSupportChecker.isUnsupported(this))
        {
            Toast.makeText(this, getText(R.string.error_opengl_is_not_supported),
                    Toast.LENGTH_LONG).show();
            return;
        }

        spiralSurface = new GlSurfaceView(this);
        spiralSurface.setEGLContextClientVersion(2);
        spiralSurface.setRenderer(spiralRenderer);
        spiralProgressLayout.addView(spiralSurface);
        spiralRenderer.selectCell(builder.getEntry(work.getPosition()).getRow(),
                builder.getEntry(work.getPosition() + 1).getRow(), spiralSurface);
    }

    /**
     * Request code 1 is the settings screen opened by onAutoControlsSettingsClick. On OK the cell
     * map is reloaded, so playback uses the color entries as now stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == 1)
        {
            BeadsDatabaseHelper dbh = new BeadsDatabaseHelper(this);
            SQLiteDatabase db = dbh.getWritableDatabase();
            loadCells(db);
            dbh.close();
        }
    }

    public void onAutoControlsClick(View v)
    {
        setManualControls(false);
    }

    /**
     * Pauses before leaving; request code 1 ties the result to onActivityResult.
     */
    public void onAutoControlsSettingsClick(View v)
    {
        onPauseClick(v);
        Intent next = new Intent(this, WorkSettingsActivity.class);
        Bundle b = new Bundle();
        b.putString("key", work.getKey());
        next.putExtras(b);
        startActivityForResult(next, 1);
    }

    /**
     * Pauses and locks, steps the scroll back one position, moves the highlights to the new index
     * and saves it. The button is disabled while the step runs.
     */
    public void onClickBack(View v)
    {
        onPauseClick(v);
        onClickLock(v);
        backButton.setEnabled(false);
        int n = scrollRenderer.scrollDown(scrollSurface);
        gridRenderer.selectCell(builder.getEntry(n).getRow(),
                builder.getEntry(n+1).getRow(), gridSurface);
        if(spiralRenderer != null)
        {
            spiralRenderer.selectCell(builder.getEntry(n).getRow(),
                    builder.getEntry(n + 1).getRow(), spiralSurface);
        }
        saveProgress(n);
        backButton.setEnabled(true);
    }

    /**
     * The dialog receives deleteCallback, which leaves the screen on confirm.
     */
    public void onClickDeleteWork(View v)
    {
        final DeleteWorkDialog dialog = new DeleteWorkDialog(this, work, deleteCallback);
        dialog.show();
    }

    /**
     * Used by the forward button and by the playback timer, which passes a null view. Steps the
     * scroll up one position, moves the highlights and saves progress. Clearing speaking at the
     * end releases playLoop to announce the next bead.
     */
    public void onClickForward(View v)
    {
        onClickLock(v);
        forwardButton.setEnabled(false);
        int n = scrollRenderer.scrollUp(scrollSurface);
        gridRenderer.selectCell(builder.getEntry(n).getRow(),
                builder.getEntry(n+1).getRow(), gridSurface);
        if(spiralRenderer != null)
        {
            spiralRenderer.selectCell(builder.getEntry(n).getRow(),
                    builder.getEntry(n + 1).getRow(), spiralSurface);
        }
        saveProgress(n);
        forwardButton.setEnabled(true);
        speaking = false;
    }

    /**
     * Shows the closed lock; each step, start and pause passes through here.
     */
    public void onClickLock(View v)
    {
        lockOpenButton.setVisibility(View.GONE);
        lockClosedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses and locks before asking; the reset itself runs in resetCallback.
     */
    public void onClickResetProgress(View v)
    {
        onPauseClick(v);
        onClickLock(v);
        final ResetProgressDialog dialog = new ResetProgressDialog(this, resetCallback);
        dialog.show();
    }

    public void onClickSchemeInfo(View v)
    {
        onPauseClick(v);
        new SchemeInfoDialog(this, schemeData, null);
    }

    /**
     * Confirming runs swapCallback, which restarts the screen.
     */
    public void onClickSwapDirection(View v)
    {
        final SwapDirectionDialog dialog = new SwapDirectionDialog(this, swapCallback);
        dialog.show();
    }

    /**
     * Stops playback before showing the open lock.
     */
    public void onClickUnLock(View v)
    {
        onPauseClick(v);
        lockOpenButton.setVisibility(View.VISIBLE);
        lockClosedButton.setVisibility(View.GONE);
    }

    /**
     * Reads the work key ("-1" without extras) and runs the loading task on the thread pool
     * executor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work);

        Bundle extras = getIntent().getExtras();
        workKey = "-1";
        if(extras != null)
        {
            workKey = extras.getString("key");
        }

        new LoadTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Lowers the stored multiplier by 0.25, never below 0.25, so 0.5 goes to 0.25 and stays there.
     * A lower value shortens the wait per bead in advance and the estimates.
     */
    @SuppressLint("SetTextI18n")
    public void onDecreaseSpeedClick(View v)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        float workSpeed = p.getFloat("autoControlsOnWorkSpeed", 1.0f);
        workSpeed -= 0.25f;
        if(workSpeed < 0.25f)
        {
            workSpeed = 0.25f;
        }
        speedText.setText(Float.toString(workSpeed));
        SharedPreferences.Editor editor = p.edit();
        editor.putFloat("autoControlsOnWorkSpeed", workSpeed);
        editor.apply();
        updateTimes();
    }

    /**
     * Raises the multiplier by 0.25 with no upper bound; a higher value lengthens the waits in
     * advance and the estimates.
     */
    @SuppressLint("SetTextI18n")
    public void onIncreaseSpeedClick(View v)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        float workSpeed = p.getFloat("autoControlsOnWorkSpeed", 1.0f);
        workSpeed += 0.25f;
        speedText.setText(Float.toString(workSpeed));
        SharedPreferences.Editor editor = p.edit();
        editor.putFloat("autoControlsOnWorkSpeed", workSpeed);
        editor.apply();
        updateTimes();
    }

    public void onManualControlsClick(View v)
    {
        setManualControls(true);
    }

    /**
     * Stops playback and pauses each GL surface that was created. A surface is still null when
     * setup has not reached it or OpenGL is unsupported.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        onPauseClick(null);
        if (gridSurface != null)
        {
            gridSurface.onPause();
        }
        if(scrollSurface != null)
        {
            scrollSurface.onPause();
        }
        if(spiralSurface != null)
        {
            spiralSurface.onPause();
        }
    }

    /**
     * Clearing playing is what stops the loop, the speech chain and the timer. The control reset
     * is posted to the UI thread because this also runs from the playback thread and audio
     * callbacks. It is skipped until loading has finished.
     */
    public void onPauseClick(final View v)
    {
        playing = false;
        if(loaded)
        {
            runOnUiThread(() -> showPausedControls(v));
        }
    }

    /**
     * Resumes only the surfaces that exist, for the same reason as in onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(gridSurface != null)
        {
            gridSurface.onResume();
        }
        if(scrollSurface != null)
        {
            scrollSurface.onResume();
        }
        if(spiralSurface != null)
        {
            spiralSurface.onResume();
        }
    }

    /**
     * Shows the playing button set: highlighted start and plain pause. It then starts a fresh
     * playback thread, and clearing speaking lets the first pass announce the next bead at once.
     */
    public void onStartClick(View v)
    {
        onClickLock(v);
        startButton.setVisibility(View.GONE);
        startSelectedButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        pauseSelectedButton.setVisibility(View.GONE);

        playing  = true;
        speaking = false;
        playbackThread = new Thread(() -> playLoop(v));
        playbackThread.start();
    }
}
