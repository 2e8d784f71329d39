/*
 * Binds the three @BindView fields of CriarGrupoActivity to views found by id, and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, and
 * Utils.findRequiredViewAsType is handed a field description for each lookup. unbind works once:
 * it nulls its target reference, so a second call throws IllegalStateException.
 */
package br.com.jc.android.amigosecreto.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class CriarGrupoActivity_ViewBinding implements Unbinder {
  private CriarGrupoActivity target;

  @UiThread
  public CriarGrupoActivity_ViewBinding(CriarGrupoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CriarGrupoActivity_ViewBinding(CriarGrupoActivity target, View source) {
    this.target = target;

    target.mButtonCriar = Utils.findRequiredViewAsType(source, R.id.b_criar, "field 'mButtonCriar'", Button.class);
    target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
    target.mModalBg = Utils.findRequiredView(source, R.id.modal_bg, "field 'mModalBg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CriarGrupoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonCriar = null;
    target.mLottieAnimationView = null;
    target.mModalBg = null;
  }
}
