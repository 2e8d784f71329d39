/*
 * Creates an account or edits the current profile, and can take and upload a new profile photo.
 * Started for a result it edits; otherwise it signs up. The OK menu item runs onOkClicked, which
 * validates the fields and passes them to sendDataToServer; that sends the sign-up or edit
 * request, and on success onComplete stores a new Session and User in AsApplication. A photo tap
 * goes through the camera permission check to a camera intent writing into a private file, which
 * onActivityResult shows and uploads. showLoading and hideLoading bracket each request with a
 * modal overlay.
 */
package br.com.jc.android.amigosecreto.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.user.NewUser;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Overlay animation and dimmed background shown by showLoading while a request runs.
     */
    @BindView(R.id.animation_view) 
	LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg) 
    View mModalBg;
    
    @BindView(R.id.et_name)
    EditText mNameEt;
    
    @BindView(R.id.et_email)
    EditText mEmailEt;
    
    @BindView(R.id.et_password)
    EditText mPasswordEt;
    
    @BindView(R.id.et_confirm_password)
    EditText mConfirmPasswordEt;

    @BindView(R.id.et_data_nascimento)
    EditText mDataNascimento;
    
    @BindView(R.id.spinner_sexo)
    Spinner mSpinnerSexo;
    
    /**
     * The permission code and the image-capture code share the value 1 without clashing, because
     * permission results and activity results arrive through separate callbacks.
     */
    static final int REQUEST_PERMISSIONS_CODE = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int PERMISSIONS_REQUEST_CAMERA = 1;

    @BindView(R.id.wciv_profile) 
    CircleImageView ivPhoto;
    @BindView(R.id.camera) 
    ImageView mImageCamera;
    /**
     * True when the activity was started for a result; decides edit mode for the form and for the
     * request sent.
     */
    private boolean isUpdate = false;
    /**
     * Set by createImageFile before the camera is launched; read when the camera returns, to show
     * and to upload the picture.
     */
    private String mCurrentPhotoPath;

    private Session mSession;
    /**
     * Comes from the intent extra and may be null; sign-up replaces it with a fresh User and sets
     * it back to null when the request fails.
     */
    private User mUser;

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);

        // From KitKat on, status and navigation bars are translucent and SystemBarTintManager
        // paints a fixed colour behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#b50a07"));

        // getCallingActivity is non-null only when the caller used startActivityForResult, so the
        // title and isUpdate follow the same test.
        String title = (getCallingActivity() == null) ? "Cadastre-se" : "Editar perfil";
        isUpdate = (getCallingActivity() != null);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSession = AsApplication.getInstance().getSession();

        mUser = (User) getIntent().getSerializableExtra(User.class.getName());

        // Attaches the watcher Util.format builds from the ##/##/#### mask; onOkClicked later
        // checks the text against VALID_DATE_REGEX.
        mDataNascimento.addTextChangedListener(Util.format("##/##/####", mDataNascimento));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender, R.layout.spinner_sexo_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSexo.setAdapter(adapter);

        // Placeholder first; fillUserData replaces it when the user has a photo URL.
        ivPhoto.setImageResource(R.drawable.placeholder_man);
        mImageCamera.setVisibility(View.GONE);

        // Changing the photo is offered only for a User extra without a Facebook link; otherwise
        // the camera icon stays hidden and the photo has no click handler.
        if (mUser != null && mUser.getFacebook() == null) {
            mImageCamera.setVisibility(View.VISIBLE);
            ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mSession is read once in onCreate; without a session no photo can be
                    // uploaded, so the tap does nothing.
                    if (mSession == null)
                        return;

                    checkPermissionCameraAndStorage();
                }
            });

            mImageCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSession == null)
                        return;

                    checkPermissionCameraAndStorage();
                }
            });
        }

        fillUserData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data Intent is not read: the camera writes the full image to the EXTRA_OUTPUT file,
        // whose path is mCurrentPhotoPath.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {

            if (mCurrentPhotoPath != null) {
                Glide.with(this)
                        .load(mCurrentPhotoPath)
                        .into(ivPhoto);

                // The session is looked up again here; without one the photo is shown locally but
                // not uploaded.
                Session session = AsApplication.getInstance().getSession();
                if (session == null)
                    return;

                sendPhotoToServer("Bearer " + session.getAccessToken());
            } else {
                Toast.makeText(this, "Não foi possível salvar sua imagem", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSIONS_CODE:
                // Entries follow the order of the requested array: camera, write storage, read
                // storage. All three must be granted before the camera opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                    getImageCameraAndStorage();
                } else {
                    Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void sendPhotoToServer(String auth) {

        if (mCurrentPhotoPath == null) {
            Toast.makeText(this, "Não foi possível salvar sua imagem", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sent as a multipart request: a part named photo with the file, plus a plain-text body
        // holding the same file name.
        File file_photo = new File(mCurrentPhotoPath);

        RequestBody requestFile_photo = RequestBody.create(MediaType.parse("image/*"), file_photo);
        MultipartBody.Part body_photo = MultipartBody.Part.createFormData("photo", file_photo.getName(), requestFile_photo);
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), file_photo.getName());

        showLoading();
        RequestManager.postImage(auth, body_photo, filename, new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                // On status 0 the returned user data becomes the application's current user;
                // otherwise the server's msn text is shown when a body exists.
                if (response.isSuccessful() && response.body() != null && response.body().status == 0) {
                    Toast.makeText(RegisterActivity.this, "Foto atualizada com sucesso.", Toast.LENGTH_SHORT).show();

                    AsApplication app = AsApplication.getInstance();
                    User user = new User();
                    user.setDados(response.body().dados);
                    app.setUser(user);
                } else if (response.body() != null) {
                    showMessage(response.body().msn);
                } else {
                    showMessage("Não foi possível salvar sua imagem");
                }
                // Reached on every response path, so the overlay is removed whatever the outcome.
                hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                t.printStackTrace();
                showMessage("Não foi possível salvar sua imagem");
                hideLoading();
            }
        });
    }

    public void checkPermissionCameraAndStorage() {

        // Only the camera permission is tested; when it is already granted the camera opens
        // directly without requesting the storage permissions.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial that did not block further prompts; the dialog explains
            // why, and its OK button asks again for all three permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("Permissão Necessária")
                        .setMessage("É necessário permissões de acesso a Camera e Leitura da foto.")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(RegisterActivity.this,
                                        new String[]{Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        REQUEST_PERMISSIONS_CODE);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_CODE);
            }
        } else {
            getImageCameraAndStorage();
        }
    }

    private void getImageCameraAndStorage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An IOException from createImageFile leaves photoFile null, so the camera is not started
        // and no message is shown.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File

        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority string must match the FileProvider declared for the app; the content
            // URI lets the camera app write into this app's private files directory.
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    "br.com.jc.android.amigosecreto",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        AsApplication instance = AsApplication.getInstance();
        // Prefix is the current user's id, a dash and a yyyyMMdd_HHmmss timestamp; createTempFile
        // adds a unique number and the .png suffix. getCurrentUser must not be null here.
        String imageFileName = instance.getCurrentUser().getId()
                + "-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getFilesDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the path for showing and uploading the photo
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void fillUserData() {
        // In edit mode the e-mail is shown dimmed and cannot take focus, so it is sent back
        // unchanged.
        if (isUpdate) {
            mEmailEt.setFocusable(false);
            mEmailEt.setAlpha(0.6f);
        }

		if (mUser == null) {
			return;
		}

        // Accounts linked to Facebook have no password here, so both password fields are hidden.
        if (mUser.getFacebook() != null) {
            mPasswordEt.setVisibility(View.GONE);
            mConfirmPasswordEt.setVisibility(View.GONE);
            mPasswordEt.setFocusable(false);
            mConfirmPasswordEt.setFocusable(false);
        }

        mNameEt.setText(mUser.dados.nome);
        mEmailEt.setText(mUser.dados.email);

        if (mUser.dados.sexo != null) {

            // Compared case-insensitively: M selects position 1, and any other non-null value
            // selects position 2. Position 0 keeps the prompt entry that onOkClicked rejects.
            if (mUser.dados.sexo.toUpperCase().equals("M")) {
                mSpinnerSexo.setSelection(1);
            } else {
                mSpinnerSexo.setSelection(2);
            }
        }

        if (mUser.getNascimento() != null) {
            mDataNascimento.setText(Util.toUserDate(mUser.getNascimento()));
        }

        if (mUser.getFoto() != null && !Util.isEmptyString(mUser.getFoto())) {
            // Glide's disk cache is skipped, so the image is fetched from the URL each time
            // instead of from an older cached copy.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(mUser.getFoto())
                    .apply(options)
                    .into(ivPhoto);
        }

        // The confirmation field is hidden when editing, where the match check in onOkClicked is
        // skipped too.
        if (isUpdate) {
            mConfirmPasswordEt.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and the first failure sets the only message shown; the request is sent
     * only when every check passes.
     */
    private void onOkClicked() {

    	String name = mNameEt.getText().toString();
        String email = mEmailEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        String confirmPassword = mConfirmPasswordEt.getText().toString();
        String dataNascimento = mDataNascimento.getText().toString();
        String gender = mSpinnerSexo.getSelectedItem().toString();

        boolean editing = getCallingActivity() != null;
    	String message = null;
    	
    	if (Util.isEmptyString(name)) {
    		message = "Você deve preencher o campo Nome.";
    	} else if (!Util.VALID_EMAIL_ADDRESS_REGEX.matcher(email).find()) {
    		message = "Você deve preencher o campo E-mail com um endereço válido.";
    	} else if (Util.isEmptyString(dataNascimento)) {
			message = "Você deve preencher o campo Data de Nascimento com uma data válida.";
		} else if (gender.equals("Sexo") || gender.equals("Gender")) {
    		message = "Você deve preencher o sexo.";
    	} else if (Util.isEmptyString(password) && !editing) {
    		message = "Você deve preencher o campo Senha.";
    	} else if (!password.equals(confirmPassword) && !isUpdate) {
    		message = "A senha e a confirmação de senha não conferem.";
    	} else if (!Util.VALID_DATE_REGEX.matcher(dataNascimento).find()) {
    		message = "Você deve preencher o campo Data de Nascimento com uma data válida.";
    	}
    	
    	if (message != null) {
    		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.create()
				.show();
    	} else {
            // Position 1 of R.array.gender is the male entry, whatever the resource language.
            sendDataToServer(name, email, password, dataNascimento,
                    (mSpinnerSexo.getSelectedItemPosition() == 1 ? "M" : "F"));
    	}
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    }

    private void sendDataToServer(String nome, final String email, String password, String nascimento, String sexo) {
        showLoading();

        // Sign-up unless started for result, even when a User extra pre-filled the form.
        if (!isUpdate) {
            // Any pre-filled User is replaced, so sign-up sends only what the form holds.
            mUser = new User();
            mUser.setNome(nome);
            mUser.setEmail(email);
            mUser.setPassword(password);
            mUser.setSexo(sexo);
            mUser.setNascimento(Util.toServerDate(nascimento));

            RequestManager.cadastrarUsuario(new NewUser(mUser), new Callback<ResponseUser>() {

                @Override
                public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                    hideLoading();

                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status == 0) {
                            // The server's data goes onto mUser; onComplete builds its own User
                            // and Session from the same data.
                            mUser.setDados(response.body().dados);

                            showMessage("Dados cadastrados com sucesso.");
                            onComplete(response.body().dados);
                        } else {
                            mUser = null;
                            showError(response.body().msn);
                        }
                    } else {
                        mUser = null;
                        showError();
                    }
                }

                @Override
                public void onFailure(Call<ResponseUser> call, Throwable t) {
                    mUser = null;
                    showError();
                }
            });

        } else {

            AsApplication application = (AsApplication)getApplication();

            mUser.setNome(nome);
            mUser.setEmail(email);
            mUser.setPassword(password);
            mUser.setNascimento(Util.toServerDate(nascimento));
            mUser.setSexo(sexo);
            
            // Editing needs a stored access token; without one showError removes the overlay and
            // no request is made.
            if (application.getSession() == null || application.getSession().getAccessToken() == null) {
                showError();
                return;
            }

            NewUser newUser = new NewUser(mUser);
            // The token travels inside the request body rather than in a header.
            newUser.access_token = application.getSession().getAccessToken();
            
        	RequestManager.editarUsuario(newUser, new Callback<ResponseUser>() {
				
				@Override
				public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
					hideLoading();

					if (response.isSuccessful() && response.body() != null) {
						if (response.body().status == 0) {
                            showMessage("Dados atualizados com sucesso.");
							onComplete(response.body().dados);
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
    }

    /**
     * Stores a new Session built from the returned data and a new User holding that data,
     * replacing the ones in AsApplication. Started for a result it returns RESULT_OK and closes;
     * otherwise it opens MainActivity in a new task that clears the old one, so Back does not
     * return to this form.
     */
    private void onComplete(User.UserDados dados) {
        User user = new User();
        AsApplication application = AsApplication.getInstance();

        Session session = new Session();

        user.setDados(dados);
        session.setDados(user.getDados());

        application.setSession(session);
        application.setUser(user);

        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_ok:
                onOkClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the caller's onActivityResult see a cancel instead of a missing result.
        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_CANCELED);
        }

        super.onBackPressed();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showError() {
        hideLoading();

        // The toast is posted through runOnUiThread, so it is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, "Ocorreu um erro ao tentar atualizar o seu perfil. Por favor, verifique a sua conexão com a internet e tente novamente.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showError(final String message) {
        hideLoading();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The keyboard of the focused view is hidden first so it does not cover the overlay.
     */
    private void showLoading() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = this.getCurrentFocus();
        if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }

        mModalBg.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mModalBg.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.GONE);
    }
}
