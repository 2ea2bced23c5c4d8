/*
 * Shows the candidate customers passed in as a JSON array string and returns the user's choice to
 * the calling activity. onCreate fills a list from the array. Tapping a row finishes with
 * RESULT_OK plus that customer's id and an "addtoexisting" flag, while the create-new button, or
 * an empty array, finishes with RESULT_OK and no customer id. A list row's position doubles as its
 * array index, which holds because rows are added in array order.
 */
package com.zalleno.mobileapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusDuplicateActivity extends MenuActivity {
	private static final String TAG = "CustomerDuplicates";

	private String jsonString;
	Button _createNewButton;

	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cusduplicate);
		// Binding fills _createNewButton from the layout just set, so it must run before the click
		// listener is attached below.
		ButterKnife.bind(this);
		// getExtras is used without a null check, so the launching intent must carry the action,
		// cobuyer and customers extras.
		Bundle bundle = getIntent().getExtras();
		action=bundle.getInt("action");
		cobuyer=bundle.getInt("cobuyer");
		jsonString=bundle.getString("customers");

		try {
			final JSONArray customerArray = new JSONArray(jsonString);

			if (customerArray == null || customerArray.length() <= 0) {
				// An empty array skips the list and finishes straight away as a new-customer
				// result.
				create_new_customer();
			} else {


				ListView lv = (ListView) findViewById(R.id.listview);

				String[] from = new String[] { "rowid", "FirstName", "LastName", "Email", "HomePhone" };
				int[] to = new int[] { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5 };


				List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();


				for(int i = 0; i < customerArray.length(); i++){

					JSONObject customerObject = customerArray.getJSONObject(i);

					HashMap<String, String> mp = new HashMap<String, String>();

					// rowid is the zero-based array index as text, shown in the first column.
					mp.put("rowid", "" + i);
					mp.put("LastName", customerObject.isNull("lastName") ? null : customerObject.optString("lastName"));
					mp.put("FirstName", customerObject.isNull("firstName") ? null : customerObject.optString("firstName"));
					mp.put("Email", customerObject.isNull("email") ? null : String.format("%1.14s", customerObject.optString("email")));
					mp.put("HomePhone", customerObject.isNull("homePhone") ? null : customerObject.optString("homePhone"));
					fillMaps.add(mp);
				}


				SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.customer_grid, from, to);
				lv.setAdapter(adapter);
	
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,
											int position, long id) {
						try {
							// position equals the array index because fillMaps was built in array
							// order; optString gives an empty string if customerId is absent.
							JSONObject obj=customerArray.getJSONObject(position);
							String customerid=obj.optString("customerId");

							Intent returnIntent = new Intent();
							returnIntent.setData(Uri.parse("good result"));
							returnIntent.putExtra("customerid", customerid);
							returnIntent.putExtra("addtoexisting", "1");
							// Activity finished ok, return the data
							setResult(RESULT_OK, returnIntent);

							finish();
						}
						catch (Exception err)
						{
						}
					}
				});
			}
		}

		catch (Exception err) {
			// A malformed customers string lands here and leaves the list empty, but the
			// create-new button below is still wired.
			Toast.makeText(getApplicationContext(), "Error" + err.toString(), Toast.LENGTH_SHORT).show();
		}

		_createNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				create_new_customer();
			}
		});
	}

	public void create_new_customer()
	{
		Log.d(TAG, "CreateNewCustomer");
		// Activity finished ok, return the data
		Intent returnIntent = new Intent();
		returnIntent.setData(Uri.parse("Result to be returned...."));
		setResult(RESULT_OK,returnIntent);
		finish();
	}
}
