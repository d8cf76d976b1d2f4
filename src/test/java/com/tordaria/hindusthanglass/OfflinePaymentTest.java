/*
 * Follows a staff member's payment from offline capture, through upload, to deletion. The test
 * first cuts the network, grants location permission and feeds a GPS fix. It then fills the
 * receive-payment form, checks that validation blocks incomplete input, and reads the saved row
 * back through DBController. Next it opens the saved-payments list, tries an upload with no
 * network, restores Wi-Fi and uploads, checking both the local upstat and the stub server's copy.
 * Finally it deletes the row. The steps must run in this order, because each depends on what the
 * previous one left in the local database and on the server.
 */
package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.tordaria.hindusthanglass.GetSet.GetSetSavePayments;
import com.tordaria.hindusthanglass.UtilHelper.DBController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J8 receive a payment offline, J9 upload or delete it. */
public class OfflinePaymentTest extends AppTestBase {

    @Test
    public void aPaymentTakenOfflineIsSavedUploadedAndDeleted() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Connectivity.isConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Permission and a simulated fix are set before the screen opens. The fix gets the current
        // time, and its coordinates 9.9312 and 76.2673 are checked on the saved row below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.9312);
        here.setLongitude(76.2673);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        tapTile(dashboard, "6");
        ActivityReceivePayment receive = next(dashboard, ActivityReceivePayment.class);
        // Opens the same on-device database that the screen writes to, so the test can read the
        // saved rows directly.
        DBController db = new DBController(app);
        receive.findViewById(R.id.payBtn).performClick();
        // The customer is checked first, and a missing one is reported by a toast.
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        ((Spinner) receive.findViewById(R.id.spinnerCustomer)).setSelection(2);
        ((Spinner) receive.findViewById(R.id.spinnerBank)).setSelection(1);
        ((Spinner) receive.findViewById(R.id.spinnerPaymentMode)).setSelection(3);
        type(receive, R.id.refnum, "CASH77");
        receive.findViewById(R.id.payBtn).performClick();
        // A missing amount shows as a field error and saves nothing, so the table is still empty.
        assertEquals("Please enter amount", ((EditText) receive.findViewById(R.id.amount)).getError().toString());
        assertTrue(db.getAllSavePayments().isEmpty());

        type(receive, R.id.amount, "2500");
        receive.findViewById(R.id.payBtn).performClick();
        // Spinner positions 2, 1 and 3 come back as custSl 2, bankSl 1 and paySl 3, with the names
        // "Bright Interiors" and "Cash", the simulated coordinates and upstat 0.
        GetSetSavePayments saved = db.getAllSavePayments().get(0);
        assertEquals("2 Bright Interiors 1 3 Cash 9.9312 76.2673 0", saved.getCustSl() + " " + saved.getCustNm() + " "
                + saved.getBankSl() + " " + saved.getPaySl() + " " + saved.getPayNm() + " " + saved.getLat() + " "
                + saved.getLng() + " " + saved.getUpstat());

        // Saving the payment opens the saved-payments list.
        ActivitySavedPayment list = next(receive, ActivitySavedPayment.class);
        final View row = loadedRow(list, R.id.recyclerProject, 0);
        assertEquals("Bright Interiors Not uploaded", text(row, R.id.custNm) + " " + text(row, R.id.upstat));
        row.findViewById(R.id.uploadBtn).performClick();
        // While offline, the upload is refused with a toast, and the row stays not uploaded.
        assertEquals("No Internet Connection Found", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network makes isConnected return true for the next tap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        row.findViewById(R.id.uploadBtn).performClick();
        // The upload completes asynchronously, so the test waits for its success toast before
        // checking state.
        waitFor(() -> "Payment uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", db.getAllSavePayments().get(0).getUpstat());
        // Both the database row and the re-read list row now show the payment as uploaded.
        assertEquals("Uploaded", text(loadedRow(list, R.id.recyclerProject, 0), R.id.upstat));
        JSONArray payments = serverState().getJSONArray("payments");
        JSONObject stored = payments.getJSONObject(payments.length() - 1);
        // The server copy carries the date saved offline, along with the reference, customer sl,
        // amount and coordinates.
        assertEquals("CASH77 2 2500 9.9312 76.2673 " + saved.getDate() + " 0", stored.getString("refno") + " "
                + stored.getString("cust") + " " + stored.getString("am") + " " + stored.getString("lat") + " "
                + stored.getString("lng") + " " + stored.getString("date") + " " + stored.getString("stat"));

        // Deleting the only row empties the database, and the list screen then shows noData.
        loadedRow(list, R.id.recyclerProject, 0).findViewById(R.id.deleteBtn).performClick();
        assertTrue(db.getAllSavePayments().isEmpty());
        assertEquals(View.VISIBLE, list.noData.getVisibility());
    }
}
