/*
 * Connects LoginActivity's view fields to its layout. bind looks up each required view by resource
 * id through the Finder and casts it into the matching field. unbind sets the same four fields
 * back to null so the views can be released. The quoted field name passed with each lookup labels
 * any error the Finder raises. bind must run before the activity reads these fields.
 */
package com.zalleno.mobileapp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.txtVersion, "field 'txtVersion'");
    target.txtVersion = finder.castView(view, R.id.txtVersion, "field 'txtVersion'");
  }

  @Override public void unbind(T target) {
    target._emailText = null;
    target._passwordText = null;
    target._loginButton = null;
    target.txtVersion = null;
  }
}
