/*
 * Attaches CustomerActivity's form views to its fields and detaches them again. bind looks up each
 * view by its resource id within source and casts it to the field's type, and it fails with the
 * quoted field name when a required view is absent. unbind sets the same fields back to null so
 * the activity no longer holds those views. Both methods cover the same sixteen fields, so a field
 * added to one has to be added to the other.
 */
package com.zalleno.mobileapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class CustomerActivity$$ViewBinder<T extends CustomerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs from ButterKnife.bind(this) in CustomerActivity.onCreate, before any listener is
   * attached. The assignments rely on the fields' package visibility. The quoted names are used
   * only in error messages, so they must match the field names to point at the right view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the layout, and castView throws when the view
    // is not of the field's declared type.
    view = finder.findRequiredView(source, R.id.btn_customer_upload, "field '_customerUploadButton'");
    target._customerUploadButton = finder.castView(view, R.id.btn_customer_upload, "field '_customerUploadButton'");
    view = finder.findRequiredView(source, R.id.first_name, "field '_firstName'");
    target._firstName = finder.castView(view, R.id.first_name, "field '_firstName'");
    view = finder.findRequiredView(source, R.id.middle_name, "field '_middleName'");
    target._middleName = finder.castView(view, R.id.middle_name, "field '_middleName'");
    view = finder.findRequiredView(source, R.id.last_name, "field '_lastName'");
    target._lastName = finder.castView(view, R.id.last_name, "field '_lastName'");
    view = finder.findRequiredView(source, R.id.address, "field '_address'");
    target._address = finder.castView(view, R.id.address, "field '_address'");
    view = finder.findRequiredView(source, R.id.city, "field '_city'");
    target._city = finder.castView(view, R.id.city, "field '_city'");
    view = finder.findRequiredView(source, R.id.state, "field '_state'");
    target._state = finder.castView(view, R.id.state, "field '_state'");
    view = finder.findRequiredView(source, R.id.zip, "field '_zip'");
    target._zip = finder.castView(view, R.id.zip, "field '_zip'");
    view = finder.findRequiredView(source, R.id.license_number, "field '_licenseNumber'");
    target._licenseNumber = finder.castView(view, R.id.license_number, "field '_licenseNumber'");
    view = finder.findRequiredView(source, R.id.dob, "field '_dob'");
    target._dob = finder.castView(view, R.id.dob, "field '_dob'");
    view = finder.findRequiredView(source, R.id.doe, "field '_doe'");
    target._doe = finder.castView(view, R.id.doe, "field '_doe'");
    view = finder.findRequiredView(source, R.id.home_phone, "field '_homePhone'");
    target._homePhone = finder.castView(view, R.id.home_phone, "field '_homePhone'");
    view = finder.findRequiredView(source, R.id.work_phone, "field '_workPhone'");
    target._workPhone = finder.castView(view, R.id.work_phone, "field '_workPhone'");
    view = finder.findRequiredView(source, R.id.mobile_phone, "field '_mobilePhone'");
    target._mobilePhone = finder.castView(view, R.id.mobile_phone, "field '_mobilePhone'");
    view = finder.findRequiredView(source, R.id.email, "field '_email'");
    target._email = finder.castView(view, R.id.email, "field '_email'");
    view = finder.findRequiredView(source, R.id.stock_number, "field '_stockNumber'");
    target._stockNumber = finder.castView(view, R.id.stock_number, "field '_stockNumber'");
  }

  /**
   * Clears every field bound above, including the upload button, so the activity must not touch
   * these views after this call.
   */
  @Override public void unbind(T target) {
    target._customerUploadButton = null;
    target._firstName = null;
    target._middleName = null;
    target._lastName = null;
    target._address = null;
    target._city = null;
    target._state = null;
    target._zip = null;
    target._licenseNumber = null;
    target._dob = null;
    target._doe = null;
    target._homePhone = null;
    target._workPhone = null;
    target._mobilePhone = null;
    target._email = null;
    target._stockNumber = null;
  }
}
