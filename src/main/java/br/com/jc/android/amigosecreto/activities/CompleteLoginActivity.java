/*
 * Screen where a newly logged-in user supplies email, birth date and gender before reaching the
 * main screen. onCreate tints the system bars, attaches a ##/##/#### text formatter to the date
 * field, fills the gender spinner and pre-fills fields from the User passed in the intent. The OK
 * menu item checks the inputs in turn; sendDataToServer then updates the User, shows a blocking
 * animation and posts the data. On a success status it stores a new Session and the User in
 * AsApplication and restarts the task at MainActivity; any failure hides the overlay and shows a
 * toast.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.util.ImageLoader;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.regex.Matcher;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteLoginActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * These fields are assigned by ButterKnife.bind in onCreate and stay null before that call.
     */
    @BindView(R.id.et_data_nascimento)
    EditText mDataNascimento;
    @BindView(R.id.spinner_sexo)
    Spinner mSpinnerSexo;
    @BindView(R.id.et_email)
    EditText mEmailEt;
    @BindView(R.id.animation_view)
    LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg)
    View mModalBg;
    /**
     * Holds the User received through the intent, or a blank one created on submit; the request
     * parameters and the saved session are both built from it.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent system bars exist only from KitKat on; the tint manager below then colours
        // the areas behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_complete_login);
        ButterKnife.bind(this);

        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(Color.parseColor("#b50a07"));

        getSupportActionBar().setTitle("Completar perfil");

        //setup the date binding
        mDataNascimento.addTextChangedListener(Util.format("##/##/####", mDataNascimento));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gender, R.layout.spinner_sexo_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSexo.setAdapter(adapter);

        fillUserData();
    }

    private void fillUserData() {
        // The caller must put the User under its class name as the extra key; without it nothing
        // is pre-filled and the placeholder and progress views stay as the layout defines them.
        mUser = (User) getIntent().getSerializableExtra(User.class.getName());
        if (mUser != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(String.format("Olá, %s!", mUser.dados.nome));

            // A field is overwritten only when the server already has a value; the birth date is
            // converted from server format to the format shown in the date field.
            if (!Util.isEmptyString(mUser.dados.email))
                mEmailEt.setText(mUser.dados.email);

            if (!Util.isEmptyString(mUser.dados.nascimento))
                mDataNascimento.setText(Util.toUserDate(mUser.dados.nascimento));

            //Show the correct icon
            boolean isMale = ((AsApplication) getApplication()).getGender();
            // Gender defaults to male, so the woman placeholder appears only when false was
            // stored.
            if (!isMale) {
                ((ImageView) findViewById(R.id.iv_placeholder)).setImageResource(R.drawable.placeholder_woman);
            }

            //user image, if exists
            if (mUser.getFacebook() != null) {
                // Only a user with Facebook data has a photo to load; otherwise the progress view
                // is hidden because no load is started.
                CircleImageView imageView = findViewById(R.id.wciv_profile);
                ImageLoader.newInstance(this.getApplicationContext())
                        .loadImagePath(mUser.getFoto(), imageView);
            } else {
                findViewById(R.id.pb).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onOkClicked() {
        String email = mEmailEt.getText().toString();
        String data = mDataNascimento.getText().toString();
        String sexo = mSpinnerSexo.getSelectedItem().toString();
        // Checks stop at the first failing field, in the order email, date, gender, and each shows
        // its own dialog; find() accepts a match anywhere in the text, so the regex decides how
        // strict the check is.
        Matcher m = Util.VALID_EMAIL_ADDRESS_REGEX.matcher(email);

        if (!m.find()) {
            new AlertDialog.Builder(this)
                    .setMessage("Você deve preencher o campo E-mail.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
        } else {
            m = Util.VALID_DATE_REGEX.matcher(data);
            if (!m.find()) {
                new AlertDialog.Builder(this)
                        .setMessage("Você deve preencher o campo Data de Nascimento.")
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            } else {
                // Either label of the prompt entry, from the Portuguese or the English resources,
                // means no gender was picked.
                if (sexo.equals("Sexo") || sexo.equals("Gender")) {
                    new AlertDialog.Builder(this)
                            .setMessage("Você deve preencher o campo Sexo.")
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                } else {
                    // Position 1 of R.array.gender is the male entry, whatever the resource language.
                    String gender = mSpinnerSexo.getSelectedItemPosition() == 1 ? "M" : "F";
                    // The date is still in the typed ##/##/#### form here; sendDataToServer
                    // converts it before sending.
                    sendDataToServer(email, data, gender);
                }
            }
        }
    }

    private void sendDataToServer(String email, String data, String gender) {
        // The overlay is shown before the request, and every callback path hides it again.
        loadModal();
        if (mUser == null) {
            // A blank User is created when none came with the intent, so the setters below have a
            // target.
            mUser = new User();
        }
        mUser.setEmail(email);
        mUser.setNascimento(Util.toServerDate(data));

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mUser.getAccessToken());
        params.put("str_email", email);
        params.put("str_sexo", gender);
        // Sends the server-format date produced by toServerDate above, not the typed text.
        params.put("str_data_nascimento", mUser.getNascimento());
        params.put("str_nome", mUser.getNome());

        RequestManager.completeDataUser(params, new retrofit2.Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                hideModal();
                if (response.isSuccessful()) {
                    // Status 0 in the body means success; any other status shows the server's msn
                    // text, while a missing body or an HTTP error shows the generic message.
                    if (response.body() != null && response.body().status == 0) {
                        if (mUser == null) {
                            mUser = new User();
                        }
                        // The session and user are persisted before MainActivity is launched.
                        updateSession();
                        onComplete();
                    } else if (response.body() == null) {
                        showError();
                    } else {
                        showError(response.body().msn);
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                showError();
            }
        });
    }

    private void updateSession() {
        // The new Session carries only the user's dados; setSession and setUser each write
        // straight to preferences.
        Session session = new Session();

        AsApplication application = (AsApplication) getApplication();
        session.setDados(mUser.getDados());
        application.setSession(session);
        application.setUser(mUser);

    }

    private void onComplete() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and those before it from the back stack, so Back
        // from MainActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu action is the only caller of onOkClicked, and so the only way to submit the
        // form.
        if (item.getItemId() == R.id.action_ok) {
            onOkClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }

    private void loadModal() {
        // Hides the keyboard from whichever view has focus before the loading overlay is shown.
        View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        mModalBg.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    private void hideModal() {
        mModalBg.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.GONE);
    }

    private void showError() {
        hideModal();

        // runOnUiThread shows the toast at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CompleteLoginActivity.this,
                        "Ocorreu um erro ao tentar atualizar o seu perfil. Por favor, verifique a sua conexão com a internet e tente novamente.",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Shows the server-supplied msn text as it is.
     */
    private void showError(final String message) {
        hideModal();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CompleteLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
