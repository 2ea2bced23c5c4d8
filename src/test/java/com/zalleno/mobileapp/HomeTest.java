/*
 * Drives MainActivity under Robolectric after seeding the preferences a finished sign-in would
 * leave, using a token issued by DealerServer's own store so the server accepts it. Each test
 * builds the home screen with openHome. It then either polls with Poll.until for what the
 * background network calls bring back, or clicks buttons and menu items and reads the intents the
 * shadow activity recorded. assertOpensBuyerAndCoBuyerScreens checks the buyer and co-buyer
 * screens in one fixed order and is shared by the button and menu tests. The @After step waits for
 * the AsyncTask pool to go idle.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.mobileapp.util.Util;
import com.zalleno.stubs.DealerServer;
import com.zalleno.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The home screen of a signed-in user (jobs 5 to 8): token refresh and dealer data, the version
 * dialog, the home buttons, the options menu and log-out, against the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Every preference read and write goes through the application context, so the activity sees
     * exactly the values seeded in setup.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The token issued in setup, kept so tests can check whether it was replaced or ended on the
     * server.
     */
    private String token;

    /** The state sign-in leaves: a token the gateway issued, and the dealer data already fetched. */
    @Before
    public void signedIn() throws Exception {
        StubServer.start();
        // A token from the server's store is one the server will recognise in later requests.
        token = DealerServer.store().issueToken("sales1");
        Preferences.setIsLoggedIn(context, 1);
        Preferences.setUserName(context, "sales1");
        Preferences.setPassword(context, "Harbor#2024");
        Preferences.setUserId(context, 501);
        Preferences.setDealerId(context, 101);
        Preferences.setSecurityToken(context, token);
        // A fresh expiry from Util.getExpiryTimeStamp marks the token as current; the
        // expired-token test overwrites it with a past time.
        Preferences.setTokenExpiryTimestamp(context, Util.getExpiryTimeStamp());
        // With both flags true the dealer data counts as already fetched; a test that needs the
        // fetch sets them false first.
        Preferences.setHasNewDealerSettings(context, true);
        Preferences.setHasValidDocument(context, true);
    }

    /** The home screen's version check runs in the background: it ends here, not in the next test. */
    @After
    public void backgroundWorkDone() throws Exception {
        // The cast is needed because getActiveCount belongs to ThreadPoolExecutor; Poll also runs
        // the main looper each round, so results the tasks post are delivered. If the pool never
        // empties, Poll returns null after about ten seconds and the result is ignored here.
        Poll.until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    private MainActivity openHome() {
        // setup() takes the activity through its lifecycle up to resume, so any work the screen
        // starts on those steps has begun when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void expiredTokenIsRenewedThenDealerDataFetched() throws Exception {
        // One millisecond in the past is enough for the token to count as expired, so opening home
        // must renew it before the dealer data is fetched.
        Preferences.setTokenExpiryTimestamp(context, System.currentTimeMillis() - 1);
        // Clearing both flags means they can only read true again once the fetch has written them.
        Preferences.setHasNewDealerSettings(context, false);
        Preferences.setHasValidDocument(context, false);

        openHome();

        // Poll.until returns null when the flag stays false for its whole wait, so the test fails
        // instead of hanging.
        assertNotNull(Poll.until(() -> Preferences.getHasNewDealerSettings(context)));
        // A different stored token shows the renewal happened, not only the fetch.
        assertNotEquals(token, Preferences.getSecurityToken(context));
        assertEquals("Referral", Preferences.getDealerSettings(context).getDealerSources().get(3));
        assertNotNull(Poll.until(() -> Preferences.getHasValidDocument(context)));
        // The document list is stored raw under the DOCUMENTS key of the default shared
        // preferences; anything but the empty default means it was written.
        assertNotEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("DOCUMENTS", ""));
    }

    @Test
    public void newerVersionOnServerShowsDialog() throws Exception {
        openHome();

        // The version reply arrives off the main thread, so the dialog is polled for until one has
        // been shown.
        AlertDialog dialog = Poll.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("New App Version Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 3.10 is available. Please update the app from the store.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void versionReplyWithoutVersionShowsNoDialog() {
        // Calls the version callback directly with JSON that has a note but no version field,
        // without a network round trip.
        openHome().onTaskSuccessC("{\"note\":\"Version 3.10 is available.\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Scan, manual and documents for the buyer, then for the co-buyer, in that order. */
    private static void assertOpensBuyerAndCoBuyerScreens(Intent[] opened) {
        // The three buyer entries open their own screens with actions 1, 2 and 3; the co-buyer
        // entries all open CusLookupActivity with the same action numbers, and only the last
        // carries cobuyer 1.
        assertOpens(opened[0], ScanLicActivity.class, 1, 0);
        assertOpens(opened[1], CustomerActivity.class, 2, 0);
        assertOpens(opened[2], CusLookupActivity.class, 3, 0);
        assertOpens(opened[3], CusLookupActivity.class, 1, 0);
        assertOpens(opened[4], CusLookupActivity.class, 2, 0);
        assertOpens(opened[5], CusLookupActivity.class, 3, 1);
    }

    /**
     * With -1 as the default for getIntExtra, a missing extra fails the check instead of passing
     * as 0.
     */
    private static void assertOpens(Intent intent, Class<?> screen, int action, int cobuyer) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getIntExtra("action", -1));
        assertEquals(cobuyer, intent.getIntExtra("cobuyer", -1));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = openHome();
        int[] buttons = {R.id.btn_scan_buyer, R.id.btn_manual_buyer, R.id.btn_document_buyer,
                R.id.btn_scan_cobuyer, R.id.btn_manual_cobuyer, R.id.btn_document_cobuyer};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so reading it right after each
            // click pairs each button with exactly the screen it started.
            opened[i] = shadowOf(home).getNextStartedActivity();
        }
        assertOpensBuyerAndCoBuyerScreens(opened);
        // The scan target opens.
        assertNotNull(Robolectric.buildActivity(ScanLicActivity.class, opened[0]).setup().get());
    }

    @Test
    public void optionsMenuItemsOpenTheirScreens() {
        MainActivity home = openHome();
        // RoboMenu is an in-memory menu, so the activity's menu callbacks can be called directly
        // without an action bar.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Eight is home, log-out and the six customer entries used in this class.
        assertEquals(8, menu.size());

        home.onOptionsItemSelected(menu.findItem(R.id.action_home));
        Intent toHome = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that this flag is set whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int[] items = {R.id.action_scan_customer, R.id.action_manual_customer, R.id.action_doc_customer,
                R.id.action_scan_cobuyer, R.id.action_manual_cobuyer, R.id.action_doc_cobuyer};
        Intent[] opened = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            home.onOptionsItemSelected(menu.findItem(items[i]));
            opened[i] = shadowOf(home).getNextStartedActivity();
        }
        assertOpensBuyerAndCoBuyerScreens(opened);
    }

    @Test
    public void everyMenuScreenOffersTheMenuWithHome() {
        // Each of these screens is cast to MenuActivity below, so each must extend it.
        Class<?>[] screens = {CusLookupActivity.class, CusResultsActivity.class, CusDuplicateActivity.class,
                CustomerActivity.class, OtherDocActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same extras: action 3, buyer, a one-entry customers JSON array
            // and a customer id, enough for each to get through setup here.
            Intent intent = new Intent(context, screen).putExtra("action", 3).putExtra("cobuyer", 0)
                    .putExtra("customers", "[{\"FirstName\":\"Ana\"}]").putExtra("customerid", "1");
            MenuActivity open = (MenuActivity) Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            Menu menu = new RoboMenu(open);
            open.onCreateOptionsMenu(menu);
            // The simple name is the failure message, so a failure says which screen's menu is
            // wrong.
            assertEquals(screen.getSimpleName(), 8, menu.size());
            open.onOptionsItemSelected(menu.findItem(R.id.action_home));
            assertEquals(MainActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The gateway has ended the token, the stored sign-in is gone, and sign-in opens. */
    private void assertSignedOut(MainActivity home) throws InterruptedException {
        // The sign-in screen is started only after the log-out call returns, so it is polled for.
        Intent login = Poll.until(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The store is looked up with the Bearer header form; null means the server no longer
        // knows the token.
        assertNull(DealerServer.store().token("Bearer " + token));
        assertEquals(0, Preferences.getIsLoggedIn(context));
        // Both the logged-in flag and the stored token must be cleared.
        assertNull(Preferences.getSecurityToken(context));
    }

    @Test
    public void logoutButtonSignsOut() throws Exception {
        MainActivity home = openHome();
        home.findViewById(R.id.btn_logout).performClick();
        assertSignedOut(home);
    }

    @Test
    public void logoutMenuItemSignsOut() throws Exception {
        MainActivity home = openHome();
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Reaches the same end state as the button, through the options menu instead.
        home.onOptionsItemSelected(menu.findItem(R.id.action_logout));
        assertSignedOut(home);
    }
}
