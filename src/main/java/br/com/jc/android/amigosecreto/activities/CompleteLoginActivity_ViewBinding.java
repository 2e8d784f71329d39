/*
 * ButterKnife binding that, when constructed, looks up the five annotated views of a
 * CompleteLoginActivity in a root view and assigns them to its fields; unbind sets those fields
 * back to null and may be called only once.
 */
package br.com.jc.android.amigosecreto.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.jc.android.amigosecreto.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class CompleteLoginActivity_ViewBinding implements Unbinder {
    private CompleteLoginActivity target;

    @UiThread
    public CompleteLoginActivity_ViewBinding(CompleteLoginActivity target) {
        // The one-argument form searches the window's decor view, so setContentView must already
        // have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CompleteLoginActivity_ViewBinding(CompleteLoginActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
        // another type.
        target.mDataNascimento = Utils.findRequiredViewAsType(source, R.id.et_data_nascimento, "field 'mDataNascimento'", EditText.class);
        target.mSpinnerSexo = Utils.findRequiredViewAsType(source, R.id.spinner_sexo, "field 'mSpinnerSexo'", Spinner.class);
        target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailEt'", EditText.class);
        target.mLottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mLottieAnimationView'", LottieAnimationView.class);
        target.mModalBg = Utils.findRequiredView(source, R.id.modal_bg, "field 'mModalBg'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CompleteLoginActivity target = this.target;
        // A second unbind throws here because target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mDataNascimento = null;
        target.mSpinnerSexo = null;
        target.mEmailEt = null;
        target.mLottieAnimationView = null;
        target.mModalBg = null;
    }
}
