/*
 * Drives the customer's dashboard tiles end to end against the stub server. Each test signs in as
 * the customer, taps a tile by its menu sl, follows the started intent to the next screen, and
 * checks what that screen loads or posts. The payment test then reads the server's saved state,
 * and the statement test reads the downloaded file from the cache directory. The last test builds
 * screens from hand-made intents to reach the error paths. All tests share the one server that the
 * base class starts, so payments accumulate across tests and the checks read the newest one.
 */
package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A customer's tiles: J4 pay, J5 statement, J6 and J12 bills, J7 estimates. */
public class CustomerJobsTest extends AppTestBase {

    /**
     * Waits until the most recently shown dialog is a SweetAlertDialog, then returns it. The wait
     * fails after the base class's time limit.
     */
    static SweetAlertDialog dialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void payChecksItsFieldsThenPostsAPendingPayment() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        tapTile(dashboard, "1");
        final ActivityPayment pay = next(dashboard, ActivityPayment.class);
        final Spinner bank = pay.findViewById(R.id.spinnerBank), mode = pay.findViewById(R.id.spinnerPaymentMode);
        // Waits until both spinners have been filled from the server, with 3 bank entries and 4
        // payment-mode entries; selecting position 2 before that would be out of range.
        waitFor(() -> bank.getCount() == 3 && mode.getCount() == 4);

        // With nothing chosen, the bank is checked first, and the failure is reported by a toast
        // rather than by a field error.
        pay.findViewById(R.id.payBtn).performClick();
        assertEquals("Please select Bank", ShadowToast.getTextOfLatestToast());
        // Position 2 in each spinner. The server copy checked below shows both bank and mtd as
        // "2".
        bank.setSelection(2);
        mode.setSelection(2);
        pay.findViewById(R.id.payBtn).performClick();
        // The reference number is checked after the spinners, and a failure shows as an error on
        // the EditText.
        assertEquals("Please enter reference number", ((EditText) pay.findViewById(R.id.refnum)).getError().toString());
        type(pay, R.id.refnum, "UTR555");
        // A non-numeric amount gets past the field checks and ends in the "Some error occurred"
        // dialog instead of a field error.
        type(pay, R.id.amount, "ten");
        pay.findViewById(R.id.payBtn).performClick();
        assertEquals("Some error occurred", dialog().getContentText());
        dialog().dismiss();

        type(pay, R.id.amount, "1500");
        pay.findViewById(R.id.payBtn).performClick();
        SweetAlertDialog success = dialog();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, success.getAlertType());
        // Pressing the success dialog's confirm button closes the payment screen.
        success.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(pay.isFinishing());

        // The stub server appends each posted payment, and all tests share it, so the newest entry
        // is the one just made. Expected values: reference UTR555, bank 2, mode 2, amount 1500,
        // customer 1 and stat 0.
        JSONArray payments = serverState().getJSONArray("payments");
        JSONObject stored = payments.getJSONObject(payments.length() - 1);
        assertEquals("UTR555 2 2 1500 1 0", stored.getString("refno") + " " + stored.getString("bank") + " "
                + stored.getString("mtd") + " " + stored.getString("am") + " " + stored.getString("cust") + " " + stored.getString("stat"));
    }

    @Test
    public void statementIsWrittenDownloadedAndOpened() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        tapTile(dashboard, "2");
        final ActivityDashboard from = dashboard;
        // The viewer is started only after tile 2's request returns, so the test peeks until an
        // intent appears, without consuming it. next() then takes that intent and opens the
        // screen.
        waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = org.robolectric.Shadows.shadowOf(dashboard).peekNextStartedActivity();
        // The file extra is a PDF URL whose file name is the customer's username followed by
        // ".pdf".
        assertEquals("https://www.storefront.example/app_est/pdf/" + CUSTOMER + ".pdf", intent.getStringExtra("file"));

        final ActivityPdfViewerNew viewer = next(dashboard, ActivityPdfViewerNew.class);
        // Once the progress bar is gone, the test expects the download to be in the cache as
        // statement.pdf.
        waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF reads back intact for
        // the startsWith and contains checks.
        String pdf = new String(Files.readAllBytes(new File(viewer.getCacheDir(), "statement.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("2026-11-05  Bill 101  Taxable 12500.40  GST 2250.08  Invoice 14750.00"));
        // The one-page statement gives exactly one child in the pages layout.
        assertEquals(1, ((android.widget.LinearLayout) viewer.findViewById(R.id.pages)).getChildCount());
    }

    @Test
    public void myBillsListsProjectsThenTheirBillsWithTaxes() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        tapTile(dashboard, "3");
        ActivityMyBills projects = next(dashboard, ActivityMyBills.class);
        View project = loadedRow(projects, R.id.recyclerView, 0);
        assertEquals("Villa Glazing", text(project, R.id.pnm));
        project.performClick();

        // The bills screen opens for the tapped project, and its first row is compared field by
        // field as text.
        ActivityMyBIllsView bills = next(projects, ActivityMyBIllsView.class);
        View bill = loadedRow(bills, R.id.recyclerView, 0);
        // Worked check of the expected row: GST 1125.04 + 1125.04 + 0.00 = 2250.08. Invoice amount
        // 12500.40 + 2250.08 - 0.48 = 14750.00. Because the values are compared as strings, their
        // formatting must match exactly.
        assertEquals("2026-11-05 12500.40 1125.04 1125.04 0.00 2250.08 -0.48 14750.00",
                text(bill, R.id.invdt) + " " + text(bill, R.id.taxam) + " " + text(bill, R.id.cgst) + " "
                        + text(bill, R.id.sgst) + " " + text(bill, R.id.igst) + " " + text(bill, R.id.gst) + " "
                        + text(bill, R.id.round) + " " + text(bill, R.id.invcam));
    }

    @Test
    public void billsToPayOpenAProjectsBills() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        // Tile 13 opens the same project list screen as tile 3.
        tapTile(dashboard, "13");
        ActivityMyBills projects = next(dashboard, ActivityMyBills.class);
        loadedRow(projects, R.id.recyclerView, 0).performClick();
        ActivityMyBIllsView bills = next(projects, ActivityMyBIllsView.class);
        // Tapping the first project passes pno "1" to the bills screen; the second bill row
        // (position 1) shows 9912.00.
        assertEquals("1", bills.getIntent().getStringExtra("pno"));
        assertEquals("9912.00", text(loadedRow(bills, R.id.recyclerView, 1), R.id.invcam));
    }

    @Test
    public void myEstimatesOpenTheirItemsAndTotals() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        tapTile(dashboard, "5");
        ActivityMyEstimate estimates = next(dashboard, ActivityMyEstimate.class);
        View estimate = loadedRow(estimates, R.id.recyclerEstimate, 0);
        // The first estimate's amount, 16344.00, reappears below as tabt in the footer row.
        assertEquals("EST-001 16344.00", text(estimate, R.id.estimate) + " " + text(estimate, R.id.amount));
        estimate.performClick();

        ActivityMyEstimateDetails details = next(estimates, ActivityMyEstimateDetails.class);
        // txttitle is looked up through the window's decor view and should show the estimate
        // number of the tapped row.
        assertEquals("EST-001", text(details.getWindow().getDecorView(), R.id.txttitle));
        View item = loadedRow(details, R.id.recyclerEstimate, 0);
        // Worked check: area 4.320 × rate 1450.00 = 6264.00, the expected total.
        assertEquals("Clear float glass 4.320 1450.00 6264.00 sqm", text(item, R.id.description) + " "
                + text(item, R.id.area) + " " + text(item, R.id.rate) + " " + text(item, R.id.total) + " " + text(item, R.id.unit));
        // Position 2 is read as the footer row. Its tabt of 16344.00 matches the amount shown on
        // the estimates list.
        View footer = loadedRow(details, R.id.recyclerEstimate, 2);
        assertEquals("16344.00 1470.96 0.08 19286.00", text(footer, R.id.tabt) + " " + text(footer, R.id.cgst) + " "
                + text(footer, R.id.round) + " " + text(footer, R.id.net));
    }

    @Test
    public void anErrorAnswerShowsNoDataAndAFailedDownloadTellsTheUser() throws Exception {
        // A hand-made intent with cno 999, which the stub server answers with an error, so the
        // screen shows noData and keeps the list hidden.
        Intent intent = new Intent().putExtra("cno", "999").putExtra("unit", "sqm").putExtra("title", "EST-999");
        final ActivityMyEstimateDetails details = Robolectric.buildActivity(ActivityMyEstimateDetails.class, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.recyclerEstimate).getVisibility());

        // A statement URL that has no file on the server. The viewer shows noData and a toast
        // instead of pages.
        Intent missing = new Intent().putExtra("file", "https://www.storefront.example/app_est/pdf/nobody.pdf");
        final ActivityPdfViewerNew viewer = Robolectric.buildActivity(ActivityPdfViewerNew.class, missing).setup().get();
        waitFor(() -> viewer.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals("Unable to load the statement", ShadowToast.getTextOfLatestToast());
    }
}
