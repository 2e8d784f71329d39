/*
 * Fills the fragment's two loading-overlay fields from the inflated view when ButterKnife.bind
 * runs, failing with the field name if a view is missing, and clears them again on unbind.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class ListaPresentesFragment_ViewBinding implements Unbinder {

    private ListaPresentesFragment target;

    @UiThread
    public ListaPresentesFragment_ViewBinding(ListaPresentesFragment target, View source) {
        this.target = target;

        target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
        target.mModalBg = Utils.findRequiredView(source, R.id.modal_bg, "field 'mModalBg'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ListaPresentesFragment target = this.target;

        // Calling unbind twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mLottieAnimationView = null;
        target.mModalBg = null;
    }
}
