/*
 * Tests the staff screens that pick a customer and a date range, load a list from the stub server
 * and show rows. choose() fills in the picker screen: it waits for the customers, selects one,
 * sets both dates through pickDate() and presses the button. The test then follows the activity it
 * started. The last two tests build screens straight from intents. One checks the server's
 * filtering. The other points the shared RequestHandler queue at a refused port and restores it
 * afterwards.
 */
package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

/** Staff tiles: J10 customer bills, J11 customer estimates, J13 payment status, J14 history. */
public class StaffListsTest extends AppTestBase {

    /**
     * Opens the date picker behind a field, sets the date and confirms it. The month is
     * zero-based, as DatePickerDialog expects, so 10 means November.
     */
    static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback. The field text is then set before the
        // caller reads it or presses the button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the customers, then picks one and the dates, and presses the button. */
    static void choose(Activity screen, int customer, int fromMonth, int toMonth, int toDay) throws Exception {
        final Spinner customers = screen.findViewById(R.id.spinnerCustomer);
        // The spinner is filled from the server, so selecting before it holds four entries would
        // fall outside the list.
        waitFor(() -> customers.getCount() == 4);
        customers.setSelection(customer);
        pickDate(screen, R.id.fdt, 2026, fromMonth, 1);
        pickDate(screen, R.id.tdt, 2026, toMonth, toDay);
        screen.findViewById(R.id.payBtn).performClick();
    }

    @Test
    public void customerBillsOfAllProjectsInARange() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        tapTile(dashboard, "10");
        ActivitySelectCustomer select = next(dashboard, ActivitySelectCustomer.class);
        select.findViewById(R.id.payBtn).performClick();
        // Pressing the button before choosing a customer only shows a toast.
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        choose(select, 2, 10, 11, 31);
        // Picker month 10 day 1 shows as 1-11-2026, and month 11 day 31 as 31-12-2026. The field
        // is day-month-year, with a one-based month and no zero padding.
        assertEquals("1-11-2026 31-12-2026", text(select.getWindow().getDecorView(), R.id.fdt) + " "
                + text(select.getWindow().getDecorView(), R.id.tdt));

        ActivityCustomerBill bills = next(select, ActivityCustomerBill.class);
        View bill = loadedRow(bills, R.id.recyclerView, 0);
        assertEquals("2026-11-20 0.00 4275.14 0.11 28026.00", text(bill, R.id.invdt) + " " + text(bill, R.id.cgst) + " "
                + text(bill, R.id.igst) + " " + text(bill, R.id.round) + " " + text(bill, R.id.invcam));
        // November through December covers both bills of customer 2. The next-to-last test shows
        // that December alone gives one.
        assertEquals(2, bills.adapter.getItemCount());
    }

    @Test
    public void projectBillsGoThroughTheCustomerPickerWithTheProject() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        tapTile(dashboard, "8");
        ActivityMyBills projects = next(dashboard, ActivityMyBills.class);
        // Row 2 is the third project. Its number, 3, reaches the picker as the pno extra.
        loadedRow(projects, R.id.recyclerView, 2).performClick();
        ActivitySelectCustomer select = next(projects, ActivitySelectCustomer.class);
        assertEquals("3", select.getIntent().getStringExtra("pno"));
        // Customer 3 over November alone. For project 3, the first bill row is 18880.00.
        choose(select, 3, 11, 11, 31);
        ActivityCustomerBill bills = next(select, ActivityCustomerBill.class);
        assertEquals("18880.00", text(loadedRow(bills, R.id.recyclerView, 0), R.id.invcam));
    }

    @Test
    public void customerEstimatesOpenTheirDetails() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        tapTile(dashboard, "7");
        ActivityMyBills projects = next(dashboard, ActivityMyBills.class);
        loadedRow(projects, R.id.recyclerView, 0).performClick();
        ActivitySelectCustomer select = next(projects, ActivitySelectCustomer.class);
        // Reached from tile 7, the same picker leads to the estimate list rather than to bills.
        choose(select, 1, 11, 11, 31);
        ActivityCustomerEstimate estimates = next(select, ActivityCustomerEstimate.class);
        View estimate = loadedRow(estimates, R.id.recyclerEstimate, 0);
        assertEquals("EST-003 729.00", text(estimate, R.id.estimate) + " " + text(estimate, R.id.amount));
        assertEquals(1, estimates.adapter.getItemCount());
        estimate.performClick();
        ActivityMyEstimateDetails details = next(estimates, ActivityMyEstimateDetails.class);
        assertEquals("Mirror", text(loadedRow(details, R.id.recyclerEstimate, 0), R.id.description));
    }

    @Test
    public void paymentStatusListsTheUsersPaymentsWithTheirState() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        tapTile(dashboard, "11");
        ActivityPaymentStatus status = next(dashboard, ActivityPaymentStatus.class);
        View payment = loadedRow(status, R.id.recyclerView, 0);
        // The bank name and the payment mode share one field, separated by a middle dot.
        assertEquals("NEFT2002 Federal Bank · NEFT 12000 Pending", text(payment, R.id.refno) + " "
                + text(payment, R.id.bankNm) + " " + text(payment, R.id.amount) + " " + text(payment, R.id.stat));
    }

    @Test
    public void paymentHistoryOfACustomerInAStateAndRange() throws Exception {
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        tapTile(dashboard, "12");
        ActivityPrePaymentHistory filters = next(dashboard, ActivityPrePaymentHistory.class);
        filters.findViewById(R.id.payBtn).performClick();
        assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
        ((Spinner) filters.findViewById(R.id.spinnerStat)).setSelection(2);
        // Customer 1, with both months 10, so the range is 1-11-2026 to 30-11-2026. The payment
        // dated 2026-11-10 falls inside it.
        choose(filters, 1, 10, 10, 30);
        ActivityPaymentHistory history = next(filters, ActivityPaymentHistory.class);
        View payment = loadedRow(history, R.id.recyclerView, 0);
        assertEquals("CHQ1001 2026-11-10 Approved", text(payment, R.id.refno) + " " + text(payment, R.id.date) + " "
                + text(payment, R.id.stat));
    }

    @Test
    public void theStubFiltersByStateAndDateAsTheScreensSendThem() throws Exception {
        // Skips the filter screen and passes the extras it would send. Customer 1 has no pending
        // (stat 0) payment in November, so the noData view must show.
        Intent pending = new Intent().putExtra("cust", "1").putExtra("stat", "0")
                .putExtra("sFdt", "1-11-2026").putExtra("sTdt", "30-11-2026");
        final ActivityPaymentHistory history = Robolectric.buildActivity(ActivityPaymentHistory.class, pending).setup().get();
        waitFor(() -> history.findViewById(R.id.noData).getVisibility() == View.VISIBLE);

        // pno 0 covers all projects. December alone keeps only the 2026-12-08 bill of customer 2,
        // not its November one.
        Intent december = new Intent().putExtra("cust", "2").putExtra("pno", "0")
                .putExtra("sFdt", "1-12-2026").putExtra("sTdt", "31-12-2026");
        ActivityCustomerBill bills = Robolectric.buildActivity(ActivityCustomerBill.class, december).setup().get();
        assertEquals("2026-12-08", text(loadedRow(bills, R.id.recyclerView, 0), R.id.invdt));
        assertEquals(1, bills.adapter.getItemCount());
    }

    @Test
    public void whenTheCustomersCannotLoadTheUserIsToldAndAskedForACustomer() throws Exception {
        // RequestHandler holds a static mInstance. Setting it to null makes the screens' requests
        // start a new one against the changed address.
        Field queue = RequestHandler.class.getDeclaredField("mInstance");
        queue.setAccessible(true);
        String stub = System.getProperty("hindusthanglass.server");
        // Binding port 0 takes a free port. Closing it again leaves an address where connections
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("hindusthanglass.server", "http://127.0.0.1:" + closed.getLocalPort());
        queue.set(null, null);
        try {
            Intent bills = new Intent().putExtra("checky", 0).putExtra("pno", "0");
            for (Class<? extends Activity> picker : Arrays.asList(ActivitySelectCustomer.class, ActivityPrePaymentHistory.class)) {
                Activity screen = Robolectric.buildActivity(picker, bills).setup().get();
                // Once the customer request fails, each screen must show a SweetAlertDialog.
                waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
                ShadowDialog.getLatestDialog().dismiss();
                // After the failure, no customer can be picked, so the button still only shows a
                // toast.
                screen.findViewById(R.id.payBtn).performClick();
                assertEquals("Please select customer", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Runs even if an assertion failed. It restores the stub's address and clears the
            // queue again, so later tests reach the stub.
            System.setProperty("hindusthanglass.server", stub);
            queue.set(null, null);
        }
    }
}
