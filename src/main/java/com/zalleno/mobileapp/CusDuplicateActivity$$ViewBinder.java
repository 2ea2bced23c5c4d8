/*
 * Connects CusDuplicateActivity's _createNewButton to the view with id btn_create_new when bind
 * runs, and clears that reference in unbind so the activity no longer holds the view.
 */
package com.zalleno.mobileapp;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class CusDuplicateActivity$$ViewBinder<T extends com.zalleno.mobileapp.CusDuplicateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_create_new, "field '_createNewButton'");
    target._createNewButton = finder.castView(view, R.id.btn_create_new, "field '_createNewButton'");
  }

  @Override public void unbind(T target) {
    target._createNewButton = null;
  }
}
