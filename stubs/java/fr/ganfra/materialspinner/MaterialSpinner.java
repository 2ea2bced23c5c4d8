/*
 * Stand-in for fr.ganfra.materialspinner.MaterialSpinner (material-spinner 2.0.0). The served AAR extends
 * the old support library's AppCompatSpinner, whose artifacts do not resolve beside androidx appcompat, so
 * this plain spinner gives the one behaviour CustomerActivity relies on: a hint (the android:prompt text)
 * stands at position 0, the adapter's items follow from position 1, and while the hint is selected
 * getSelectedItem() is null.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final SpinnerAdapter items) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.getCount() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? getPrompt() : items.getItem(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hint() : items.getView(position - 1, null, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return position == 0 ? hint() : items.getDropDownView(position - 1, null, parent);
            }
        });
    }

    private View hint() {
        TextView hint = new TextView(getContext());
        hint.setText(getPrompt());
        hint.setTextColor(Color.GRAY);
        return hint;
    }

    @Override
    public Object getSelectedItem() {
        return getSelectedItemPosition() > 0 ? super.getSelectedItem() : null;
    }
}
