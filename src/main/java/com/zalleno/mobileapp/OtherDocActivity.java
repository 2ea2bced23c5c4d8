/*
 * Builds one full-width button for each entry of the JSON array stored under "DOCUMENTS" in the
 * default shared preferences. Each entry must have a "description" and a "document_type". Two
 * passes over the array place every type except "9" first, then type "9" entries last with a
 * different tint. A click goes to scanOtherDoc together with the customerid taken from the
 * launching intent. Type "1" opens ScanLicActivity to add to the existing customer, and any other
 * type opens ScanOtherDocActivity with the description and type.
 */
package com.zalleno.mobileapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.ButterKnife;

import org.json.JSONArray;

public class OtherDocActivity extends MenuActivity {
    private static final String TAG = "OtherDocActivity";
    private String customerid;
    LinearLayout linearLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherdoc);
        ButterKnife.bind(this);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        LinearLayout docLinLayout = (LinearLayout)findViewById(R.id.layout_otherdocs);

        try {
            // The "[]" default means a missing key yields an empty array and no buttons are built.
            JSONArray jsonArray = new JSONArray(settings.getString("DOCUMENTS", "[]"));

            // Regular document types first
            for (int i = 0; i < jsonArray.length(); i++) {
                // Copied into final locals so that each click listener keeps the values of its own
                // entry.
                final String desc = jsonArray.getJSONObject(i).getString("description");
                final String type = jsonArray.getJSONObject(i).getString("document_type");

                // An exact string comparison, so only the text "9" is sent to the second pass; a
                // value such as "09" stays in the first.
                if (type.compareTo("9") != 0) {
                    AppCompatButton appBtn = new AppCompatButton(this);
                    // getInt converts the type string to a number for the view id. A non-numeric
                    // type throws, which ends both passes at the catch below.
                    appBtn.setId(jsonArray.getJSONObject(i).getInt("document_type"));

                    appBtn.setText(jsonArray.getJSONObject(i).getString("description"));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    appBtn.setLayoutParams(layoutParams);
                    appBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    // The MULTIPLY filter tints the button's existing background with the given
                    // colour instead of replacing the drawable.
                    appBtn.getBackground().setColorFilter(0xFF669900, PorterDuff.Mode.MULTIPLY);
                    appBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            scanOtherDoc(desc, type);
                        }
                    });
                    docLinLayout.addView(appBtn);
                }
            }

            // Document type 9 last, in a different colour
            for (int i = 0; i < jsonArray.length(); i++) {
                final String desc = jsonArray.getJSONObject(i).getString("description");
                final String type = jsonArray.getJSONObject(i).getString("document_type");

                if (type.compareTo("9") == 0) {
                    AppCompatButton appBtn = new AppCompatButton(this);
                    appBtn.setId(jsonArray.getJSONObject(i).getInt("document_type"));

                    appBtn.setText(jsonArray.getJSONObject(i).getString("description"));

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    appBtn.setLayoutParams(layoutParams);
                    appBtn.setTextColor(Color.parseColor("#FFFFFF"));
                    // This tint is the only thing that makes the type "9" buttons look different
                    // from the ones added in the first pass.
                    appBtn.getBackground().setColorFilter(0xFFA9A9A9, PorterDuff.Mode.MULTIPLY);
                    appBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            scanOtherDoc(desc, type);
                        }
                    });
                    docLinLayout.addView(appBtn);
                }
            }


        } catch (Exception exc) {
            // A malformed entry stops all further buttons from being built, but buttons added
            // before it stay in the layout.
            exc.printStackTrace();
        }

            // Stored in the field so that scanOtherDoc can forward it to whichever scan screen is
            // opened.
            customerid = getIntent().getExtras().getString("customerid");
    }

    private void addDocumentView(final String documentName, final int documentId, final int color) {
        AppCompatButton appBtn = new AppCompatButton(this);
        appBtn.setId(documentId);

        appBtn.setText(documentName);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        appBtn.setLayoutParams(layoutParams);
        appBtn.setTextColor(Color.parseColor("#FFFFFF"));
        appBtn.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        appBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                scanOtherDoc(documentName, String.valueOf(documentId));
            }
        });
        linearLayout.addView(appBtn);
    }

    public void scanOtherDoc(String documentName, String documentType){
        // The type is compared as a string, so "1" must match exactly to go to licence scanning
        // with addtoexisting set to "1".
        if(documentType.equals("1")){
            Intent intent = new Intent(this, ScanLicActivity.class);
            intent.putExtra("customerid",customerid);
            intent.putExtra("addtoexisting","1");
            startActivity(intent);

        } else {
            Intent intent = new Intent(getApplicationContext(), ScanOtherDocActivity.class);
            intent.putExtra("documentdescription", documentName);
            intent.putExtra("documenttype", documentType);
            intent.putExtra("customerid", customerid);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Consumes the back press without calling super, so the back button does not close this
        // screen.
        return;
    }
}
