/*
 * Connects MeusPresentesFragment to its layout: the constructor finds the required animation and
 * modal-background views in the source view and assigns them to the fragment's fields. unbind sets
 * those fields to null and clears the target, so a second call throws IllegalStateException.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class MeusPresentesFragment_ViewBinding implements Unbinder {
  private MeusPresentesFragment target;

  @UiThread
  public MeusPresentesFragment_ViewBinding(MeusPresentesFragment target, View source) {
    this.target = target;

    target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
    target.mModalBg = Utils.findRequiredView(source, R.id.modal_bg, "field 'mModalBg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MeusPresentesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLottieAnimationView = null;
    target.mModalBg = null;
  }
}
