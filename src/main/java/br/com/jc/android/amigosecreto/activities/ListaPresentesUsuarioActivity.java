/*
 * Shows a user's gift list with a profile picture in the header and, when the user wrote a list
 * message, a footer holding it. The user arrives as a serialized User.UserDados extra; without
 * one, the signed-in user's id from the session is used. onCreate builds the header and the
 * optional footer, then fillUserData fills them, shows an empty adapter and starts loadUserGifts,
 * which replaces that adapter with one holding the server's list. Of the row actions only the
 * phone button does anything; add, remove and item clicks are empty.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.ListaPresentesAdapter;
import br.com.jc.android.amigosecreto.models.Presentes;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.util.ImageLoader;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListaPresentesUsuarioActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ListaPresentesAdapter.OnClickListener {

    /**
     * Set only when the server returns status 0 with a non-null dados; onClickPhone indexes it by
     * row position.
     */
    private Presentes mPresentes;
    private View mFooterView;
    private View mHeaderView;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private User.UserDados mUser;
    private TextView mUserGiftsInfoTextView;
    private ImageView mProfileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_presentes_usuario);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Null when the extra is missing; every later use checks this before reading the user.
        mUser = (User.UserDados) getIntent().getSerializableExtra(User.UserDados.class.getName());

        if(mUser != null) {
            setTitle(mUser.nome);
        }

        mSwipeRefreshLayout = findViewById(R.id.srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        mSwipeRefreshLayout.setEnabled(false);

        mListView = findViewById(R.id.lv);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.lista_presentes_usuario_header, mListView, false);
        mListView.addHeaderView(mHeaderView);

        mProfileImage = mHeaderView.findViewById(R.id.wciv_profile);

        // The footer and its text view exist only when there is a message, so fillUserData must
        // repeat this same test before writing to mUserGiftsInfoTextView.
        if(mUser != null && !Util.isEmptyString(mUser.mensagemLista)) {
            mFooterView = LayoutInflater.from(this).inflate(R.layout.lista_presentes_usuario_footer, mListView, false);
            mListView.addFooterView(mFooterView);

            mUserGiftsInfoTextView = mFooterView.findViewById(R.id.tv_user_gifts_info);
        }

        fillUserData();
    }

    private void fillUserData() {
        if(mUser != null && !Util.isEmptyString(mUser.mensagemLista)) {
            mUserGiftsInfoTextView.setText(mUser.mensagemLista);
        }

        // Binds an empty list first, so the header and footer show while the request runs.
        mListView.setAdapter(new ListaPresentesAdapter(this, new ArrayList<>()));

        CircleImageView profileImage = findViewById(R.id.wciv_profile);

        // The photo path is loaded only when the facebook field is set; any other user gets the
        // placeholder image.
        if(mUser != null && mUser.facebook != null) {
            ImageLoader.newInstance(getApplicationContext()).loadImagePath(mUser.foto, profileImage);
        } else {
            profileImage.setImageResource(R.drawable.placeholder_man);
        }

        loadUserGifts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadUserGifts() {
        AsApplication app = (AsApplication) getApplication();

        mSwipeRefreshLayout.setRefreshing(true);

        // Requests the gifts of the user whose id came in the intent, or without one the signed-in
        // user's own, using the session token.
        RequestManager.loadUserGifts(app.getSession().getAccessToken(), mUser == null ? app.getSession().getUserId() : mUser.id, new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    if(response.body().status == 0) {
                        if(response.body().dados != null) {
                            mPresentes = response.body();
                            // Each successful load builds a new adapter instead of updating the
                            // old one.
                            ListaPresentesAdapter adapter = new ListaPresentesAdapter(ListaPresentesUsuarioActivity.this, mPresentes.dados);
                            adapter.setOnClickListener(ListaPresentesUsuarioActivity.this);
                            mListView.setAdapter(adapter);
                            mListView.setOnItemClickListener(ListaPresentesUsuarioActivity.this);
                        } else {
                            // An empty list reads as the user's name followed by the string
                            // resource, or "Você" when viewing one's own list.
                            String msg = (mUser == null ? "Você" : mUser.nome) + " " + getResources().getString(R.string.msg_usuario_sem_presente_lista);
                            showError(msg);
                        }
                    } else {
                        // A non-zero status shows the server's msn text as it is.
                        showError(response.body().msn);
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                showError();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClickAdd(int position) {

    }

    @Override
    public void onClickRemove(int position) {

    }

    @Override
    public void onClickPhone(int position) {
        // Same dialing as in the price-range screen: hyphens are stripped and a null contact does
        // nothing.
        String contato = mPresentes.dados.get(position).contato;

        if (contato != null) {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + contato.replace("-", "")));
            startActivity(i);
        }
    }

    /**
     * Used for HTTP errors and failures; it stops the spinner and posts the generic load error on
     * the UI thread.
     */
    public void showError() {
        mSwipeRefreshLayout.setRefreshing(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ListaPresentesUsuarioActivity.this, "Houve um erro ao carregar os produtos", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showError(final String msg) {
        mSwipeRefreshLayout.setRefreshing(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ListaPresentesUsuarioActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
