/*
 * Covers start-up routing, sign-in and the dashboard, using the AppTestBase helpers against the
 * stub server. It checks what sign-in stores in DBController and what the dashboard shows. It also
 * checks field validation, tiles that have no screen, the offline case, and syncing lists whose
 * entries are incomplete.
 */
package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tordaria.hindusthanglass.Adapter.AdapterDashboardItem;
import com.tordaria.hindusthanglass.UtilHelper.DBController;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 sign in, J3 dashboard. */
public class StartTest extends AppTestBase {

    @Test
    public void startGoesToLoginWithoutAUserAndToTheDashboardWithOne() throws Exception {
        // With no stored user, start lands on login. After sign-in, a freshly built splash must go
        // straight to the dashboard.
        start();
        signIn(CUSTOMER, CUSTOMER_PASSWORD);
        next(Robolectric.buildActivity(ActivitySplash.class).setup().get(), ActivityDashboard.class);
    }

    @Test
    public void signingInStoresTheUserAndListsAndShowsTheirTiles() throws Exception {
        signIn(STAFF, STAFF_PASSWORD);
        DBController db = new DBController(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals("Meera Nair", db.getPersonName());
        assertEquals(STAFF, db.getPersonUsername());
        // Sign-in stores the customer, bank and payment-mode lists locally. Reading index 2 or 3
        // shows that more than the first entry was kept.
        assertEquals("Bright Interiors", db.getAllCust().get(2).getName());
        assertEquals("Federal Bank", db.getAllBank().get(2).getName());
        assertEquals("Cash", db.getAllPmod().get(3).getName());
        // Staff gets seven tiles, with Receive Payment first.
        assertEquals(7, AdapterDashboardItem.items.size());
        assertEquals("Receive Payment", AdapterDashboardItem.items.get(0).getTitle());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() throws Exception {
        final ActivityLogin login = start();
        login.findViewById(R.id.loginBtn).performClick();
        // An empty field gets an error and nothing is sent. Username is checked before password.
        assertEquals("Please enter username", ((EditText) login.findViewById(R.id.username)).getError().toString());
        type(login, R.id.username, CUSTOMER);
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.password)).getError().toString());

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // The dialog shows the server's message as sent.
        assertEquals("Invalid username or password", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        // A failed sign-in stores no person row.
        assertFalse(new DBController(login).isPersonExists("1"));
    }

    @Test
    public void aTileWithNoScreenOpensTheErrorScreenAndOfflineTilesToast() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        // Tile 9 has no screen, so the dashboard opens ActivityError.
        tapTile(dashboard, "9");
        next(dashboard, ActivityError.class);

        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tile only shows a toast and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapTile(dashboard, "10");
        assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(dashboard).getNextStartedActivity() == null);
    }

    @Test
    public void aListWithAnIncompleteEntryLeavesNoTransactionOpen() throws Exception {
        DBController db = new DBController(org.robolectric.RuntimeEnvironment.getApplication());
        // The one entry has only nm. Each sync call gets it, and the database must not be left
        // inside a transaction afterwards.
        JSONArray incomplete = new JSONArray("[{\"nm\":\"Cash\"}]");
        db.sync_nav(incomplete);
        db.sync_cust(incomplete);
        db.sync_bank(incomplete);
        db.sync_pmod(incomplete);
        assertFalse(db.getWritableDatabase().inTransaction());
    }
}
