/*
 * Lets the user pick a card region. selectedRegion maps the clicked view's id to an integer code,
 * stores that code on the shared DataContext instance and closes the screen.
 */
package com.zalleno.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalleno.mobileapp.model.ScanActivityModel;
import com.zalleno.mobileapp.util.DataContext;

public class RegionList extends Activity {
    private ScanActivityModel mainActivityModel = null;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regionlist);

        mainActivityModel = DataContext.getInstance().getMainActivityModel();
    }

    /**
     * Example: tapping the Canada view stores 1. Africa maps to 7, so no id in this switch
     * produces 6.
     */
    public void selectedRegion(View v) {
        int region = 0;
        switch(v.getId()) {
            case R.id.USA:
                region = 0;
                break;
            case R.id.Canada:
                region = 1;
                break;
            case R.id.America:
                region = 2;
                break;
            case R.id.Europe:
                region = 3;
                break;
            case R.id.Australia:
                region = 4;
                break;
            case R.id.Asia:
                region = 5;
                break;
            case R.id.Africa:
                region = 7;
                break;
            default:
                // Any id not listed here falls back to 0, the same code used for USA.
                region = 0;
        }

        DataContext dbContext = DataContext.getInstance();
        dbContext.setCardRegion(region);
        // Finishing returns to the previous screen, which can then read the region from
        // DataContext.
        finish();
    }
}
