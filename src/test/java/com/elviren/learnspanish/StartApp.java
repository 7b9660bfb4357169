package com.elviren.learnspanish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: launches BMainActivity under Robolectric as Android would on a first
 * start, and prints what the main screen shows. Not a test (surefire does not pick up its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File db = main.getDatabasePath("spanish_database.db");
        System.out.println("Database copied: " + db.exists() + " (" + db.length() + " bytes)");
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        printButtons(main.findViewById(android.R.id.content));
    }

    private static void printButtons(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) System.out.println("Button: " + ((Button) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
