/*
 * Lists the user's groups from the server and opens the one that is tapped: a tap fetches the full
 * group and passes it to GrupoActivity. Groups load once the host activity is created, and again
 * whenever a local BROADCAST_ACTION_REFRESH_GROUPS broadcast arrives, which GrupoActivity sends
 * after changes. The receiver is registered in onAttach and removed in onDetach. The swipe-refresh
 * view only shows progress, and each network reply checks isAdded or getActivity because it can
 * arrive after the fragment has left.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.CriarGrupoActivity;
import br.com.jc.android.amigosecreto.activities.GrupoActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.SearchGroupsActivity;
import br.com.jc.android.amigosecreto.adapters.MeusGruposAdapter;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.Grupos;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's groups; a tap opens one. Reloads on the BROADCAST_ACTION_REFRESH_GROUPS broadcast.
 */
public class MeusGruposFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private TextView mEmptyTextView;
    /**
     * The receiver is a single instance for the fragment's lifetime; the isAdded check skips loads
     * while the fragment is not attached.
     */
    private BroadcastReceiver mRefreshGroupsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadGroups();
            }
        }
    };

    public static MeusGruposFragment newInstance(int sectionNumber) {
        MeusGruposFragment fragment = new MeusGruposFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MeusGruposFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meus_grupos, container, false);

        mSwipeRefreshLayout = rootView.findViewById(R.id.srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        // Disabled so the pull gesture never starts; loadGroups still drives the spinner.
        mSwipeRefreshLayout.setEnabled(false);

        mListView = rootView.findViewById(R.id.lv);
        mListView.setOnItemClickListener(this);
        mEmptyTextView = rootView.findViewById(R.id.tv_empty);

        // Create and search open their own screens; on return, this list reloads only if a refresh
        // broadcast arrives.
        rootView.findViewById(R.id.bt_criar_grupo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), CriarGrupoActivity.class));
            }
        });
        rootView.findViewById(R.id.bt_buscar_grupos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchGroupsActivity.class));
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));

        // Registered on attach, so broadcasts sent while another screen is on top still reach this
        // fragment; onDetach removes the same instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshGroupsReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach, while getActivity still returns the host.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshGroupsReceiver);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load happens here, after onCreateView has set the view fields that loadGroups
        // uses.
        loadGroups();
    }

    private void loadGroups() {
        mSwipeRefreshLayout.setRefreshing(true);

        RequestManager.getGroups(AsApplication.getInstance().getSession().getAccessToken(), new Callback<Grupos>() {
            @Override
            public void onResponse(Call<Grupos> call, Response<Grupos> response) {
                // The spinner stops before the isAdded check, so it is switched off even when the
                // reply is otherwise ignored.
                mSwipeRefreshLayout.setRefreshing(false);

                if (!isAdded()) {
                    return;
                }

                if (!response.isSuccessful() || response.body() == null) {
                    showError("Houve um erro ao carregar os grupos");
                } else if (response.body().status != 0) {
                    showError(response.body().msn);
                } else {
                    // A null or empty dados shows the empty text and clears the adapter; otherwise
                    // the whole reply goes to MeusGruposAdapter.
                    boolean empty = response.body().dados == null || response.body().dados.isEmpty();
                    mEmptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    mListView.setAdapter(empty ? null : new MeusGruposAdapter(getActivity(), response.body()));
                }
            }

            @Override
            public void onFailure(Call<Grupos> call, Throwable t) {
                Crashlytics.logException(t);
                mSwipeRefreshLayout.setRefreshing(false);
                showError("Houve um erro ao carregar os grupos");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row holds a short group record; only its id_grupo is used, to fetch the full group.
        Grupos.GrupoShort grupoShort = (Grupos.GrupoShort) parent.getAdapter().getItem(position);

        mSwipeRefreshLayout.setRefreshing(true);

        RequestManager.getInfoGroup(AsApplication.getInstance().getSession().getAccessToken(),
                grupoShort.id_grupo, new Callback<ResponseGroup>() {
                    @Override
                    public void onResponse(Call<ResponseGroup> call, Response<ResponseGroup> response) {
                        mSwipeRefreshLayout.setRefreshing(false);

                        // A missing dados counts as a failure, just like an HTTP error or a
                        // non-zero status, and gets one generic message.
                        if (!response.isSuccessful() || response.body() == null || response.body().status != 0 || response.body().dados == null) {
                            showError("Houve um erro ao carregar os detalhes");
                            return;
                        }

                        // Checked after the error path, which guards itself, but before building
                        // an Intent that needs getActivity.
                        if (!isAdded()) {
                            return;
                        }

                        // Wraps the fetched dados in a new Grupo, the type GrupoActivity reads
                        // from its extra.
                        Grupo grupo = new Grupo();
                        grupo.dados = response.body().dados;

                        Intent intent = new Intent(getActivity(), GrupoActivity.class);
                        intent.putExtra(Grupo.class.getName(), grupo);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<ResponseGroup> call, Throwable t) {
                        Crashlytics.logException(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                        showError("Houve um erro ao carregar os detalhes");
                    }
                });
    }

    // Replies can arrive after detach.
    private void showError(String message) {
        // A toast needs a context, so the message is dropped once the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
