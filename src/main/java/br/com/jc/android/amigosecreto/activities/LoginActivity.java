/*
 * Signs a user in either by email and password checked against the backend, or by a Facebook login
 * whose token is then exchanged with the backend, and then opens MainActivity, or
 * CompleteLoginActivity when the Facebook account lacks data. If a session is already stored, the
 * screen is skipped entirely. Both flows share one pattern: showLoading before the async call,
 * then hideLoading or showLoginError in every callback. On success a Session and a User built from
 * the same response dados are saved on AsApplication before the next activity starts. mGrupoId,
 * read from the launch intent, is forwarded to MainActivity on the stored-session and email paths.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.onesignal.OneSignal;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends FragmentActivity
        implements TextView.OnEditorActionListener {
    @BindView(R.id.et_login)
    EditText mEtLogin;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.animation_view)
    LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg)
    View mModalBg;
    /**
     * Created at the start of onCreate and shared by two methods: onFacebookLoginClick registers
     * the login callback on it, and onActivityResult feeds it the login result. Without that
     * forwarding the Facebook callback never fires.
     */
    private CallbackManager callbackManager;
    /**
     * Group id from a push, taken from the launch intent; when it is null, no extra is passed on.
     */
    private String mGrupoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        AsApplication application = AsApplication.getInstance();
        if (getIntent() != null) {
            mGrupoId = getIntent().getStringExtra(Constants.PUSH_DATA_GROUP_ID);
        }
        // An existing session with a current user skips login. The intent is forwarded and the
        // activity finishes before setContentView, so the bound views are never set and nothing
        // after this return may touch them.
        if (application.getSession() != null && application.getCurrentUser() != null) {
            Intent intent = new Intent(this, MainActivity.class);

            if (mGrupoId != null) {
                intent.putExtra(Constants.PUSH_DATA_GROUP_ID, mGrupoId);
            }
            startActivity(intent);
            finish();
            return;
        }

        // Only logs the push user id; the backend subscription happens in
        // MainActivity.doOnRegistered.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.i(LoginActivity.class.getSimpleName(), userId);
            }
        });

        // Translucent status and navigation bars exist from KitKat on; SystemBarTintManager below
        // paints a tint behind them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView, because LoginActivity_ViewBinding looks the views up
        // in the window's decor view.
        ButterKnife.bind(this);

        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
        systemBarTintManager.setStatusBarTintEnabled(true);
        systemBarTintManager.setNavigationBarTintEnabled(true);
        systemBarTintManager.setTintColor(Color.parseColor("#AC1325"));

        // Only the password field listens, so pressing Done there submits the form.
        mEtPassword.setOnEditorActionListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook LoginManager complete the login started in onFacebookLoginClick.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Consumes only the Done action of the password field; any other view or action returns
        // false so default handling runs.
        if (view == mEtPassword && actionId == EditorInfo.IME_ACTION_DONE) {
            onLoginInputDone(view);
            return true;
        }
        return false;
    }

    /**
     * Validates locally, then authenticates by email and password. The checks run in order and
     * stop at the first failure, so a bad email together with an empty password shows only the
     * email message. The regex uses find(), so a match anywhere in the text is enough.
     */
    public void onLoginInputDone(View view) {
        String email = mEtLogin.getText().toString();
        String password = mEtPassword.getText().toString();

        hideSoftKeyboard(mEtPassword);

        String msgError = null;
        if (!Util.VALID_EMAIL_ADDRESS_REGEX.matcher(email).find()) {
            msgError = "Você deve preencher o campo E-mail com um endereço válido.";
        } else if (Util.isEmptyString(password)) {
            msgError = "Você deve preencher o campo Senha.";
        }

        if (msgError != null) {
            Toast.makeText(this, msgError, Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown only after validation passes; every callback path below hides it again.
        showLoading();

        RequestManager.autenticationWithEmailAndPassword(email, password, new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                hideLoading();

                // An HTTP failure or an empty body gives the generic connection message. A parsed
                // body with non-zero status means the server refused the login, and its msn text
                // is shown instead, so status 0 is the only success.
                if (!response.isSuccessful() || response.body() == null) {
                    showLoginError();
                    return;
                }

                if (response.body().status != 0) {
                    showLoginError(response.body().msn);
                    return;
                }

                // Session and User are both filled from the same dados and stored on the
                // application, where the check in onCreate and MainActivity's token lookups read
                // them.
                User user = new User();
                Session session = new Session();

                AsApplication application = (AsApplication) getApplication();
                session.setDados(response.body().dados);
                user.setDados(response.body().dados);
                application.setSession(session);
                application.setUser(user);

                Intent startActivityIntent = new Intent(LoginActivity.this, MainActivity.class);

                if (mGrupoId != null) {
                    startActivityIntent.putExtra(Constants.PUSH_DATA_GROUP_ID, mGrupoId);
                }

                // Clearing the task removes this activity from the back stack, so Back from
                // MainActivity does not return to the login form.
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startActivityIntent);
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable throwable) {
                // A network or parsing failure is logged to Crashlytics and reported with the
                // generic message, which also hides the overlay.
                Crashlytics.logException(throwable);
                showLoginError();
            }
        });

    }

    /**
     * Starts the Facebook login with profile and email permissions; its outcome reaches the
     * callback through callbackManager via onActivityResult. Cancel only hides the overlay, error
     * also logs the exception, and success continues in setFacebookData.
     */
    public void onFacebookLoginClick(View v) {
        showLoading();

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                setFacebookData(loginResult);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onError(FacebookException exception) {
                hideLoading();
                Crashlytics.logException(exception);
            }
        });
    }

    /**
     * Reads the Facebook profile through a Graph me request, then exchanges the access token with
     * the backend. Name and email stay null when absent and gender falls back to "M", but id is
     * required: getString throws on a missing id and the outer catch reports a login error. The
     * values are copied into finals so the nested callback can use them.
     */
    private void setFacebookData(final LoginResult loginResult) {
        showLoading();

        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            String nome = null;
                            if (!response.getJSONObject().isNull("name")) {
                                nome = response.getJSONObject().getString("name");
                            }

                            String email = null;
                            if (!response.getJSONObject().isNull("email")) {
                                email = response.getJSONObject().getString("email");
                            }

                            String sexo = "M";
                            if (!response.getJSONObject().isNull("gender")) {
                                sexo = response.getJSONObject().getString("gender");
                            }

                            final String idFacebook = response.getJSONObject().getString("id");

                            final String finalSexo = sexo;
                            final String finalEmail = email;
                            final String finalNome = nome;

                            // The token, not the profile, authenticates with the backend; a fixed
                            // "android" string is passed alongside it.
                            RequestManager.autenticationWithFacebookToken(loginResult.getAccessToken().getToken(),
                                    "android",
                                    new Callback<ResponseUser>() {
                                        @Override
                                        public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                                            hideLoading();

                                            if (!response.isSuccessful() || response.body().dados == null) {
                                                showLoginError();
                                                return;
                                            }

                                            try {
                                                User user = new User();
                                                Session session = new Session();

                                                AsApplication application = (AsApplication) getApplication();
                                                Intent startActivityIntent = null;

                                                user.setDados(response.body().dados);
                                                // An account without email or nascimento counts as
                                                // incomplete. The Facebook values then overwrite
                                                // those from dados, and the user goes to
                                                // CompleteLoginActivity as an intent extra. A
                                                // complete account goes straight to MainActivity
                                                // with the task cleared.
                                                if (Util.isEmptyString(user.dados.email) || Util.isEmptyString(user.dados.nascimento)) {
                                                    user.setSexo(finalSexo);
                                                    user.setIdFacebook(idFacebook);
                                                    user.setEmail(finalEmail);
                                                    user.setNome(finalNome);

                                                    startActivityIntent = new Intent(LoginActivity.this, CompleteLoginActivity.class);
                                                    startActivityIntent.putExtra(User.class.getName(), user);
                                                } else {
                                                    startActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
                                                    startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                }

                                                // The session and user are stored in both branches,
                                                // so CompleteLoginActivity already runs with a
                                                // session.
                                                session.setDados(user.dados);
                                                application.setSession(session);
                                                application.setUser(user);
                                                // True when gender is null or exactly "male"; for
                                                // example "female" gives false.
                                                application.setGender(finalSexo == null || finalSexo.equals("male"));

                                                startActivity(startActivityIntent);
                                                // Any exception while building the user or starting
                                                // the activity is caught below and shown as the
                                                // generic error.
                                                finish();

                                            } catch (Exception ex) {
                                                showLoginError();
                                                Crashlytics.logException(ex);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseUser> call, Throwable throwable) {
                                            Crashlytics.logException(throwable);
                                            showLoginError();
                                        }
                                    });

                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                            showLoginError();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only these fields are requested; email and gender may still be missing, which the null
        // checks above handle.
        parameters.putString("fields", "id,email,name,first_name,last_name,gender");
        request.setParameters(parameters);
        // Runs asynchronously; the overlay shown at the top stays until a callback hides it.
        request.executeAsync();
    }

    public void onForgotPasswordClick(View v) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // Passes whatever is typed in the email field, possibly empty, so the next screen can
        // start from it.
        intent.putExtra(ForgotPasswordActivity.EXTRA_EMAIL, mEtLogin.getText().toString());
        startActivity(intent);
    }

    public void onRegisterClick(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Can be called from network callbacks, since the toast is posted through runOnUiThread. It
     * hides the overlay first, so callers need not do so.
     */
    private void showLoginError() {
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, "Não foi possível fazer o login. Por favor, verifique a sua conexão com a internet e tente novamente.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as above, but with a server-supplied text such as msn from a refused email login.
     */
    private void showLoginError(final String msg) {
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of whichever view has focus, if any, then shows the modal background and
     * animation; hideLoading reverses only the visibility.
     */
    private void showLoading() {
        InputMethodManager imm = (InputMethodManager) getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        mModalBg.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mModalBg.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.GONE);
    }
}
