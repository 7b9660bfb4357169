package com.elviren.learnspanish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/** Test helpers: run what the main looper holds, and click a view by its label as a user would. */
final class Ui {

    private Ui() {
    }

    /** Runs the main looper's due messages, then a second more, in small steps (Picasso posts late). */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Clicks the shown view whose text is the string resource label, then idles. */
    static void click(Activity activity, int label) {
        click(activity.getWindow().getDecorView(), activity.getString(label));
    }

    static void click(View root, String label) {
        View view = find(root, label);
        if (view == null) {
            throw new AssertionError("No shown view labelled " + label);
        }
        view.performClick();
        idle();
    }

    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
