/*
 * Lets a user ask for a password reset by email. The address can be prefilled from the launching
 * intent, is checked against Util's email pattern on send, and then goes to
 * RequestManager.forgotPassword. While the request runs, a fading overlay with a progress bar
 * covers the screen. Every response path hides the overlay and shows a toast, and only a
 * successful body with status 0 closes the screen. loadModal must run before hideModal, because
 * loadModal is what looks up the overlay views.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate; callers put an email under it to prefill the field.
     */
    public static final String EXTRA_EMAIL = "wmxkmthdXbmthdXbMXMHdxBMHX";

    private EditText mEmailEt;

    /**
     * Assigned only in loadModal, so both stay null until a request has started.
     */
    private View vModal, vProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the bars are made translucent so the tint manager below can colour
        // the area behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_forgot_password);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#b50a07"));

        getSupportActionBar().setTitle("Recuperar senha");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.mEmailEt = this.findViewById(R.id.et_email);

        String email = this.getIntent().getStringExtra(EXTRA_EMAIL);
        // Only a non-empty extra overwrites the field; otherwise the layout's own content stays.
        if(!Util.isEmptyString(email)) {
            this.mEmailEt.setText(email);
        }
    }

    //region [Listener]
    public void onSendClick(View v) {
        // An invalid address stops here with a dialog and never reaches the server.
        String email = this.mEmailEt.getText().toString();

        Matcher matcher = Util.VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        // find() succeeds if the pattern matches anywhere in the text, so whether extra characters
        // around an address are rejected depends on anchors inside the pattern.
        if (!matcher.find()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Você deve preencher o campo E-mail com um endereço válido.");
            builder.setPositiveButton("OK", null);
            builder.create().show();

            return;
        }

        this.sendDataToServer(email);
    }
    //endregion

    //region [Methods]
    private void sendDataToServer(String email) {
        this.loadModal();
        RequestManager.forgotPassword(email, new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                hideModal();

                // A non-successful HTTP code or an empty body falls through to the generic failure
                // toast.
                if (response.isSuccessful() && response.body() != null) {
                    // Status 0 counts as success; any other status shows the server's msn text
                    // instead.
                    if (response.body().status == 0) {
                        showMessage("Solicitação enviada com sucesso.");
                        // The screen closes only on success; on errors the user stays to correct
                        // the address.
                        finish();
                    } else {
                        showMessage(response.body().msn);
                    }
                } else {
                    showMessage();
                }

            }

            @Override
            public void onFailure(Call<ResponseDefault> call, Throwable t) {
                // Network or conversion failures get the generic message, and showMessage also
                // hides the overlay.
                showMessage();
            }
        });
    }
    //endregion

    //region [Android Events]
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like the back button.
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region [Modal]
    public void loadModal() {
        this.vModal = this.findViewById(R.id.v_modal_bg);
        this.vProgressBar = this.findViewById(R.id.pb);

        this.vModal.setVisibility(View.VISIBLE);
        this.vProgressBar.setVisibility(View.VISIBLE);

        // Starting both views at alpha 0 and animating them to 1 makes the overlay and spinner
        // fade in.
        ViewHelper.setAlpha(this.vModal, 0.0f);
        ViewHelper.setAlpha(this.vProgressBar, 0.0f);

        ViewPropertyAnimator.animate(this.vModal).alpha(1.0f);
        ViewPropertyAnimator.animate(this.vProgressBar).alpha(1.0f);
    }

    public void hideModal() {
        // INVISIBLE hides the views but keeps their layout space; both fields must already be set
        // by loadModal.
        this.vModal.setVisibility(View.INVISIBLE);
        this.vProgressBar.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region [Message]
    public void showMessage(final String message) {
        this.hideModal();

        // The toast is posted to the main thread, so this can be called from callbacks on other
        // threads.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Generic variant used when the server gives no message of its own.
     */
    public void showMessage() {
        this.hideModal();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ForgotPasswordActivity.this, "Não foi possível realizar a solicitação de alteração de senha.", Toast.LENGTH_SHORT).show();
            }
        });

    }
    //endregion

}
