/*
 * Connects PerfilFragment to its layout: the constructor finds the five required views in the
 * source view, checks each one's type and assigns it to the matching field. unbind sets all five
 * fields to null and clears the target. Calling unbind a second time throws IllegalStateException,
 * because the target is already null.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class PerfilFragment_ViewBinding implements Unbinder {
  private PerfilFragment target;

  @UiThread
  public PerfilFragment_ViewBinding(PerfilFragment target, View source) {
    this.target = target;

    // The string names the field in the error raised when the view is missing or has the wrong
    // type.
    target.mSpinnerSexo = Utils.findRequiredViewAsType(source, R.id.spinner_sexo, "field 'mSpinnerSexo'", Spinner.class);
    target.mDataNascimento = Utils.findRequiredViewAsType(source, R.id.et_data_nascimento, "field 'mDataNascimento'", EditText.class);
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.wciv_profile, "field 'mProfileImage'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTv'", TextView.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PerfilFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.mSpinnerSexo = null;
    target.mDataNascimento = null;
    target.mProfileImage = null;
    target.mNameTv = null;
    target.mEmailEt = null;
  }
}
