/*
 * Displays one group's details in a list header and its approved members in the list below, and
 * drives the group actions that the user's role allows. The group arrives as an extra in onCreate,
 * fillDetails writes it into the header, and onResume reloads the members each time the screen
 * returns. Every server action goes through RequestManager with the session access token and the
 * group id. Requests that change the group use ChangeCallback, which broadcasts a refresh to the
 * group lists before its onSuccess updates this screen or closes it. The swipe-refresh spinner is
 * only a busy indicator: it is switched on before each request and switched off on every reply
 * path, either directly or through showError.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.GrupoAdapter;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseUser;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the group passed as a Grupo extra (keyed by the Grupo class name), its approved members
 * and the actions of the user's role.
 */
public class GrupoActivity extends AppCompatActivity implements GrupoAdapter.OnClickListener, View.OnClickListener {

    /**
     * Request code that lets onActivityResult pick out the reply from the edit screen.
     */
    private static final int REQUEST_EDIT = 1;

    private AsApplication mApp;
    /**
     * The one group instance used by the header, by the edits copied back, by the raffle flag and
     * by the extras passed to other screens, so changes to its dados show once fillDetails runs
     * again.
     */
    private Grupo mGrupo;
    /**
     * Last member reply, trimmed to approved members; it is null until the first successful load
     * and is passed as is to SairDoGrupoActivity.
     */
    private Convidados mConvidados;
    /**
     * Set once in onCreate; only the exact value "S" in dados.moderador makes the user a
     * moderator.
     */
    private boolean mIsModerator;
    private View mHeaderView;
    private GrupoAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSwipeRefreshLayout = findViewById(R.id.srl);
        // Disabled so the pull gesture never starts; setRefreshing is still used to show that a
        // request is running.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

        mApp = (AsApplication) getApplication();
        mGrupo = (Grupo) getIntent().getSerializableExtra(Grupo.class.getName());
        mIsModerator = "S".equals(mGrupo.dados.moderador);

        ListView listView = findViewById(R.id.lv);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.grupo_header, listView, false);
        // Added before setAdapter, with null data and isSelectable false, so the header is not a
        // clickable list item.
        listView.addHeaderView(mHeaderView, null, false);

        // All header buttons go to onClick; fillDetails hides the ones that the role or the raffle
        // state rules out, while b_mural and b_sair stay visible.
        int[] buttons = {R.id.b_editar, R.id.b_solicitacoes, R.id.b_sortear, R.id.b_excluir, R.id.b_mural, R.id.b_meu_amigo, R.id.b_sair};
        for (int id : buttons) {
            mHeaderView.findViewById(id).setOnClickListener(this);
        }

        // The adapter gets the current user's data and the moderator flag, and it reports row
        // clicks back through onClickFront and onClickLeft.
        mAdapter = new GrupoAdapter(this, mApp.getCurrentUser().getDados(), mIsModerator);
        mAdapter.setOnClickListener(this);
        listView.setAdapter(mAdapter);

        // The header is filled here from the extra; the members are loaded in onResume, which
        // always follows onCreate.
        fillDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also reloads after returning from RequestsActivity.
        loadMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rewrites every header field from mGrupo.dados. It runs again after an edit or a raffle, so
     * each button's visibility is set in both directions rather than only hidden.
     */
    private void fillDetails() {
        Grupo.GrupoDados d = mGrupo.dados;
        setTitle(d.nome);

        setInfo(R.id.tv_nome, null, d.nome);
        setInfo(R.id.tv_local, "Local", d.local);
        // An empty or all-zero date becomes null here, and setInfo then hides that row.
        setInfo(R.id.tv_data_evento, "Data do evento", toUserDate(d.data_evento));
        setInfo(R.id.tv_horario_evento, "Horário", d.horario_evento);
        setInfo(R.id.tv_data_sorteio, "Data do sorteio", toUserDate(d.data_sorteio));
        // Whole-number values are shown as reais with a fixed ",00"; for example, 20 and 50 give
        // "R$ 20,00 a R$ 50,00".
        setInfo(R.id.tv_valores, "Valor", String.format("R$ %d,00 a R$ %d,00", d.valor_minimo, d.valor_maximo));
        setInfo(R.id.tv_moderador, "Moderador", d.nome_moderador);
        setInfo(R.id.tv_token, "Código do grupo", d.token_grupo);

        boolean sorteado = "S".equals(d.sorteado);
        setInfo(R.id.tv_sorteado, null, sorteado ? "Sorteio realizado" : "Sorteio ainda não realizado");

        setVisible(R.id.b_editar, mIsModerator);
        setVisible(R.id.b_solicitacoes, mIsModerator);
        // Once sorteado is "S", this hides the raffle button and the next line shows b_meu_amigo.
        setVisible(R.id.b_sortear, mIsModerator && !sorteado);
        setVisible(R.id.b_excluir, mIsModerator);
        setVisible(R.id.b_meu_amigo, sorteado);
    }

    /**
     * Returns null for an empty value or "0000-00-00", so the field is hidden instead of
     * formatted.
     */
    private String toUserDate(String date) {
        return Util.isEmptyString(date) || "0000-00-00".equals(date) ? null : Util.toUserDate(date);
    }

    /**
     * The text is set even when the view is hidden; a null label shows the value alone, otherwise
     * the text is "label: value".
     */
    private void setInfo(int id, String label, String value) {
        TextView tv = mHeaderView.findViewById(id);
        tv.setVisibility(Util.isEmptyString(value) ? View.GONE : View.VISIBLE);
        tv.setText(label == null ? value : label + ": " + value);
    }

    private void setVisible(int id, boolean visible) {
        mHeaderView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadMembers() {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.loadPeopleGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, new Callback<Convidados>() {
            @Override
            public void onResponse(Call<Convidados> call, Response<Convidados> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    // A status of 0 in the body means success; any other status shows the server's
                    // msn text.
                    if (response.body().status == 0) {
                        // Entry requests (aprovado not "S") are left to RequestsActivity.
                        mConvidados = response.body();
                        ArrayList<User.UserDados> members = new ArrayList<>();
                        if (mConvidados.dados != null) {
                            for (User.UserDados user : mConvidados.dados) {
                                // Only "S" passes; any other value, including null, is left out.
                                if ("S".equals(user.aprovado)) members.add(user);
                            }
                        }
                        // Replaced by the filtered list, so the mConvidados later given to
                        // SairDoGrupoActivity holds approved members only.
                        mConvidados.dados = members;
                        mAdapter.setUsers(members);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showError(response.body().msn);
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<Convidados> call, Throwable t) {
                Crashlytics.logException(t);
                showError();
            }
        });
    }

    @Override
    public void onClickFront(User.UserDados userDados) {
        Intent intent = new Intent(this, ListaPresentesUsuarioActivity.class);
        intent.putExtra(User.UserDados.class.getName(), userDados);
        startActivity(intent);
    }

    @Override
    public void onClickLeft(User.UserDados userDados) {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.deleteUser(mApp.getSession().getAccessToken(), mGrupo.dados.id, userDados.id, new ChangeCallback() {
            @Override
            void onSuccess() {
                loadMembers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.b_editar) {
            // Started for a result so that onActivityResult can copy the changed fields back.
            Intent intent = new Intent(this, CriarGrupoActivity.class);
            intent.putExtra(Grupo.class.getName(), mGrupo);
            startActivityForResult(intent, REQUEST_EDIT);
        } else if (id == R.id.b_solicitacoes) {
            startWithGrupo(RequestsActivity.class);
        } else if (id == R.id.b_sortear) {
            // The raffle and the delete run only from the dialog's positive button.
            confirm("Deseja realizar o sorteio agora?", (dialog, which) -> raffle());
        } else if (id == R.id.b_excluir) {
            confirm("Deseja excluir o grupo?", (dialog, which) -> deleteGroup());
        } else if (id == R.id.b_mural) {
            startWithGrupo(MuralActivity.class);
        } else if (id == R.id.b_meu_amigo) {
            loadMeuAmigoSecreto();
        } else if (id == R.id.b_sair) {
            leaveGroup();
        }
    }

    private void startWithGrupo(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(Grupo.class.getName(), mGrupo);
        startActivity(intent);
    }

    private void confirm(String message, DialogInterface.OnClickListener onYes) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Sim", onYes).setNegativeButton("Não", null).show();
    }

    /**
     * CriarGrupoActivity returns only the editable fields, so they are copied into the shown group.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or missing data leaves the shown group unchanged.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
            Grupo edited = (Grupo) data.getSerializableExtra(Grupo.class.getName());
            mGrupo.dados.nome = edited.dados.nome;
            mGrupo.dados.local = edited.dados.local;
            mGrupo.dados.data_evento = edited.dados.data_evento;
            mGrupo.dados.horario_evento = edited.dados.horario_evento;
            mGrupo.dados.data_sorteio = edited.dados.data_sorteio;
            mGrupo.dados.valor_minimo = edited.dados.valor_minimo;
            mGrupo.dados.valor_maximo = edited.dados.valor_maximo;
            fillDetails();
        }
    }

    private void raffle() {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.raffleGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, new ChangeCallback() {
            @Override
            void onSuccess() {
                // Sets the raffle state locally instead of fetching the group again; fillDetails
                // then swaps the buttons.
                mGrupo.dados.sorteado = "S";
                fillDetails();
            }
        });
    }

    private void deleteGroup() {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.deleteGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, new ChangeCallback() {
            @Override
            void onSuccess() {
                // Closes the screen; the broadcast already sent by ChangeCallback makes the group
                // list reload.
                finish();
            }
        });
    }

    private void leaveGroup() {
        // A moderator goes to SairDoGrupoActivity with the group and the approved members, which
        // are still null if no member load has succeeded yet.
        if (mIsModerator) {
            Intent intent = new Intent(this, SairDoGrupoActivity.class);
            intent.putExtra(Grupo.class.getName(), mGrupo);
            intent.putExtra(Convidados.class.getName(), mConvidados);
            startActivity(intent);
            return;
        }

        // Any other member leaves directly, and the screen closes on success.
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.sairGrupo(mApp.getSession().getAccessToken(), mGrupo.dados.id, new ChangeCallback() {
            @Override
            void onSuccess() {
                finish();
            }
        });
    }

    private void loadMeuAmigoSecreto() {
        mSwipeRefreshLayout.setRefreshing(true);
        RequestManager.getMeuAmigoSecreto(mApp.getSession().getAccessToken(), mGrupo.dados.id, new Callback<ResponseUser>() {
            @Override
            public void onResponse(Call<ResponseUser> call, Response<ResponseUser> response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    // A status of 0 without dados is handled as a failure and shows msn.
                    if (response.body().status == 0 && response.body().dados != null) {
                        new AlertDialog.Builder(GrupoActivity.this).setTitle("Meu amigo secreto").setMessage(response.body().dados.nome).setPositiveButton("OK", null).show();
                    } else {
                        showError(response.body().msn);
                    }
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<ResponseUser> call, Throwable t) {
                Crashlytics.logException(t);
                showError();
            }
        });
    }

    /**
     * For requests that change the group: on status 0 the group lists are told to reload.
     */
    private abstract class ChangeCallback implements Callback<ResponseDefault> {
        /**
         * Runs only after a status of 0 and after the refresh broadcast has been sent.
         */
        abstract void onSuccess();

        @Override
        public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().status == 0) {
                    // Sent before onSuccess, so the lists refresh even when onSuccess finishes
                    // this activity.
                    LocalBroadcastManager.getInstance(GrupoActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
                    onSuccess();
                } else {
                    showError(response.body().msn);
                }
            } else {
                showError();
            }
        }

        @Override
        public void onFailure(Call<ResponseDefault> call, Throwable t) {
            // Failures are reported to Crashlytics; showError also stops the spinner.
            Crashlytics.logException(t);
            showError();
        }
    }

    private void showError() {
        // Generic message used for an HTTP error, a missing body or a network failure.
        showError("Ocorreu um erro. Por favor, verifique a sua conexão com a internet e tente novamente.");
    }

    private void showError(String message) {
        // Every error path ends here, so the spinner is always switched off along with the
        // message.
        mSwipeRefreshLayout.setRefreshing(false);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
