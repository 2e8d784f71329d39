/*
 * Binds the registration screen's views to fields of RegisterActivity by looking each one up by
 * resource id inside a source view, and sets those fields back to null on unbind. The one-argument
 * constructor uses the activity window's decor view as that source. unbind can run only once,
 * because a second call finds no target and throws.
 */
package br.com.jc.android.amigosecreto.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import de.hdodenhof.circleimageview.CircleImageView;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The decor view is the search root, so the activity's content view must already be set, or
    // the required lookups in the other constructor fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source or the view has another type;
    // the quoted text names the field in that error.
    target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
    // mModalBg is kept as a plain View, so no type check is made for it.
    target.mModalBg = Utils.findRequiredView(source, R.id.modal_bg, "field 'mModalBg'");
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEt'", EditText.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailEt'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEt'", EditText.class);
    target.mConfirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mConfirmPasswordEt'", EditText.class);
    target.ivPhoto = Utils.findRequiredViewAsType(source, R.id.wciv_profile, "field 'ivPhoto'", CircleImageView.class);
    target.mDataNascimento = Utils.findRequiredViewAsType(source, R.id.et_data_nascimento, "field 'mDataNascimento'", EditText.class);
    target.mSpinnerSexo = Utils.findRequiredViewAsType(source, R.id.spinner_sexo, "field 'mSpinnerSexo'", Spinner.class);
    target.mImageCamera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mImageCamera'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the views below can still be
    // nulled through it.
    RegisterActivity target = this.target;
    // A second unbind finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the views once unbound.
    target.mLottieAnimationView = null;
    target.mModalBg = null;
    target.mNameEt = null;
    target.mEmailEt = null;
    target.mPasswordEt = null;
    target.mConfirmPasswordEt = null;
    target.ivPhoto = null;
    target.mDataNascimento = null;
    target.mSpinnerSexo = null;
    target.mImageCamera = null;
  }
}
