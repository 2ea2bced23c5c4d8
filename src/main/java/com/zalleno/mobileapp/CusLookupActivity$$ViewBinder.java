/*
 * Connects CusLookupActivity's five input fields and its search button to their layout views by id
 * when bind runs, and nulls all six references in unbind. Each lookup is required, so the
 * activity's layout must contain every one of these ids.
 */
package com.zalleno.mobileapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class CusLookupActivity$$ViewBinder<T extends com.zalleno.mobileapp.CusLookupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view under source, then casts it to the type of the target
   * field; the quoted text names the field in any failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_name, "field '_firstName'");
    target._firstName = finder.castView(view, R.id.first_name, "field '_firstName'");
    view = finder.findRequiredView(source, R.id.last_name, "field '_lastName'");
    target._lastName = finder.castView(view, R.id.last_name, "field '_lastName'");
    view = finder.findRequiredView(source, R.id.license_number, "field '_licenseNumber'");
    target._licenseNumber = finder.castView(view, R.id.license_number, "field '_licenseNumber'");
    view = finder.findRequiredView(source, R.id.email, "field '_email'");
    target._email = finder.castView(view, R.id.email, "field '_email'");
    view = finder.findRequiredView(source, R.id.phone, "field '_phone'");
    target._phone = finder.castView(view, R.id.phone, "field '_phone'");
    view = finder.findRequiredView(source, R.id.btn_customer_search, "field '_customerSearchButton'");
    target._customerSearchButton = finder.castView(view, R.id.btn_customer_search, "field '_customerSearchButton'");
  }

  @Override public void unbind(T target) {
    target._firstName = null;
    target._lastName = null;
    target._licenseNumber = null;
    target._email = null;
    target._phone = null;
    target._customerSearchButton = null;
  }
}
