/*
 * Lets the user search groups by typing a query and pressing the keyboard's done action. It shows
 * the results in a list. A tapped row either opens the group screen or requests to enter or leave
 * the group. performSearch sends the query with the session access token through RequestManager
 * and fills the list with a new SearchGroupsAdapter when the response arrives, and each failure
 * path stops the spinner and shows a toast. A successful enter or leave request sends a local
 * refresh broadcast, which this activity also receives while resumed, so the search reruns with
 * the current text and the list shows the new state.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.SearchGroupsAdapter;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.GruposBusca;
import br.com.jc.android.amigosecreto.models.grupo.GroupCallback;
import br.com.jc.android.amigosecreto.models.ws.ResponseSearchGroup;
import br.com.jc.android.amigosecreto.util.RequestEnterLeaveGroup;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGroupsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mListView;
    private EditText mSearchEditText;

    /**
     * Reruns the search with whatever the field holds when the broadcast arrives. It is registered
     * only between onResume and onPause, so broadcasts sent while the screen is paused are not
     * seen.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performSearch(mSearchEditText.getText().toString());
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_search);

        mSwipeRefreshLayout = findViewById(R.id.srl);
        // The layout serves only as a progress indicator: disabling it blocks the pull-to-refresh
        // gesture, while setRefreshing still shows and hides the spinner.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

        mListView = findViewById(R.id.friends_list_view);
        mListView.setOnItemClickListener(this);

        mSearchEditText = findViewById(R.id.search_friends_edit_text);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action starts a search. Returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch(v.getText().toString());
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister call in onPause, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshReceiver, new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the spinner on first, and each exit path turns it off: the missing-session branch, the
     * catch block, onFailure, and both outcomes of onResponse. The result arrives later through
     * the Retrofit callback, not on return. An empty query is sent as it is.
     */
    @SuppressWarnings({"TryWithIdenticalCatches", "unchecked"})
    private void performSearch(String query) {
        mSwipeRefreshLayout.setRefreshing(true);

        try {
            AsApplication app = (AsApplication) getApplication();

            // Without a session and access token no request is sent, and the user is asked to sign
            // in again.
            if (app.getSession() != null && app.getSession().getAccessToken() != null) {
                RequestManager.searchGroups(app.getSession().getAccessToken(), query,
                        new Callback<ResponseSearchGroup>() {
                            @Override
                            public void onResponse(Call<ResponseSearchGroup> call, Response<ResponseSearchGroup> response) {
                                mSwipeRefreshLayout.setRefreshing(false);

                                // An unsuccessful HTTP status and an empty body both get the same
                                // "no group found" message.
                                if (!response.isSuccessful() || response.body() == null) {
                                    showError("Não foi encontrado nenhum grupo.");
                                } else {
                                    if (response.body().dados != null) {
                                        GruposBusca grupos = new GruposBusca();
                                        grupos.dados = response.body().dados;

                                        // An empty result still replaces the adapter below, so
                                        // earlier results are cleared, and the toast explains why.
                                        if (grupos.dados.size() == 0) {
                                            showError("Não foi encontrado nenhum grupo.");
                                        }

                                        // Each response builds a new adapter, so the list shows
                                        // only the latest search.
                                        mListView.setAdapter(new SearchGroupsAdapter(SearchGroupsActivity.this, grupos));

                                        mSwipeRefreshLayout.setRefreshing(false);
                                    } else {
                                        showError("Não foi encontrado nenhum grupo.");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseSearchGroup> call, Throwable t) {
                                // Network and parsing failures are logged to Crashlytics before
                                // the generic error toast.
                                Crashlytics.logException(t);

                                mSwipeRefreshLayout.setRefreshing(false);

                                showError("Ocorreu um problema na busca do grupo.");
                            }
                        });
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                showError("Ocorreu um problema na busca do grupo. Tente sair e autenticar novamente em nosso App.");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

            mSwipeRefreshLayout.setRefreshing(false);
            showError("Ocorreu um problema na busca do grupo.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter set in performSearch to return Grupo.GrupoDados from
        // getItem.
        final Grupo.GrupoDados data = (Grupo.GrupoDados) parent.getAdapter().getItem(position);

        // Only rows whose sorteado is exactly "N" react. For example, "S" (draw already done) or
        // null makes the tap do nothing.
        if ("N".equals(data.sorteado)) {
            final AsApplication app = (AsApplication) getApplication();

            // An approved member opens GrupoActivity with the row data wrapped in a Grupo, passed
            // under the Grupo class name as the extra key.
            if ("S".equals(data.aprovado)) {
                Grupo grupo = new Grupo();
                grupo.dados = data;

                Intent intent = new Intent(this, GrupoActivity.class);
                intent.putExtra(Grupo.class.getName(), grupo);
                startActivity(intent);
            } else {
                // A null aprovado means the user has no membership yet, so this is an entry
                // request. Any other value that is not "S", for example "N" while approval is
                // pending, makes it a leave request. This matches the "entrar"/"sair" button label
                // in GruposAbstractAdapter.
                final boolean isEntry = data.aprovado == null;

                String idGrupo = data.id;
                final String nomeGrupo = data.nome;

                // Each callback toggles the same spinner. The group name and entry flag are
                // captured so the result toasts can name the action.
                GroupCallback callback = new GroupCallback() {
                    @Override
                    public void onPreLoad() {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSucess() {
                        mSwipeRefreshLayout.setRefreshing(false);

                        sucess(isEntry, nomeGrupo);
                    }

                    @Override
                    public void onError(String message) {
                        mSwipeRefreshLayout.setRefreshing(false);

                        showError(isEntry, message);
                    }
                };


                // Passes the entry flag, the group id, the session access token and the callback
                // above.
                new RequestEnterLeaveGroup().execute(isEntry, idGrupo, app.getSession().getAccessToken(), callback);
            }
        }
    }

    /**
     * Posts through runOnUiThread so callers on any thread can use it. The toast uses the
     * application context.
     */
    public void showError(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Broadcasts the refresh before toasting, and mRefreshReceiver here reruns the search. For
     * example, isEntry true and nomeGrupo "Família" give "Solicitação de entrada no grupo Família
     * realizada com sucesso".
     */
    public void sucess(boolean isEntry, String nomeGrupo) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));

        final String message = "Solicitação de " + (isEntry ? "entrada no " : "saída do ") + "grupo " + nomeGrupo + " realizada com sucesso";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchGroupsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null message is replaced by a default built from isEntry. For example, isEntry false
     * produces the text asking to retry the "saída do grupo" request.
     */
    public void showError(boolean isEntry, String message) {
        if (message == null) {
            message = "Não foi possível solicitar a " + (isEntry ? "entrada no " : "saída do ") + "grupo. Por favor, tente novamente.";
        }

        final String finalMessage = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchGroupsActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
