/*
 * Tests drive the customer search screens with Robolectric. Each test builds CusLookupActivity
 * from an intent carrying action and cobuyer extras, types a last name, clicks Search, waits for
 * the started intent and builds CusResultsActivity from it. Results are read through the ListView
 * adapter, whose items are maps. A tap on a row is judged by the intent it starts. The failure
 * cases wait for an ERROR dialog instead and check that nothing was started.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalleno.mobileapp.network.Preferences;
import com.zalleno.stubs.DealerServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Customer search (job 9): the search screen calls CusLookup2 on the replacement PhoneServices, the
 * results screen lists what it found, and a tap opens the screen of the search's action.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchTest {

    /**
     * Path handed to DealerServer.down to make the lookup fail; it must be the path the app calls,
     * or the outage test would get a normal search.
     */
    private static final String CUS_LOOKUP = "/PhoneServices/Services/webservices.asmx/CusLookup2";

    private final Context context = RuntimeEnvironment.getApplication();
    private CusLookupActivity lookup;

    /**
     * Runs before every test so searches go out with credentials the server accepts; the
     * refused-credentials test replaces only the password afterwards.
     */
    @Before
    public void signIn() throws Exception {
        SignedIn.as("sales1", "Harbor#2024");
    }

    /** Types a last name on the search screen, taps Search and opens the results screen it starts. */
    private CusResultsActivity search(int action, int cobuyer, String lastName) throws Exception {
        // The action extra decides which screen a result tap opens (1 to 3 below), and cobuyer 0
        // or 1 chooses a buyer or co-buyer search.
        Intent intent = new Intent(context, CusLookupActivity.class).putExtra("action", action).putExtra("cobuyer", cobuyer);
        lookup = Robolectric.buildActivity(CusLookupActivity.class, intent).setup().get();
        ((EditText) lookup.findViewById(R.id.last_name)).setText(lastName);
        lookup.findViewById(R.id.btn_customer_search).performClick();
        // The search finishes off the main thread, so the started intent is polled for until it is
        // non-null rather than read once.
        Intent results = Poll.until(() -> shadowOf(lookup).getNextStartedActivity());
        return Robolectric.buildActivity(CusResultsActivity.class, results).setup().get();
    }

    /**
     * Joins each row's FirstName and LastName with one space, so a row with A and B gives "A B";
     * an empty adapter gives an empty list.
     */
    private static List<String> names(CusResultsActivity results) {
        ListView list = results.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            names.add(row.get("FirstName") + " " + row.get("LastName"));
        }
        return names;
    }

    private static Intent tap(CusResultsActivity results, int row) {
        ListView list = results.findViewById(R.id.listview);
        // performItemClick needs a row view, so getView with no recycled view builds one; the row
        // index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Gives null when the tap started nothing.
        return shadowOf(results).getNextStartedActivity();
    }

    @Test
    public void buyerFoundAndTapOpensTheActionsScreen() throws Exception {
        // Indexed by action minus one: action 1 expects ScanLicActivity, 2 CustomerActivity and 3
        // OtherDocActivity.
        Class<?>[] screens = {ScanLicActivity.class, CustomerActivity.class, OtherDocActivity.class};
        for (int action = 1; action <= 3; action++) {
            // A short lowercase fragment of the last name is expected to find exactly one buyer
            // for every action.
            CusResultsActivity results = search(action, 0, "whit");
            assertEquals(List.of("Mara Whitfield"), names(results));

            Intent next = tap(results, 0);
            assertEquals(screens[action - 1].getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("customerid"));
            // Building the target screen from the intent shows its extras are enough for it to
            // start.
            assertNotNull(Robolectric.buildActivity(screens[action - 1].asSubclass(Activity.class), next).setup().get());
            // What that screen starts itself (the licence scan opens the region pick) is forgotten.
            while (shadowOf(results).getNextStartedActivity() != null) {
            }
        }
    }

    @Test
    public void coBuyerSearchFindsTheCoBuyer() throws Exception {
        // With cobuyer 1 the same last name yields only the co-buyer row, and the documents screen
        // it opens receives cobuyer 1.
        CusResultsActivity results = search(3, 1, "Whitfield");
        assertEquals(List.of("Tom Whitfield"), names(results));
        Intent documents = tap(results, 0);
        assertEquals("1002", documents.getStringExtra("customerid"));
        assertEquals(1, documents.getIntExtra("cobuyer", -1));
    }

    @Test
    public void noMatchSaysNoCustomersFound() throws Exception {
        CusResultsActivity results = search(2, 0, "Nobody");
        // An empty result still opens the results screen, which lists nothing and shows the toast.
        assertEquals(List.of(), names(results));
        assertEquals("No customers found.  Please adjust search criteria and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCredentialsShowTheServersMessage() throws Exception {
        // Only the stored password is replaced after sign-in, so the search goes out with a known
        // user name and a refused password.
        Preferences.setPassword(context, "wrong");
        Intent intent = new Intent(context, CusLookupActivity.class).putExtra("action", 2).putExtra("cobuyer", 0);
        lookup = Robolectric.buildActivity(CusLookupActivity.class, intent).setup().get();
        // No last name is typed; the expected message is the server's refusal text.
        lookup.findViewById(R.id.btn_customer_search).performClick();

        AlertDialog error = Dialogs.titled("ERROR");
        assertEquals("Invalid user name or password.", Dialogs.message(error));
        // A refused search must not start the results screen.
        assertNull(shadowOf(lookup).getNextStartedActivity());
    }

    @Test
    public void searchServiceDownShowsAnError() throws Exception {
        // The finally block marks the service up again, so later tests in the same process are not
        // affected by a failed assertion here.
        DealerServer.down(CUS_LOOKUP, true);
        try {
            Intent intent = new Intent(context, CusLookupActivity.class).putExtra("action", 2).putExtra("cobuyer", 0);
            lookup = Robolectric.buildActivity(CusLookupActivity.class, intent).setup().get();
            lookup.findViewById(R.id.btn_customer_search).performClick();
            assertEquals("Please try your search again.", Dialogs.message(Dialogs.titled("ERROR")));
        } finally {
            DealerServer.down(CUS_LOOKUP, false);
        }
        // Checked after the service is restored, on the screen built while it was down.
        assertNull(shadowOf(lookup).getNextStartedActivity());
    }
}
