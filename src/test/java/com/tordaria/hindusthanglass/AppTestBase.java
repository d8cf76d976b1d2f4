package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.Adapter.AdapterDashboardItem;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Starts the stub server (stubs/server) once for the test run, points the app's requests at it,
 * and walks the app from screen to screen as its intents say.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String CUSTOMER = "9847012345", CUSTOMER_PASSWORD = "glass123";
    static final String STAFF = "staff01", STAFF_PASSWORD = "staff123";
    static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        if (data != null) {
            return;
        }
        data = Files.createTempDirectory("stub").toFile();
        final Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0",
                "--data", data.getPath()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("hindusthanglass.server", "http://127.0.0.1:" + line.replace("listening on ", ""));
    }

    /** What the stub server holds: the payments and tokens the app posted. */
    static JSONObject serverState() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(data, "state.json").toPath()), "UTF-8"));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static ActivityLogin start() {
        return next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityLogin.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static ActivityDashboard signIn(String username, String password) throws Exception {
        final ActivityLogin login = start();
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> login.isFinishing());
        return next(login, ActivityDashboard.class);
    }

    /** The view of a list's row, laid out as the screen would show it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the dashboard tile with that menu sl. */
    static void tapTile(ActivityDashboard dashboard, String sl) {
        for (int i = 0; i < AdapterDashboardItem.items.size(); i++) {
            if (AdapterDashboardItem.items.get(i).getId().equals(sl)) {
                row((RecyclerView) dashboard.findViewById(R.id.recyclerView), i).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + sl);
    }

    /** Waits for a loaded list and returns its row. */
    static View loadedRow(Activity activity, int listId, final int position) throws Exception {
        final RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > position);
        return row(list, position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
