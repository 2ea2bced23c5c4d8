/*
 * Shows a list of customers parsed from a JSON array string in the launching intent, and opens
 * another screen for the one the user taps. onCreate reads the "action", "cobuyer" and "customers"
 * extras and builds one map per JSON object for a SimpleAdapter. It then installs a click listener
 * that looks up the same parsed array by list position. The "action" value picks the next
 * activity, and "cobuyer" is passed on unchanged.
 */
package com.zalleno.mobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CusResultsActivity extends MenuActivity {
    private static final String TAG = "CustomerResults";
    private String jsonString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cusresults);
        ButterKnife.bind(this);
        // action and cobuyer are not declared in this class, so they are inherited fields; the
        // click listener reads action later, after onCreate has set it.
        action = getIntent().getExtras().getInt("action");
        cobuyer = getIntent().getExtras().getInt("cobuyer");
        jsonString = getIntent().getExtras().getString("customers");
        ListView lv;

        lv=(ListView)findViewById(R.id.listview);

        //region fill view
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map ;
        final JSONArray jsonMainNode;
        // from and to pair by index, so "FirstName" fills R.id.item2 and "HomePhone" fills
        // R.id.item5; rowid is the zero-based array index as text.
        String[] from = {"rowid", "FirstName", "LastName", "Email", "HomePhone"};
        int[] to = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};
        try {
            jsonMainNode = new JSONArray(jsonString);
            for (int i = 0; i < jsonMainNode.length(); i++)
            {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                map = new HashMap<String, String>();

                map.put("rowid",""+i);
                String nullStr = null;
                // isNull is true for both a missing key and JSON null, so either case stores null
                // in the map instead of the empty string that optString would give.
                map.put("LastName", jsonChildNode.isNull("lastname") ? nullStr : jsonChildNode.optString("lastname"));
                map.put("FirstName",jsonChildNode.isNull("firstname") ? nullStr : jsonChildNode.optString("firstname"));
                // email is truncated to 14 characters for the grid
                String email = (jsonChildNode.isNull("email") ? nullStr : String.format("%1.14s",jsonChildNode.optString("email")));
                map.put("Email", email);
                map.put("HomePhone",jsonChildNode.isNull("homephone") ? nullStr : jsonChildNode.optString("homephone"));

                mylist.add(map);
            }

        }
        catch (JSONException ex)
        {
            Toast.makeText(getApplicationContext(), "Error" + ex.toString(), Toast.LENGTH_SHORT).show();
            // Returning here leaves the list without an adapter or click listener and skips the
            // no-results message below.
            return;
        }
        SimpleAdapter sAdap;
        sAdap = new SimpleAdapter(CusResultsActivity.this, mylist, R.layout.customer_grid,
                from, to);
        lv.setAdapter(sAdap);
        //endregion

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String cId ="";
                try {
                    // position equals the array index because rows were added in array order and
                    // none were skipped.
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(position);

                    cId = jsonChildNode.optString("customerid");

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    Intent next = null;
                    // Bundle.getInt gives 0 when the extra is absent, so a missing action falls to
                    // the default case.
                    switch (action) {
                        case 1:
                            next = new Intent(getApplicationContext(), ScanLicActivity.class);
                            break;
                        case 2:
                            next = new Intent(getApplicationContext(), CustomerActivity.class);
                            break;
                        default:
                            next = new Intent(getApplicationContext(), OtherDocActivity.class);
                            break;
                    }

                    // optString yields an empty string if the object has no customerid.
                    next.putExtra("customerid", cId);
                    next.putExtra("cobuyer", cobuyer);
                    startActivity(next);
                }
                catch (JSONException ex) {}
            }
        });
        // Only reached when parsing succeeded, so input "[]" gives an empty list plus this
        // message.
        if(jsonMainNode.length() == 0){
            Toast.makeText(getBaseContext(), "No customers found.  Please adjust search criteria and try again.", Toast.LENGTH_LONG).show();
        }

    }

}
