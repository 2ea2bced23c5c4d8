/*
 * One test builds OtherDocActivity for a customer, reads the labels of the buttons in its
 * layout_otherdocs container and clicks the first two. The licence button's intent goes to
 * ScanLicActivity with addtoexisting "1", and the others go to ScanOtherDocActivity with the
 * document type and description. Each started intent is finally built into its activity, which
 * shows those screens accept the extras.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents screen (job 13): one button per document type the sign-in stored from ValidDocuments2,
 * type 9 last; the licence type opens the licence scan for the customer, the others the document scan.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void oneButtonPerTypeAndEachOpensItsScan() throws Exception {
        // The buttons come from what this user's sign-in stored, so the labels depend on the user
        // signed in.
        SignedIn.as("sales2", "Bayside#2024");
        Intent intent = new Intent(context, OtherDocActivity.class).putExtra("customerid", "1004").putExtra("cobuyer", 0);
        OtherDocActivity screen = Robolectric.buildActivity(OtherDocActivity.class, intent).setup().get();

        LinearLayout buttons = screen.findViewById(R.id.layout_otherdocs);
        List<String> labels = new ArrayList<>();
        // Every child is cast to Button, so any other kind of view in the container would fail the
        // test.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Driver's License", "Pay Stub", "Insurance Card", "Other"), labels);

        buttons.getChildAt(0).performClick();
        Intent licence = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanLicActivity.class.getName(), licence.getComponent().getClassName());
        assertEquals("1004", licence.getStringExtra("customerid"));
        // addtoexisting is sent as the string "1", the same form CustomerActivity is opened with.
        assertEquals("1", licence.getStringExtra("addtoexisting"));

        buttons.getChildAt(1).performClick();
        Intent document = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanOtherDocActivity.class.getName(), document.getComponent().getClassName());
        // The document type travels as a string extra.
        assertEquals("5", document.getStringExtra("documenttype"));
        assertEquals("Pay Stub", document.getStringExtra("documentdescription"));
        assertEquals("1004", document.getStringExtra("customerid"));

        for (Intent next : new Intent[] {licence, document}) {
            // asSubclass fails fast if the started component is not an Activity.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            assertNotNull(Robolectric.buildActivity(target, next).setup().get());
        }
    }
}
