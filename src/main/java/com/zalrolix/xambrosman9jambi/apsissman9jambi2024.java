/*
 * Runs an exam lockdown browser as a single Activity: a WebView shows a school exam server whose
 * base URL is unlocked by typing an encrypted activation code, saved in SharedPreferences and
 * reused on later launches. The page title is copied into a hidden EditText, and many callbacks
 * split it to see whether an exam is in progress; the test is that the word after the first "-" is
 * "Semoga". While an exam runs, lifecycle and focus callbacks warn the student, pull the task back
 * to the front or call the page's JavaScript. An InternetCheck task and a usage-stats scan against
 * a server-supplied package list can each replace the page with a local blocking page and a
 * looping alarm. The fields below are the shared state that ties these paths together.
 */
package com.zalrolix.xambrosman9jambi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every path that reads the saved base URL goes through preferences, so setup must have stored
 * KEY_SELECTED_URL before the menu, the blocklist download or isExamServer return anything useful.
 */
public class apsissman9jambi2024 extends Activity {


    /**
     * The setup widgets (button, logo, instructions, code field) are visible only until a base URL
     * is saved, and several methods hide all four together.
     */
    ImageButton loadUrlButton;
    ImageView logoImageView;
    TextView instructionTextView;
    EditText urlEditText;
    /**
     * Assigned in onCreate before setupLogoAndInstructions and setupLoadUrlButton, which both read
     * it.
     */
    SharedPreferences preferences;
    /**
     * Holds the hidden EditText that onPageFinished fills with the page title; it is the status
     * string that the exam-mode checks parse.
     */
    EditText textView;
    /**
     * Set in onPageFinished and cleared by onPrepareOptionsMenu once it has added items, so the
     * menu is filled once per finished page.
     */
    private boolean isStarted = false;
    private WebView webView;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private static final String PREF_NAME = "MyPreferences";
    private static final String KEY_SELECTED_URL = "selectedUrl1";
    /**
     * Pending file-chooser callback from the WebView; onActivityResult delivers one result to it
     * and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private static final int FILECHOOSER_RESULTCODE = 2888;
    /**
     * File URI that a camera capture is told to write to; used as the upload result when the
     * chooser returns no Intent.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Guards applicationWillEnterForeground so the title check runs once per start; onStart clears
     * it again after the call.
     */
    private boolean isWebViewLoaded = false;
    /**
     * Same guard for applicationdidenterbackground, cleared by onStop after each call.
     */
    private boolean isWebViewLoaded1 = false;
    private static final String TAG = apsissman9jambi2024.class.getName();
    private static final int REQUEST_USAGE_STATS = 1;
    /**
     * Static and public, so every instance of this Activity sees the same value; set by focus loss
     * and onUserLeaveHint, cleared on resume and focus gain.
     */
    public static boolean isAppWentToBg = false;
    /**
     * Mirrors the last onWindowFocusChanged value; applicationdidenterbackground treats the app as
     * left only while this is false.
     */
    public static boolean isWindowFocused = false;
    private MediaPlayer mediaPlayer;
    /**
     * Makes handleFloatingAppDetected act once; after the first detection, later detections change
     * nothing.
     */
    private boolean isWebViewDisplayed = false;
    /**
     * True from the moment the alarm starts until stopAlarm releases the player; playAlarmSound
     * does nothing while it is true.
     */
    private boolean isPlaying = false;
    private Timer alarmTimer;
    private PowerManager.WakeLock wakeLock;
    /**
     * Marks that a home-button or background warning has already been given, so the next focus
     * gain is not treated as a floating-window violation.
     */
    private boolean multitaspesan = false;
    /**
     * Set on focus gain when no warning is pending; while true, onWindowFocusChanged asks the page
     * to record a violation.
     */
    private boolean multitas=false;
    /**
     * Prevents a second evaluateJavascript call from starting before the first one's callback has
     * run.
     */
    private boolean isJavaScriptEvaluated = false;
    /**
     * Runs MyTimerTask while the Activity is paused on older Android versions; created in onPause
     * and cancelled in onResume.
     */
    Timer timer;
    MyTimerTask myTimerTask;   //Task to be scheduled

    /**
     * Static flag read by onWindowFocusChanged; when set and focus is lost, focus is treated as
     * still held and the flag is cleared.
     */
    public static boolean isBackPressed = false; // Flag untuk menandai tombol kembali ditekan

    /**
     * Stops the pause-time polling first, so the task stops trying to return the app to the front
     * once the Activity is visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (timer != null){
            timer.cancel();
            timer = null;
        }

        // Resumes WebView timers and JavaScript that onPause suspended.
        if (webView != null) {
            webView.onResume();
        }
        // Reset flag saat aplikasi kembali aktif

        isAppWentToBg = false;

    }

    /**
     * On Android 11 (API 30) and below, starts a timer that runs MyTimerTask after 1 ms and then
     * every 2 ms, so an exam page keeps being pulled back to the front while the Activity is not
     * in the foreground.
     */
    @Override
    protected void onPause() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
            // The null check keeps a second pause from stacking another timer on top of one that
            // onResume has not cancelled yet.
            if (timer == null){
                myTimerTask = new MyTimerTask();
                timer = new Timer();
                timer.schedule(myTimerTask, 1, 2);  //start after 1 millisec, repeat every 2 millisec
            }
        }

        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }


    /**
     * Runs when the user leaves by choice, for example with Home; from Android 12 (API 31) on,
     * this takes the place of the timer-based return used on older versions.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {

            isAppWentToBg = true;
            try {
                textView = findViewById(R.id.editText);//ambil dari id edittext
                if (textView != null) {
                    String statusUtuh = textView.getText().toString();
                    if (statusUtuh != null && !statusUtuh.isEmpty()) {
                        // Status parsing example: for the title "Ananda : Kelas A - Semoga
                        // lancar", splitting on "-" gives "Semoga lancar" at index 1, and its
                        // first word "Semoga" marks exam mode.
                        String[] cek = statusUtuh.split("-");
                        if (cek.length > 1) {
                            String status1 = cek[1].trim();
                            if (!status1.isEmpty()) {
                                String[] ambil = status1.split(" ");
                                if (ambil.length > 0 && ambil[0].trim().equals("Semoga")) {
                                    // Only shows a toast, because isAppWentToBg was set just
                                    // above; it does not move the task.
                                    bringApplicationToFrontnew();
                                    multitas=false;
                                    // Records that the warning was given, so the next focus gain
                                    // clears the flags instead of triggering evaluateJavaScript.
                                    multitaspesan = true;
                                }
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Despite its name, this method only shows a multitasking toast, and only while isAppWentToBg
     * is true.
     */
    private void bringApplicationToFrontnew(){
        if (isAppWentToBg){
            Toast.makeText(this, "Anda Melakukan Multitasking \n Tombol HOME anda tekan", Toast.LENGTH_SHORT).show(); // Pesan
        }
    }

    /**
     * Pulls this task back to the front with its home stack, then, unless the keyguard is showing,
     * fires a PendingIntent for this Activity.
     */
    private void bringApplicationToFront() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

        KeyguardManager myKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if(!myKeyManager.inKeyguardRestrictedInputMode()) {
            //it is not locked
            Log.d("TAG", "====Bringging Application to Front====");
            Intent notificationIntent = new Intent(this, apsissman9jambi2024.class);
            // CLEAR_TOP with SINGLE_TOP delivers the intent to the running instance instead of
            // stacking a new copy on the task.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with flags 0; on Android 12 and above the platform requires a
            // mutability flag here, and PendingIntent.getActivity throws without one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android 11 and below, the background and foreground checks are driven from onStart and
     * onStop; newer versions rely on onUserLeaveHint and focus changes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Log.d(TAG, "onStart isAppWentToBg " + isAppWentToBg);
            applicationWillEnterForeground();
        }
        // Cleared after applicationWillEnterForeground has run, so its once-only guard covers that
        // single call and the next start checks again.
        isWebViewLoaded = false; // Flag untuk memeriksa apakah WebView sudah dimuat atau belum
    }

    /**
     * Acts only if the app was marked as gone to the background; it clears that mark and, if the
     * current title shows exam mode, warns that a repeat violation leads to a block.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;

            WebView webView = findViewById(R.id.webView1);
            if (webView != null && !isWebViewLoaded) {
                String statusUtuh = webView.getTitle();
                if (statusUtuh != null && !statusUtuh.isEmpty()) {
                    String[] cek = statusUtuh.split("-");
                    // When the title has no "-", the empty string is split and ambil[0] is "", so
                    // the "Semoga" test fails without an index error.
                    String[] ambil = (cek.length > 1 ? cek[1] : "").trim().split(" ");
                    if (ambil[0].trim().equals("Semoga")) {
                        Toast.makeText(getApplicationContext(), "Anda Baru Saja Melakukan Pelanggaran,\nMelakukan Multitask/Tekan Menu Home/Menutup Interface Soal\nJika anda Mengulangi Sampai 2 Kali,\nMaka Anda Akan di Keluarkan Dari Mode Ujian/BLOKIR,\nTerima Kasih Atas Perhatiannya", Toast.LENGTH_SHORT).show();
                        multitas=false;
                        multitaspesan = true;
                    }
                }
                isWebViewLoaded = true;
                // Set flag ke true agar WebView tidak dimuat ulang
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            Log.d(TAG, "onStop ");
            applicationdidenterbackground();
        }
        isWebViewLoaded1 = false; // Flag untuk memeriksa apakah WebView sudah dimuat atau belum
    }

    /**
     * Called from onStop on older versions; if the window had also lost focus and the page is an
     * exam, it pulls the app back, warns the student and sends the WebView to the welcome screen
     * with multitask=ya so the server sees the event.
     */
    public void applicationdidenterbackground() {
        if (!isWindowFocused) {
            isAppWentToBg = true;

            WebView webView = findViewById(R.id.webView1);

            if (webView != null && !isWebViewLoaded1) {
                String judulHalaman = webView.getTitle();

                if (judulHalaman != null && !judulHalaman.isEmpty()) {
                    // Memeriksa judul halaman atau melakukan operasi lain
                    String[] cek = judulHalaman.split("-");
                    String[] ambil = (cek.length > 1 ? cek[1] : "").trim().split(" ");

                    if (ambil[0].trim().equals("Semoga")) {

                        bringApplicationToFront();
                        Toast.makeText(this, "WARNING ! \nJangan Melakukan Multitask/Tekan Home/Split/Ambang\nAtau Membuka Aplikasi Lain,Silahkan Fokus Di Interface Ini\nJika anda Mengulangi Sampai 2 Kali,\nMaka Anda Akan di Keluarkan Dari Mode Ujian/BLOKIR,\nTerima Kasih Atas Perhatiannya\n\n\nAPSIS System", Toast.LENGTH_LONG).show();
                        webView.loadUrl(preferences.getString(KEY_SELECTED_URL, "") + "/welcomescreenqwerty2ol6?multitask=ya#awal");
                        isWebViewLoaded1 = false;
                        multitas=false;
                        multitaspesan=true;
                    }
                }
                // Set after the check whether or not it matched; onStop then resets it to false
                // once this method returns.
                isWebViewLoaded1 = true;
            }
        }
    }

    /**
     * Tracks focus, sets the background flag, starts an internet check on every focus gain, and on
     * a focus gain with no warning pending asks an exam page to record a violation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        // A focus loss right after Back is treated as still focused, so pressing Back alone does
        // not count as leaving.
        if (isBackPressed && !hasFocus) {
            // Jika tombol kembali ditekan dan focus hilang, ini menunjukkan multitasking
            isBackPressed =false;
            isWindowFocused = true;
        }
        if (!hasFocus) {
            isAppWentToBg = true;
        } else {
            isAppWentToBg = false;

            // multitaspesan means a warning has already been given: consume it and skip the
            // violation; otherwise mark multitas so the block below runs.
            if (multitaspesan){
                multitas = false;
                multitaspesan = false;
            }else {
                multitas = true;
            }

        }

        if (hasFocus) {

            // Buat instance dari InternetCheck
            InternetCheck internetCheck = new InternetCheck(this, webView);
            // Panggil metode execute() pada instance InternetCheck
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool lets this check run alongside DownloadBlockedPackagesTask
                // instead of waiting behind it on the default serial executor.
                internetCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // API >= 11
            } else {
                internetCheck.execute(); // API < 11
            }
        }


        super.onWindowFocusChanged(hasFocus);
        // multitas is only ever set by a focus gain, so this runs just after focus returns without
        // a prior warning, for example after a floating or split-screen window took focus.
        if(multitas) {
                WebView webView = findViewById(R.id.webView1);
                // This reuses the start-time guard, so after applicationWillEnterForeground has
                // set it, the violation call is skipped until the next onStart.
                if (webView != null && !isWebViewLoaded) {
                    String statusUtuh = webView.getTitle();
                    if (statusUtuh != null && !statusUtuh.isEmpty()) {
                        String[] cek = statusUtuh.split("-");
                        String status1 = "";
                        if (cek != null && cek.length >= 2) {
                            status1 = cek[1].trim();
                        }
                        String[] ambil = status1.split(" ");
                        if (ambil[0].trim().equals("Semoga")) {
                            // Evaluate JavaScript function only if it's not already being evaluated
                            evaluateJavaScript();
                    }
                }
            }

        }
    }


    /**
     * Calls the page's pelanggaran function if the page defines one; the typeof check keeps pages
     * without it from raising a JavaScript error.
     */
    private void evaluateJavaScript() {
        if (!isJavaScriptEvaluated) {
            isJavaScriptEvaluated = true; // Set flag untuk memastikan hanya dievaluasi sekali

            // evaluateJavascript is asynchronous; the flag stays set until the callback runs,
            // which also shows the floating-window toast.
            webView.evaluateJavascript("if(typeof pelanggaran === 'function') { pelanggaran(); }", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Reset flag setelah evaluasi selesai
                    isJavaScriptEvaluated = false;
                    // Tampilkan Toast setelah evaluasi selesai
                    Toast.makeText(getApplicationContext(), "Kami Mendeteksi Anda Menggunakan Layar Ambang\nSegera Keluarkan Aplikasi tersebut\n", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Saves the WebView history into the same Bundle, so a recreated Activity can restore the same
     * page.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }


    /**
     * Downloads the blocklist from the base URL plus "/blokir.php"; with no saved URL the request
     * goes to "/blokir.php" alone and fails inside the task.
     */
    private void startDownloadBlockedPackages() {
        String linksimpan = preferences.getString(KEY_SELECTED_URL, "");
        String panggillink = linksimpan + "/blokir.php";
        new DownloadBlockedPackagesTask().execute(panggillink);
    }

    // Menggunakan AsyncTask untuk mengunduh dan mendekode JSON
    private class DownloadBlockedPackagesTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... urls) {
            List<String> blockedPackages = new ArrayList<>();
            try {
                // Only the first URL argument is used.
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Lines are joined without separators before parsing, which does not affect JSON
                // because line breaks there are only whitespace.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    JSONArray jsonArray = new JSONArray(response.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        blockedPackages.add(jsonArray.getString(i));
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return blockedPackages;
        }

        @Override
        protected void onPostExecute(List<String> blockedPackages) {
            // Lanjutkan dengan deteksi aplikasi mengambang berdasarkan daftar yang diunduh
            detectFloatingApp(blockedPackages);
        }
    }
    /**
     * Line-based variant of the blocklist download: each trimmed line is one package name, and an
     * IOException yields the names read so far.
     */
    private List<String> readBlockedPackagesFromURL(String url) {
        List<String> blockedPackages = new ArrayList<>();
        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Tambahkan nama paket ke daftar
                    blockedPackages.add(line.trim());
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return blockedPackages;
    }

    /**
     * Finds a blocked package that is still open: it replays the last day's foreground and
     * background events to build the open set, then checks it against the packages from the daily
     * usage stats.
     */
    private void detectFloatingApp(List<String> blockedPackages) {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                long time = System.currentTimeMillis();
                // Asks for daily buckets covering the last hour; the platform returns whole daily
                // buckets overlapping that window.
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 60 * 60, time);
                // Bucket harian memuat semua aplikasi yang dipakai hari ini: yang masih terbuka adalah yang terakhir ke latar depan
                List<String> openPackages = new ArrayList<>();
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day of events; this fits in an int, and
                // it is widened to long when subtracted from time.
                UsageEvents events = usageStatsManager.queryEvents(time - 1000 * 60 * 60 * 24, time);
                UsageEvents.Event event = new UsageEvents.Event();
                while (events != null && events.getNextEvent(event)) {
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        // Every foreground event adds an entry, so an app brought forward twice is
                        // listed twice.
                        openPackages.add(event.getPackageName());
                    } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                        // List.remove(Object) drops one matching entry; for example fg A, fg B, bg
                        // A leaves [B], so only B counts as open.
                        openPackages.remove(event.getPackageName());
                    }
                }
                if (usageStatsList != null && !usageStatsList.isEmpty()) {
                    for (UsageStats usageStats : usageStatsList) {
                        String packageName = usageStats.getPackageName();
                        // A package must be both on the server's list and still open by the event
                        // replay; the first match stops the scan.
                        if (blockedPackages.contains(packageName) && openPackages.contains(packageName)) {
                            // Lakukan sesuatu jika aplikasi mengambang terdeteksi (misalnya, blokir akses ke aplikasi)
                            handleFloatingAppDetected(packageName);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as missing usage-access permission, is logged and the check simply
            // finds nothing.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer's own thread every 2 ms while paused on older versions; if the hidden
     * status field shows exam mode it pulls the task to the front and marks a warning as given.
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            try {
                // Reads the same hidden EditText that onPageFinished fills with the page title.
                textView = findViewById(R.id.editText);//ambil dari id edittext
                if (textView != null) {
                    String statusUtuh = textView.getText().toString();
                    if (statusUtuh != null && !statusUtuh.isEmpty()) {
                        String[] cek = statusUtuh.split("-");
                        if (cek.length > 1) {
                            String status1 = cek[1].trim();
                            if (!status1.isEmpty()) {
                                String[] ambil = status1.split(" ");
                                if (ambil.length > 0 && ambil[0].trim().equals("Semoga")) {
                                    bringApplicationToFront();
                                    multitas=false;
                                    multitaspesan = true;
                                }
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * On the first detection of a blocked app, shows the WebView, hides the setup views, starts
     * the alarm and loads a local page naming the detected package; later calls do nothing.
     */
    private void handleFloatingAppDetected(String detectedPackage) {
        if (!isWebViewDisplayed) {
            if (webView == null) {
                webView = new WebView(this);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
            }

            // Set properties of the WebView
            webView.setVisibility(View.VISIBLE);

            // Hide other views
            logoImageView.setVisibility(View.GONE);
            instructionTextView.setVisibility(View.GONE);
            urlEditText.setVisibility(View.GONE);
            loadUrlButton.setVisibility(View.GONE);

            // Load your HTML content with data binding for the detected package name
            webView.loadUrl("file:///android_asset/detekapp.html");

            playAlarmSound();

            // Cleared so the next focus gain is treated as a violation rather than as the
            // aftermath of a warning.
            multitaspesan = false;

            String htmlContent = readHtmlContentFromFile("detekapp.html");

            // htmlEncode escapes characters such as < and & so the package name appears as text
            // inside the page.
            htmlContent = htmlContent.replace("{DETECTED_APP_NAME}", TextUtils.htmlEncode(detectedPackage));

            // Load HTML content into the WebView
            webView.loadData(htmlContent, "text/html", "utf-8");

            isWebViewDisplayed = true;
        }
    }


    /**
     * Reads an asset into a String as UTF-8; on an IOException it returns an empty string, and
     * replace and loadData then show a blank page.
     */
    private String readHtmlContentFromFile(String filename) {
        String content = "";
        try {
            InputStream is = getAssets().open(filename);
            // available() is taken as the whole file size, and one read() call is expected to fill
            // the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Starts the alarm sound at full volume once and keeps it going: each time the clip ends, or
     * after 45 s, the player is released and this method runs again.
     */
    private void playAlarmSound() {
        try {
            if (!isPlaying) {
                mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
                if (mediaPlayer != null) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int maxVolumemsk = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Music stream volume is raised to its maximum first, with flags 0 so no
                    // volume UI is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolumemsk, 0);

                    // A null listener means focus loss is not reported; playback starts only if
                    // focus is granted right away.
                    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0); // Set volume to maximum

                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.start();
                        isPlaying = true;

                        // Restart the alarm after a specified duration
                        int maxDuration = 45000; // 45 seconds in milliseconds
                        // New Timer per playback; stopAlarm cancels it, so a restart never leaves
                        // two timers for the same clip.
                        alarmTimer = new Timer();
                        alarmTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer callbacks run on a background thread, so the restart is
                                // posted to the UI thread where the player is created.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopAlarm();
                                        playAlarmSound();
                                    }
                                });
                            }
                        }, maxDuration);

                        // Set OnCompletionListener to play the sound again after completion
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // stopAlarm must come first because it clears isPlaying; otherwise
                                // playAlarmSound would return at once and the loop would end.
                                stopAlarm();
                                playAlarmSound();

                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the restart timer and releases the player; after this mediaPlayer is null and
     * isPlaying is false, so playAlarmSound can start again.
     */
    private void stopAlarm() {
        if (alarmTimer != null) {
            alarmTimer.cancel();
            alarmTimer = null;
        }
        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    /**
     * Reads the app-op for usage stats, because usage access is granted in Settings rather than
     * through a runtime permission; below Lollipop (API 21) there is no such op and it reports
     * true.
     */
    private boolean hasUsageStatsPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } else {
            return true; // For devices below Lollipop, assume permission is granted
        }
    }

    /**
     * Opens the system usage-access screen; the answer comes back through onActivityResult with
     * REQUEST_USAGE_STATS.
     */
    private void requestUsageStatsPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(intent, REQUEST_USAGE_STATS);
        }
    }

    /**
     * Sets up the WebView and window, asks for the camera, wires downloads, then either restores
     * saved state or shows setup, and starts the blocklist check if usage access is already
     * granted.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_web_view);

        // webView must be assigned here because later setup, state saving and startWebView all use
        // this field.
        webView = findViewById(R.id.webView1);

        // Enable JavaScript if needed

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (powerManager != null) {

            // Builds a wake lock handle that would wake and brighten the screen; the window flag
            // below keeps the screen on while this Activity is visible.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "AppName:KeepScreenOn");

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set a custom title for the app
        String customTitle = "--:EXAMBRO+ APSIS LC EXAMPLE SCHOOL - awal ~ welcome";
        // The title follows the "x - y" shape that the status parsing expects; its part after "-"
        // begins with "awal", so it never counts as exam mode.
        setTitle(customTitle);

        // Mengatur skala awal WebView
        webView.setInitialScale(1);

        webView.getSettings().setSafeBrowsingEnabled(true);  // API 27

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // API 11
        webView.setScrollbarFadingEnabled(false);

        // Mengatur zoom pada WebView
        webView.getSettings().setBuiltInZoomControls(true);

        // Mengaktifkan pemuatan gambar secara otomatis
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Mengatur modus cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Mengatur prioritas rendering
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Mengaktifkan penyimpanan data DOM
        webView.getSettings().setDomStorageEnabled(true);

        // Menghindari penyimpanan kata sandi
        webView.getSettings().setSavePassword(false);

        // Menghindari penyimpanan data formulir
        webView.getSettings().setSaveFormData(false);

        // Mengizinkan akses file dalam WebView
        webView.getSettings().setAllowFileAccess(true);

        // Mengatur perilaku plugin pada WebView
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Mendukung zoom pada WebView
        webView.getSettings().setSupportZoom(true);

        // Membuka jendela secara otomatis oleh JavaScript
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Asks for the camera up front so page video capture can be granted later in
        // onPermissionRequest.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }

        // Izinkan pemutaran video dan audio otomatis (tanpa memerlukan interaksi pengguna)
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Mengatur kontrol zoom
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);

        // Hands WebView downloads to the system DownloadManager, passing the page cookies and user
        // agent so the server accepts the request.
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);

                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file ExampleSoft...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the app's own external Downloads folder, using the name guessed from
                // the URL, Content-Disposition and MIME type.
                request.setDestinationInExternalFilesDir(apsissman9jambi2024.this, Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded

                        Toast.LENGTH_LONG).show();

            }

        });

        // Initialize preferences
        preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // Initialize views
        urlEditText = findViewById(R.id.urlEditText);
        logoImageView = findViewById(R.id.logoImageView);
        instructionTextView = findViewById(R.id.instructionTextView);
        loadUrlButton = findViewById(R.id.loadUrlButton);



        // Restore the WebView state if it exists
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            // Show logo, instructions, and load URL button only if no saved state
            setupLogoAndInstructions();
            setupLoadUrlButton();
        }

        // Without usage access the user is sent to Settings, and onActivityResult starts the
        // blocklist download once access is granted.
        if (hasUsageStatsPermission()) {
            if (preferences != null && preferences.contains(KEY_SELECTED_URL)) {
                // Mulai aplikasi
                startDownloadBlockedPackages();
            }
        } else {
            requestUsageStatsPermission();
        }


    }


    /**
     * When the camera is refused, it asks again if Android allows a rationale, otherwise it shows
     * a dialog offering to ask again or exit.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android uses for a cancelled request, is treated as a
        // refusal.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    // Method untuk menampilkan dialog peringatan jika pengguna menolak izin kamera
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this).setTitle("Permission Denied").setMessage("Anda telah menolak izin kamera.\n Aplikasi ini memerlukan izin kamera untuk berfungsi dengan baik. \nApakah Anda ingin memberikan izin sekarang?").setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(apsissman9jambi2024.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    // Method untuk memeriksa apakah aplikasi berjalan atau tidak
    private boolean isAppRunning(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    //fungsi enkripsi adalah jika Token dikali kan ttd (@) dan kali kan web(#) jika hanya ingin satu nilai pilih salah satu (@) atau (#)
    public static String encrypt(String plaintext, String keyword) {
        StringBuilder encryptedText = new StringBuilder();
        int keywordIndex = 0;
        for (int i = 0; i < plaintext.length(); i++) {
            char c = plaintext.charAt(i);
            if (c == '.') {
                encryptedText.append('$');
            } else if (c == '/') {
                encryptedText.append('%');
            } else if (c == '-') {
                encryptedText.append('!');
            } else if (Character.isLetter(c)) {
                // Only letters advance the keyword position; for example with keyword "KB" the
                // text "a.b" gives 'a' shifted by 10 to 'k', '.' to '$', then 'b' shifted by 1 to
                // 'c', so "k$c".
                char encryptedChar = encryptChar(c, getShift(keyword.charAt(keywordIndex)));
                encryptedText.append(encryptedChar);
                // The modulo wraps the position back to 0, and an empty keyword would fail at
                // charAt before reaching it.
                keywordIndex = (keywordIndex + 1) % keyword.length();
            } else {
                encryptedText.append(c);
            }
        }
        return encryptedText.toString();
    }
    //fungsi dekripsi adalah jika Token dikali kan ttd (@) dan kali kan web(#) jika hanya ingin satu nilai pilih salah satu (@) atau (#)
    public static String decrypt(String ciphertext, String keyword) {
        StringBuilder decryptedText = new StringBuilder();
        int keywordIndex = 0;
        for (int i = 0; i < ciphertext.length(); i++) {
            char c = ciphertext.charAt(i);
            if (c == '$') {
                decryptedText.append('.');
            } else if (c == '%') {
                decryptedText.append('/');
            } else if (c == '!') {
                decryptedText.append('-');
            } else if (Character.isLetter(c)) {
                char decryptedChar = decryptChar(c, getShift(keyword.charAt(keywordIndex)));
                decryptedText.append(decryptedChar);
                keywordIndex = (keywordIndex + 1) % keyword.length();
            } else {
                decryptedText.append(c);
            }
        }
        return decryptedText.toString();
    }
    /**
     * Shifts forward within the letter's case; past 'z' or 'Z' it wraps, because c - (26 - shift)
     * equals c + shift - 26; for example 'y' with shift 3 gives 'b'.
     */
    private static char encryptChar(char c, int shift) {
        char encryptedChar = (char) (c + shift);
        if ((Character.isLowerCase(c) && encryptedChar > 'z') || (Character.isUpperCase(c) && encryptedChar > 'Z')) {
            encryptedChar = (char) (c - (26 - shift));
        }
        return encryptedChar;
    }
    /**
     * Shifts backward and wraps below 'a' or 'A' by adding 26; for example 'b' with shift 3 gives
     * 'y'.
     */
    private static char decryptChar(char c, int shift) {
        char decryptedChar = (char) (c - shift);
        if ((Character.isLowerCase(c) && decryptedChar < 'a') || (Character.isUpperCase(c) && decryptedChar < 'A')) {
            decryptedChar = (char) (26 - shift + c);
        }
        return decryptedChar;
    }
    /**
     * The keyword letter's alphabet position, case-insensitive: 'A' or 'a' is 0, 'K' is 10.
     */
    private static int getShift(char c) {
        return Character.toUpperCase(c) - 'A';
    }

    /**
     * Replaces everything with the local internet-blocked page; called by InternetCheck when the
     * device reaches the internet.
     */
    private void sembunyikan() {
        // Hide the logo, instruction, URL edit text, and load URL button
        logoImageView.setVisibility(View.GONE);
        instructionTextView.setVisibility(View.GONE);
        urlEditText.setVisibility(View.GONE);
        loadUrlButton.setVisibility(View.GONE);
        // Show the WebView
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
            webView.loadUrl("file:///android_asset/blokinet.html");
    }

    /**
     * If a base URL is saved, shows the WebView and opens the server's login page; otherwise shows
     * the activation widgets and hides the WebView.
     */
    private void setupLogoAndInstructions() {
        try {
            if (preferences != null) {
                if (preferences.contains(KEY_SELECTED_URL)) {
                    if (webView == null) {
                        webView = new WebView(this);
                    }
                    webView.setVisibility(View.VISIBLE);

                    String linksimpan = preferences.getString(KEY_SELECTED_URL, "");
                    // The login page path and its fixed query parameters are the same string used
                    // by setupLoadUrlButton and menu item 9.
                    String panggillink = linksimpan + "/loginqwerty2ol6?seuiidk6yode=AK3hyrkcmdoslclfkld288wjsks@Uqgkrtmd6500000AeYa&versicbt=versicbt24";
                    startWebView(panggillink);
                    logoImageView.setVisibility(View.GONE);
                    instructionTextView.setVisibility(View.GONE);
                    urlEditText.setVisibility(View.GONE);
                    loadUrlButton.setVisibility(View.GONE);
                } else {
                    logoImageView.setVisibility(View.VISIBLE);
                    instructionTextView.setVisibility(View.VISIBLE);
                    urlEditText.setVisibility(View.VISIBLE);
                    loadUrlButton.setVisibility(View.VISIBLE);

                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                }
            } else {
                Log.e("MyApp", "Preferences object is null");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the activation button and pre-fills the code field with the saved base URL when one
     * exists.
     */
    private void setupLoadUrlButton() {
        loadUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Kunci atau sandi yang digunakan untuk dekripsi
                    String keyword = "AKsoftware";
                    // Mengambil teks yang dimasukkan dari EditText
                    String enteredUrl = urlEditText.getText().toString().trim();
                    // Validasi apakah teks yang dimasukkan kosong atau tidak
                    if (!enteredUrl.isEmpty()) {
                        // Mendekripsi URL yang dimasukkan
                        String decryptedUrl = decrypt(enteredUrl, keyword);
                        // Memotong url yang terenkripsi
                        String[] potong = decryptedUrl.split("@");
                        // A code with no '@' or no '#' throws ArrayIndexOutOfBoundsException,
                        // which the catch below turns into the same invalid-code toast.
                        String potongambiltoken = potong[0].trim();
                        String[] ambilakhir = potong[1].trim().split("#");
                        String sesuai = ambilakhir[1].trim();
                        String enteredUrlok = ambilakhir[0].trim();
                        //memberikan syarat jika potongambiltoken sudah sesuai dan nilai hasil @ dan #
                        if (potongambiltoken.equals("Token") && sesuai.equals("aks")) {
                            String textaslikecil = enteredUrlok;
                            // Menambahkan "http://" ke awal URL
                            String ambillink = "http://" + textaslikecil;
                            //menambahkan link panggilan
                            String panggillink = ambillink + "/loginqwerty2ol6?seuiidk6yode=AK3hyrkcmdoslclfkld288wjsks@Uqgkrtmd6500000AeYa&versicbt=versicbt24";
                            // Memuat halaman web dengan URL yang diubah
                            startWebView(panggillink);
                            // Menyimpan URL yang diupload di preferences
                            SharedPreferences.Editor editor = preferences.edit();
                            // apply() writes in the background; the page loads right away from the
                            // local value.
                            editor.putString(KEY_SELECTED_URL, ambillink);
                            editor.apply();
                            // Menyembunyikan logo, instruksi, EditText URL, dan tombol Load URL
                            logoImageView.setVisibility(View.GONE);
                            instructionTextView.setVisibility(View.GONE);
                            urlEditText.setVisibility(View.GONE);
                            loadUrlButton.setVisibility(View.GONE);
                            // Menampilkan WebView
                            webView.setVisibility(View.VISIBLE);
                            // Menghapus latar belakang dari layout utama

                            View mainLayout = findViewById(R.id.relativeLayoutMain);
                            // Clears the layout background so the WebView is the only thing
                            // visible.
                            mainLayout.setBackgroundResource(android.R.color.transparent);

                        } else {
                            // Menampilkan pesan jika token yang dimasukkan tidak valid
                            showToast("Mohon Maaf Kode Aktivasi Yang anda masukan Ilegal\nTidak Terdeteksi Di database Kami.");
                        }
                    } else {
                        // Menampilkan pesan jika teks yang dimasukkan kosong
                        showToast("Silakan masukkan Kode Aktivasi terlebih dahulu.");
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                    showToast("Mohon Maaf Kode Aktivasi Yang anda masukan Ilegal\nTidak Terdeteksi Di database Kami.");
                }
            }
        });


        // Shows the saved base URL, not the activation code, in the code field.
        if (preferences.contains(KEY_SELECTED_URL)) {
            String selectedUrl = preferences.getString(KEY_SELECTED_URL, "");
            urlEditText.setText(selectedUrl);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Installs the client that handles titles, errors and the blocklist check, loads the URL, then
     * installs the chrome client that handles page permissions and file uploads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // If you will not use this method url links are opened in new brower not in webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                //untuk startDownloadBlockedPackages detect notification (multii/sliding aplikasi)
                if (hasUsageStatsPermission()) {
                    if (preferences != null && preferences.contains(KEY_SELECTED_URL)) {
                        // Mulai aplikasi
                        startDownloadBlockedPackages();
                    }
                } else {
                    requestUsageStatsPermission();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String customTitle = "--:EXAMBRO+ APSIS LC EXAMPLE SCHOOL - awal ~ welcome";
                setTitle(customTitle);
            }

            // Copies the page title into the hidden EditText that the exam-mode checks read, marks
            // the menu for rebuilding, and sends known error or intercepted-page titles to the
            // local error page.
            public void onPageFinished(WebView view, String url) {
                // Dismiss dialog after the page loads
                try {
                    // progressDialog is never shown anywhere in this class, so the catch handles
                    // the null here.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                setTitle(view.getTitle());

                //memasukan judul ke editText
                String titlejudul = view.getTitle();
                textView = findViewById(R.id.editText);//ambil dari id edittext
                textView.setText(titlejudul);

                setTitle(view.getTitle());
                invalidateOptionsMenu();

                isStarted = true;
                String preloadURL = preferences.getString(KEY_SELECTED_URL, "");
                String serverAddress = preloadURL.replace("http://", "");

                // Judul halaman error tertentu dialihkan ke halaman error lokal
                if (titlejudul.equals(serverAddress + "/loginqwerty2ol6")) {
                    // Tampilkan pesan Toast jika judul masih berupa alamat halaman login
                    Toast.makeText(apsissman9jambi2024.this, "Ilegal Sync", Toast.LENGTH_LONG).show();
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("Halaman web tidak tersedia")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("internet hotspot > login")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("504")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("Connection timed out")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("Server Hangup")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("732")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("404 Not Found")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("500")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("502")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("404")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("Document Error: Not Found")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }else if (titlejudul.equals("Mercusuar")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("503")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("404 Page Not Found")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("ERROR: Not Found")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("Account Suspended")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("Mercusuar - Situs Tidak Ditemukan")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                } else if (titlejudul.equals("Trustpositif")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }
                else if (titlejudul.equals("404 Not Found")) {
                    webView.loadUrl("file:///android_asset/erroruks.html");
                }

            }

            // Reports whether there is an active, connected network.
            private boolean isNetworkConnected() {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.loadUrl("file:///android_asset/erroruks.html");
                AlertDialog alertDialog = new AlertDialog.Builder(apsissman9jambi2024.this).create();
                alertDialog.setTitle("Unfunction System");
                alertDialog.setMessage("Tidak Tersambung ke Server Local.\nIP Server : 192.168.0.250\nHanya Bisa Untuk Server Apsis CBT");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() followed by startActivity with the same Intent runs onCreate
                        // again, which reloads the saved base URL.
                        finish();
                        startActivity(getIntent());
                    }
                });
                alertDialog.show();
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP status codes of 400 and above are reported here, and this block does
                // nothing with them; error pages are recognised by title in onPageFinished.
                if (errorResponse.getStatusCode() >= 400) {
                }
            }

        });

        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(@NonNull PermissionRequest request) {
                if (!isExamServer(request.getOrigin())) {
                    request.deny();
                    return;
                }
                String[] requestedResources = request.getResources();
                for (String r : requestedResources) {
                    if (r.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        // Ini adalah permintaan untuk akses kamera
                        request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                        break;
                    } else if (r.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        // Ini adalah permintaan untuk akses mikrofon
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                        break;
                    }
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Izin diberikan otomatis tanpa dialog hanya untuk halaman server ujian
                callback.invoke(origin, isExamServer(Uri.parse(origin)), false);
            }


            // file upload callback (Android 5.0+)
            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                });
                return true;
            }

            // Keeps the callback and opens a chooser for any file, with an extra camera option
            // that writes to a timestamped JPEG in a public Pictures subfolder.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                try {
                    File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleSoftFolder");
                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs();
                    }
                    // The name comes from the current time in milliseconds, for example
                    // "IMG_1000.jpg", so captures do not overwrite each other.
                    File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mCapturedImageURI = Uri.fromFile(file);

                    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    Intent chooserIntent = Intent.createChooser(i, "ExampleSoft Pilih File");
                    // The camera Intent is added as an initial option, so the user picks between
                    // taking a photo and choosing an existing file.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
                    startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                } catch (Exception e) {
                    // A failure is shown as a toast but mUploadMessage stays set, and the page
                    // waits for a result.
                    Toast.makeText(getBaseContext(), "Exception:" + e, Toast.LENGTH_LONG).show();
                }
            }

            // file upload callback (No.2)
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            // file upload callback (No.3)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }


        });


    }

    // Hanya halaman dari server ujian yang mendapat izin kamera, mikrofon dan lokasi
    private boolean isExamServer(Uri origin) {
        Uri server = Uri.parse(preferences.getString(KEY_SELECTED_URL, ""));
        return origin != null && server.getAuthority() != null && TextUtils.equals(origin.getScheme(), server.getScheme())
                && server.getAuthority().equalsIgnoreCase(origin.getAuthority());
    }

    /**
     * Handles two results: coming back from usage-access settings starts the blocklist check if
     * access was granted, and a file-chooser result is passed once to the pending upload callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_USAGE_STATS) {
            if (hasUsageStatsPermission()) {
                // Izin telah diberikan
                if (preferences != null && preferences.contains(KEY_SELECTED_URL)) {
                    // Mulai aplikasi
                    startDownloadBlockedPackages();
                }
            }
        }
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Without a pending callback there is nothing to answer, so the result is dropped.
            if (mUploadMessage == null)
                return;
            Uri result = null;
            try {
                if (resultCode != RESULT_OK) {
                    result = null;
                } else {
                    // retrieve from the private variable if the intent is null
                    result = intent == null ? mCapturedImageURI : intent.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
            }

            mUploadMessage.onReceiveValue(result);
            // Cleared so each WebView file request is answered exactly once.
            mUploadMessage = null;
        }
    }

    /**
     * During an exam, Back only shows a warning; otherwise it asks to confirm and then ends the
     * whole process.
     */
    @Override
    public void onBackPressed() {
        textView = findViewById(R.id.editText);
        if (textView != null && textView.getText() != null) {
            String statusUtuh = textView.getText().toString();
            String[] cek = statusUtuh.split("-");
            // Same status parsing as elsewhere, but written with defaults so a title without "-"
            // or spaces gives an empty status instead of throwing.
            String status = (cek.length > 1) ? cek[1].trim() : "";
            String[] ambil = status.split(" ");
            String ambilStatus = (ambil.length > 0) ? ambil[0].trim() : "";

            if("Semoga".equals(ambilStatus)){
                Toast.makeText(this, "Anda tidak Bisa Menggunakan Fitur Ini\nAtau Keluar dari Mode Soal, Silahkan Fokus Di Interface Ini\nJika Anda Melanggar Aturan Ini, Maka Anda Akan Di Blokir Dari Mode Ujian\n\n\nTerima Kasih Atas Perhatiannya", Toast.LENGTH_LONG).show();
            }else {
                // Jika tidak, tampilkan dialog keluar aplikasi
                new AlertDialog.Builder(this)
                        .setTitle("Keluar")
                        .setMessage("Yakin keluar dari aplikasi ?")
                        .setNegativeButton("NO", null)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // System.exit stops the whole process, skipping the rest of the
                                // Activity lifecycle.
                                System.exit(0);
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            // Reached only when the hidden EditText is missing from the layout.
            Toast.makeText(this, "Tidak dapat mengambil status karena null", Toast.LENGTH_SHORT).show();
        }
    }

    // Method untuk membuat menu options
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        textView = findViewById(R.id.editText);//ambil dari id edittext
        if (textView != null) {
            String Statusutuh = textView.getText().toString();
            try {
                String kata2 = "aksoftware";
                // Example: "Bapak : Guru - Kelas" splits into "Bapak" and "Guru - Kelas", whose
                // part before '-' is "Guru".
                String arr[] = Statusutuh.split(":");
                if (arr.length >= 2) {
                    String Status = arr[0].trim();//awal
                    String Statusblok = arr[1].trim().split("-")[0].trim();//blok
                    if (isStarted) {
                        // "aksoftware" before the colon gives only sync and about.
                        if (Status.equals(kata2)) {
                            isStarted = false;
                            menu.add(Menu.NONE, 9, 1, "Sync Ulang");
                            menu.add(Menu.NONE, 3, 2, "About");

                            //menu siswa
                        } else if (Status.equals("Ananda")) {
                            if (Statusutuh != null && !Statusutuh.isEmpty()) {
                                String cek[] = Statusutuh.split("-");
                                if (cek.length >= 2) {
                                    String Status1 = cek[1].trim();
                                    String ambil[] = Status1.split(" ");
                                    String ambilStatus = ambil[0].trim();
                                    if (ambilStatus.equals("Semoga")) {
                                        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                                    } else {
                                        menu.add(Menu.NONE, 7, 1, "Mulai Ujian");
                                        menu.add(Menu.NONE, 6, 2, "Nilai");
                                        menu.add(Menu.NONE, 2, 3, "Logout");
                                        menu.add(Menu.NONE, 3, 4, "About");
                                    }isStarted = false;

                                }
                            }
                            //menu guru
                        } else if (Status.equals("Bapak") || Status.equals("Ibu")) {
                            menu.add(Menu.NONE, 1, 1, "Kontrol Ujian");
                            menu.add(Menu.NONE, 4, 3, "Nilai");
                            menu.add(Menu.NONE, 11, 2, "Banksoal");
                            menu.add(Menu.NONE, 5, 4, "Data User");
                            menu.add(Menu.NONE, 2, 5, "Logout");
                            menu.add(Menu.NONE, 3, 6, "About");
                            isStarted = false;
                        } else {
                            // Any other role: "Block" before the '-' leaves only About; otherwise
                            // sync and reset are offered.
                            if (Statusblok.equals("Block")) {
                                menu.add(Menu.NONE, 3, 1, "About");
                                isStarted = false;
                            } else {
                                menu.add(Menu.NONE, 9, 1, "Sync Ulang");
                                menu.add(Menu.NONE, 12, 2, "Reset Xambro");
                                menu.add(Menu.NONE, 3, 3, "About");
                                isStarted = false;
                            }

                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return true;
    }


    /**
     * Maps menu item ids to server paths under the saved base URL; id 3 shows a toast and id 12
     * starts the reset dialog.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        textView = findViewById(R.id.editText);
        String ambillink=preferences.getString(KEY_SELECTED_URL, "");
        if (item.getItemId() == 1) {
            webView.loadUrl(ambillink+"/kontrolujian#main-nav");
        } else if (item.getItemId() == 2) {
            webView.loadUrl(ambillink+"/logoutqwerty2ol6");
        } else if (item.getItemId() == 3) {
            Toast.makeText(this, "Copyright : ExampleSoft \nPost : Exampletown", Toast.LENGTH_LONG).show();
        }  else if (item.getItemId() == 4) {
            webView.loadUrl(ambillink+"/nilai#main-nav");
        }  else if (item.getItemId() == 5) {
            webView.loadUrl(ambillink+"/daftarsiswa#main-nav");
        }  else if (item.getItemId() == 6) {
            webView.loadUrl(ambillink+"/nilaisiswa#main-nav");
        }  else if (item.getItemId() == 7) {
            webView.loadUrl(ambillink+"/welcomescreenqwerty2ol6#main-nav");
        }  else if (item.getItemId() == 8) {
            webView.loadUrl(ambillink+"/welcomescreenqwerty2ol6#main-nav");
        }  else if (item.getItemId() == 9) {
            webView.loadUrl(ambillink+"/loginqwerty2ol6?seuiidk6yode=AK3hyrkcmdoslclfkld288wjsks@Uqgkrtmd6500000AeYa&versicbt=versicbt24");
        }  else if (item.getItemId() == 10) {
            webView.loadUrl(ambillink+"/buatmati");
        }  else if (item.getItemId() == 11) {
            webView.loadUrl(ambillink+"/banksoalhp");
        }  else if (item.getItemId() == 12) {
            // Returns true at once so the reset is not also passed to the superclass.
            clearSavedUrl();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
    // Method untuk mereset Kode Aktivasi

    private void clearSavedUrl() {
        if (preferences.contains(KEY_SELECTED_URL)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Konfirmasi Reset Xambro");
            builder.setMessage("Apakah Anda yakin ingin mereset Reset Xambro?");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Menghapus URL yang disimpan dari preferences

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(KEY_SELECTED_URL);
                    editor.apply();
                    // Menampilkan pesan bahwa Xambro Telah di reset ulang

                    showToast("Xambro Direset Seperti Semula,\n Terima Kasih \n Anda Bisa Memasukan Kode Aktivasi Baru.");
                    // Memuat ulang halaman untuk menampilkan perubahan

                    Intent intent = getIntent();
                    // Restarting with the same Intent reruns onCreate, which sees no saved URL and
                    // shows the activation widgets.
                    if (intent != null) {
                        finish();
                        startActivity(intent);
                    }
                }
            });
            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tutup dialog tanpa tindakan lebih lanjut

                    showToast("Reset Xambro dibatalkan");
                }
            });

            builder.show();
        } else {
            // Menampilkan pesan bahwa tidak ada Kode Aktivasi yang disimpan untuk direset
            showToast("Tidak ada Kode Aktivasi yang disimpan untuk direset.");
        }
    }

    // Memblokir tampilan dan membunyikan alarm jika perangkat tersambung ke internet
    private static class InternetCheck extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private WebView webView;

        InternetCheck(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Skips the network call when no network is connected.
            if (isInternetAvailable()) {
                try {
                    // Google's homepage serves as the reachability probe; only a 200 response
                    // within the 1.5 s connect and read timeouts counts as being online.
                    URL url = new URL("https://www.google.com");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(1500); // Set timeout for connection attempt
                    urlConnection.setReadTimeout(1500);
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    urlConnection.disconnect();
                    // The code is read before disconnect; a redirect or any other status counts as
                    // offline.
                    return responseCode == HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    Log.e("InternetCheck", "Error checking internet connection", e);
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            if (isConnected) {
                // The cast assumes the context passed in is this Activity, which is how
                // onWindowFocusChanged builds the task.
                apsissman9jambi2024 activity = (apsissman9jambi2024) context;
                activity.sembunyikan();
                Toast.makeText(context, "Tersambung ke Internet/Paket Data", Toast.LENGTH_SHORT).show();
                // Cookies are removed and written to storage so no server session stays usable
                // while blocked.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                // sembunyikan already loads this page; loading it again through the stored WebView
                // reference gives the same result.
                webView.loadUrl("file:///android_asset/blokinet.html");
                activity.playAlarmSound();
            }
        }

        // Method untuk mengecek ketersediaan server berdasarkan IP dan port
        private boolean isServerReachable(String ip, int port, int timeout) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), timeout);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        // Method untuk mengecek konektivitas jaringan
        private boolean isInternetAvailable() {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
