package com.tordaria.hindusthanglass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/**
 * The README's start command: starts the stub server and the app from its launcher under
 * Robolectric and prints the screen it opens. With -Duser=... -Dpassword=... it signs in too and
 * prints the dashboard. Not one of the tests (surefire runs it only when named).
 */
public class StartApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        print(start());
        String user = System.getProperty("user");
        if (user != null) {
            print(signIn(user, System.getProperty("password", "")));
        }
    }

    static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        View root = screen.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            if (view instanceof RecyclerView) {
                System.out.println("  list of " + ((RecyclerView) view).getAdapter().getItemCount() + ":");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
