/*
 * Starts the main activity in Robolectric the way the home-screen launcher would and, when a code
 * is given, enters it and presses the load button. It then prints a text snapshot of the screen:
 * the activity title, every visible direct child of the main layout with its resource name and
 * what it shows, the latest toast, and any dialog still open.
 */
package com.zalrolix.xambrosman9jambi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the activity as the phone's launcher opens it, types the code given as
 * -Dcode=... (if any) into the code field, taps the button and prints what the screen then shows.
 * Run with: mvn -q test -Dtest=Launch [-Dcode=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // An ACTION_MAIN intent with the LAUNCHER category is what the home screen sends, so the
        // activity receives the same intent it gets on a phone.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are looked up.
        apsissman9jambi2024 activity = Robolectric.buildActivity(apsissman9jambi2024.class, launcher).setup().get();
        String code = System.getProperty("code");
        if (code != null) {
            ((EditText) activity.findViewById(R.id.urlEditText)).setText(code);
            activity.findViewById(R.id.loadUrlButton).performClick();
            // Idling the main looper runs the work the click posted, so any toast, dialog or page
            // load it triggers is in place before printing.
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Judul   : " + activity.getTitle());
        ViewGroup main = activity.findViewById(R.id.relativeLayoutMain);
        // Only direct children of the main layout are walked; views nested deeper are not listed.
        for (int i = 0; i < main.getChildCount(); i++) {
            View view = main.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                // Every visible child needs a resource id here, because its printed name is looked
                // up from that id.
                String name = activity.getResources().getResourceEntryName(view.getId());
                String shown = view.getContentDescription() != null ? "[" + view.getContentDescription() + "]" : "";
                if (view instanceof TextView) {
                    TextView text = (TextView) view;
                    // Text views, including EditText and Button, show their text instead of a
                    // content description; an empty code field prints its hint, e.g. "(petunjuk:
                    // ...)".
                    shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "(petunjuk: " + text.getHint() + ")";
                } else if (view instanceof WebView) {
                    shown = "halaman " + shadowOf((WebView) view).getLastLoadedUrl();
                }
                System.out.println(view.getClass().getSimpleName() + " " + name + " " + shown);
            }
        }
        // Prints "null" when no toast was shown.
        System.out.println("Toast   : " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was already dismissed is skipped, so only what is still on screen appears.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog  : " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
    }
}
