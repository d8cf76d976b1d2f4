/*
 * Drives the app under Robolectric against the stub server, whose state serverState() returns.
 * Each test signs in through the AppTestBase helpers. It then either works through the settings
 * screen's logout confirmation or calls MyFireBaseMessagingService directly with tokens and
 * messages. The server's token map is the shared state the tests check, before and after logout
 * and sign-in.
 */
package com.tordaria.hindusthanglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.tordaria.hindusthanglass.Adapter.AdapterDashboardItem;
import com.tordaria.hindusthanglass.GetSet.GetSetDashboardItem;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.MyFireBaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J15 settings and logout, a new user's tiles, J16 push notifications and the token. */
public class SettingsPushTest extends AppTestBase {

    /**
     * Reads the server's token map, which is keyed by username. As the last test checks, each
     * entry holds at least typ and token.
     */
    static JSONObject tokens() throws Exception {
        return serverState().getJSONObject("tokens");
    }

    @Test
    public void settingsShowTheUserAndLogoutAsksThenClearsTheTokenAndTheUser() throws Exception {
        ActivityDashboard dashboard = signIn(CUSTOMER, CUSTOMER_PASSWORD);
        // The token arrives while the customer is signed in, so the server should store it under
        // CUSTOMER. waitFor polls rather than asserting at once, so the check holds however late
        // the upload lands.
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("token-before-logout");
        waitFor(() -> tokens().has(CUSTOMER));

        dashboard.findViewById(R.id.settingsBtn).performClick();
        ActivitySettings settings = next(dashboard, ActivitySettings.class);
        // The name field and the designation field, joined with a space, must read the person's
        // name followed by the username.
        assertEquals("Anil Kumar " + CUSTOMER, text(settings.getWindow().getDecorView(), R.id.txtFullName) + " "
                + text(settings.getWindow().getDecorView(), R.id.txtDesg));

        settings.findViewById(R.id.logoutBtn).performClick();
        // Cancel comes first, and the person row must survive it. This proves the data is cleared
        // only on confirm.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(new DBController(settings).isPersonExists("1"));
        settings.findViewById(R.id.logoutBtn).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Together these flags make the login screen the root of a fresh task, so Back cannot
        // return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(settings).peekNextStartedActivity().getFlags());
        next(settings, ActivityLogin.class);
        DBController db = new DBController(settings);
        assertFalse(db.isPersonExists("1"));
        // Once the person row is gone, each getter gives null, so the concatenation reads "null"
        // four times.
        assertEquals("null null null null", db.getPersonName() + " " + db.getPersonUsername() + " "
                + db.getUserType() + " " + db.getPersonMobile());
        // Logout must also make the server drop the token stored under this user.
        waitFor(() -> !tokens().has(CUSTOMER));
        // With no user stored, starting the app again must land on the login screen.
        start();
    }

    @Test
    public void aCustomerWhoSignsInAfterStaffLoggedOutSeesOnlyTheirOwnTiles() throws Exception {
        // Staff signs in and logs out first. AdapterDashboardItem.items is static, so staff tiles
        // could linger unless the customer's sign-in replaces them.
        ActivityDashboard dashboard = signIn(STAFF, STAFF_PASSWORD);
        dashboard.findViewById(R.id.settingsBtn).performClick();
        ActivitySettings settings = next(dashboard, ActivitySettings.class);
        settings.findViewById(R.id.logoutBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        next(settings, ActivityLogin.class);

        signIn(CUSTOMER, CUSTOMER_PASSWORD);
        StringBuilder tiles = new StringBuilder();
        for (GetSetDashboardItem tile : AdapterDashboardItem.items) {
            tiles.append(tile.getId()).append(' ');
        }
        // Only the customer's tile ids may appear. Staff ids such as 7, 8, 10, 11 and 12 must not.
        assertEquals("1 2 3 4 5 13 ", tiles.toString());
    }

    static Notification posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads only the first notification in the shadow's list. Every assertion below looks at
        // that one.
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void messagesPostNotificationsThatOpenTheAppAndNewTokensReachTheServer() throws Exception {
        MyFireBaseMessagingService service = Robolectric.setupService(MyFireBaseMessagingService.class);
        service.onNewToken("token-without-user");

        Bundle notification = new Bundle();
        // The gcm.notification keys give the RemoteMessage a notification part, with the body as
        // its text.
        notification.putString("gcm.notification.e", "1");
        notification.putString("gcm.notification.body", "Your payment was approved");
        service.onMessageReceived(new RemoteMessage(notification));
        assertEquals("Your payment was approved", posted().extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens ActivitySplash, which then routes to login or to the
        // dashboard.
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());

        JSONObject data = new JSONObject().put("title", "Bill ready").put("message", "Bill 102 is ready")
                .put("is_background", false).put("image", "").put("timestamp", "2026-12-17 10:00:00");
        Bundle incomplete = new Bundle();
        incomplete.putString("data", data.toString());
        service.onMessageReceived(new RemoteMessage(incomplete));
        // The data message has no payload, so the first notification must keep its text.
        assertEquals("Your payment was approved", posted().extras.getString(Notification.EXTRA_TEXT));
        Bundle full = new Bundle();
        // Adding payload completes the data. Its title and message then show as the notification's
        // title and text.
        full.putString("data", data.put("payload", new JSONObject().put("bill", "102")).toString());
        service.onMessageReceived(new RemoteMessage(full));
        assertEquals("Bill ready: Bill 102 is ready", posted().extras.getString(Notification.EXTRA_TITLE) + ": "
                + posted().extras.getString(Notification.EXTRA_TEXT));

        signIn(STAFF, STAFF_PASSWORD);
        // A token that arrives after sign-in is sent with the staff user. The server records typ 2
        // for it.
        service.onNewToken("token-of-staff");
        waitFor(() -> tokens().has(STAFF));
        assertEquals("2 token-of-staff", tokens().getJSONObject(STAFF).getString("typ") + " "
                + tokens().getJSONObject(STAFF).getString("token"));
        // The token that came with nobody signed in must never reach the server.
        assertFalse(serverState().toString().contains("token-without-user"));
    }
}
