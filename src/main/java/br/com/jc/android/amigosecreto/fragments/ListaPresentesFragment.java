/*
 * Shows a list of gifts fetched from the web service and lets the user add gifts to their own
 * list, remove them from it, or dial a contact number. The list is chosen by list type (top,
 * store, category or the user's own) or by a price range. The factory methods store the type and
 * filter in the arguments bundle, and onActivityCreated reads them back and calls loadGifts, which
 * makes exactly one RequestManager request. Each load callback stores the response in mPresentes
 * and hands it to onComplete, which builds or refreshes the adapter. A successful add or remove
 * sends a local broadcast that makes every attached instance reload.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import br.com.jc.android.amigosecreto.adapters.ListaPresentesAdapter;
import br.com.jc.android.amigosecreto.models.Categorias;
import br.com.jc.android.amigosecreto.models.Lojas;
import br.com.jc.android.amigosecreto.models.Presente;
import br.com.jc.android.amigosecreto.models.Presentes;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the adapter's add, remove and phone taps by row position; each handler indexes
 * mPresentes.dados with that position, so the adapter must be showing that same list.
 */
public class ListaPresentesFragment extends Fragment implements AdapterView.OnItemClickListener, ListaPresentesAdapter.OnClickListener {

    /**
     * List types passed to the factories and compared against mListType; GIFTS_TYPE_MINE also
     * marks the adapter as the user's own list, enables the footer message and is the only type
     * where removal works.
     */
    public static final int GIFTS_TYPE_TOP = 0;
    public static final int GIFTS_TYPE_STORE = 1;
    public static final int GIFTS_TYPE_CATEGORY = 2;
    public static final int GIFTS_TYPE_MINE = 4;

    /**
     * Keys under which the factories store arguments and onActivityCreated reads them back; the
     * store and category objects use their class names as keys instead.
     */
    private static final String MINIMUM_PRICE_ARG = "ljhbasdausdaisdnasudh";
    private static final String MAXIMUM_PRICE_ARG = "omiceunwebruyxw";
    private static final String LIST_TYPE_ARG = "koqnpuwcbqiuwyebiq";

    /**
     * Stays 0, which equals GIFTS_TYPE_TOP, if the fragment has no arguments bundle.
     */
    private int mListType;
    private Categorias.Categoria mCategoria;
    private Lojas.Loja mLoja;
    /**
     * Boxed, so null means the arguments were never read; once read, a missing price becomes -1,
     * meaning no bound on that side.
     */
    private Integer mPrecoMinimo;
    private Integer mPrecoMaximo;

    @BindView(R.id.animation_view) LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg) View mModalBg;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private View mFooterView;
    private ListaPresentesAdapter mAdapter;

    private AsApplication mApp;

    /**
     * Last list received from the server; each load replaces it, and the click handlers read it by
     * position.
     */
    private Presentes mPresentes;

    /**
     * For types that need no filter, such as top or mine; the price keys are absent, so both read
     * back as -1 and loadGifts goes by the type.
     */
    public static ListaPresentesFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE_ARG, type);

        ListaPresentesFragment fragment = new ListaPresentesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For GIFTS_TYPE_STORE; loadStoreGifts reads loj_id from this store, so that type needs this
     * factory.
     */
    public static ListaPresentesFragment newInstance(int type, Lojas.Loja loja) {
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE_ARG, type);
        args.putSerializable(Lojas.Loja.class.getName(), loja);

        ListaPresentesFragment fragment = new ListaPresentesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For GIFTS_TYPE_CATEGORY; loadCategoryGifts reads seg_id from this category, so that type
     * needs this factory.
     */
    public static ListaPresentesFragment newInstance(int type, Categorias.Categoria categoria) {
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE_ARG, type);
        args.putSerializable(Categorias.Categoria.class.getName(), categoria);

        ListaPresentesFragment fragment = new ListaPresentesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing -1 for one price leaves that side open; any other value on either side makes
     * loadGifts send the price-range request whatever the type.
     */
    public static ListaPresentesFragment newInstance(int type, Integer minimumPrice, Integer maximumPrice) {
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE_ARG, type);
        args.putInt(MINIMUM_PRICE_ARG, minimumPrice);
        args.putInt(MAXIMUM_PRICE_ARG, maximumPrice);

        ListaPresentesFragment fragment = new ListaPresentesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds the loading overlay views; the refresh layout and the list are looked
        // up by hand.
        View view = inflater.inflate(R.layout.fragment_lista_presentes, container, false);
        ButterKnife.bind(this, view);

        mSwipeRefreshLayout = view.findViewById(R.id.srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        // The pull gesture is off; the spinner is only driven from code while a gift is being
        // added.
        mSwipeRefreshLayout.setEnabled(false);

        mListView = view.findViewById(R.id.lv);
        // Inflated now but attached only in onActivityCreated, and only when the user's own list
        // has a message to show.
        mFooterView = inflater.inflate(R.layout.lista_presentes_usuario_footer, mListView, false);

        mApp = (AsApplication) getActivity().getApplication();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // Missing keys give -1, so a fragment made without prices gets -1 for both values and
            // falls through to the list type in loadGifts.
            mListType = args.getInt(LIST_TYPE_ARG, -1);
            mCategoria = (Categorias.Categoria) args.getSerializable(Categorias.Categoria.class.getName());
            mLoja = (Lojas.Loja) args.getSerializable(Lojas.Loja.class.getName());

            mPrecoMinimo = args.getInt(MINIMUM_PRICE_ARG, -1);
            mPrecoMaximo = args.getInt(MAXIMUM_PRICE_ARG, -1);
        }

        // For the user's own list, a non-empty message of the current user is shown as a footer;
        // it is added here, before loadGifts, whose callback sets the adapter.
        if (mListType == GIFTS_TYPE_MINE) {
            User user = ((AsApplication) getActivity().getApplication()).getCurrentUser();

            if (!Util.isEmptyString(user.dados.mensagemLista)) {
                mListView.addFooterView(mFooterView);
                ((TextView) mFooterView.findViewById(R.id.tv_user_gifts_info)).setText(user.dados.mensagemLista);
            }
        }

        loadGifts();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered per attached instance and removed in onDetach, so the refresh broadcast sent
        // after an add or remove reloads every attached list, this one included.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshGiftsListReceiver, new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshGiftsListReceiver);

        super.onDetach();
    }

    private BroadcastReceiver mRefreshGiftsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the reload when the fragment is no longer added, since its activity and views
            // may no longer be usable.
            if (isAdded()) {
                loadGifts();
            }
        }
    };

    /**
     * At most one request is made per call, and an unknown type with no prices loads nothing; for
     * example, a minimum of -1 with a maximum of 500 passes the first test and runs the price
     * request.
     */
    private void loadGifts() {
        // Prices given to the price-range factory pick the gifts in that range, whatever the type.
        if (mPrecoMinimo != null && (mPrecoMinimo != -1 || mPrecoMaximo != -1)) {
            loadPriceRangeGifts();
        } else if (mListType == GIFTS_TYPE_TOP) {
            loadTopGifts();
        } else if (mListType == GIFTS_TYPE_STORE) {
            loadStoreGifts();
        } else if (mListType == GIFTS_TYPE_CATEGORY) {
            loadCategoryGifts();
        } else if (mListType == GIFTS_TYPE_MINE) {
            loadMyGifts();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onClickAdd(int position) {
        // Uses the same positions as the list the adapter shows, which is the last value stored in
        // mPresentes.
        Presente presente = mPresentes.dados.get(position);

        // Gifts already on the user's list (nalista "S") are ignored; a null nalista counts as not
        // on the list.
        if (!"S".equals(presente.nalista)) {
            addGift(presente);
        }
    }

    @Override
    public void onClickRemove(int position) {
        Presente presente = mPresentes.dados.get(position);

        // Removal only applies when viewing the user's own list; taps in other lists do nothing.
        if (mListType == GIFTS_TYPE_MINE) {
            removeGift(presente);
        }
    }

    private void addGift(final Presente presente) {
        // The spinner stays on until the response or the failure; showMessage turns it off on
        // every error path.
        mSwipeRefreshLayout.setRefreshing(true);

        RequestManager.addGift(mApp.getSession().getAccessToken(), presente.pro_id, new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    // A body status of 0 means success; any other status, an HTTP error or an
                    // empty body all give the same error message.
                    if (response.body().status == 0) {

                        // Checked before touching the activity and adapter, since the fragment may
                        // have been removed while the request ran.
                        if (!isAdded()) return;

                        showMessage("Presente adicionado com sucesso.");
                        mAdapter.setOnClickListener(ListaPresentesFragment.this);

                        // Fires mRefreshGiftsListReceiver in every attached instance, so each
                        // list, including the user's own, reloads with the new state.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));
                    } else {
                        showMessage("Houve um erro ao adicionar o presente à lista");
                    }
                } else {
                    showMessage("Houve um erro ao adicionar o presente à lista");
                }
            }

            @Override
            public void onFailure(Call<ResponseDefault> call, Throwable t) {
                showMessage("Houve um erro ao adicionar o presente à lista");
            }
        });
    }

    private void removeGift(final Presente presente) {
        RequestManager.removeGift(mApp.getSession().getAccessToken(), presente.pro_id, new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().status == 0) {
                        // showMessage only toasts while the fragment is visible, so it is called
                        // before the isAdded check.
                        showMessage("Presente removido com sucesso.");

                        if (!isAdded()) return;

                        mAdapter.setOnClickListener(ListaPresentesFragment.this);

                        // Fires the same refresh as after an add, so the removed gift disappears
                        // once the list reloads.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));
                    } else {
                        showMessage("Houve um erro ao remover o presente da lista");
                    }
                } else {
                    showMessage("Houve um erro ao remover o presente da lista");
                }
            }

            @Override
            public void onFailure(Call<ResponseDefault> call, Throwable t) {
                showMessage("Houve um erro ao remover o presente da lista");
            }
        });
    }

    @Override
    public void onClickPhone(int position) {
        String contato = mPresentes.dados.get(position).contato;

        // Rows without a contact do nothing when tapped.
        if (contato != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // Hyphens are stripped, so "1234-5678" becomes "tel:12345678"; ACTION_DIAL only opens
            // the dialer with the number filled in.
            callIntent.setData(Uri.parse("tel:" + contato.replace("-", "")));
            startActivity(callIntent);
        }
    }

    public void onComplete() {
        // Load callbacks can arrive after the fragment is removed; the activity and views are not
        // touched then.
        if (!isAdded()) return;

        mSwipeRefreshLayout.setRefreshing(false);

        // The first load creates the adapter and later loads reuse it; if onUpdate has detached it
        // from the list, it is attached again instead of just notified.
        if (mAdapter == null) {
            // The adapter is given mPresentes.dados; later loads pass the new list through
            // setPresentes.
            mAdapter = new ListaPresentesAdapter(getActivity(), mPresentes.dados);
            if (mListType == GIFTS_TYPE_MINE) {
                mAdapter.setIsMyList(true);
            }
            mAdapter.setOnClickListener(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            mAdapter.setPresentes(mPresentes.dados);

            if (mListType == GIFTS_TYPE_MINE) {
                mAdapter.setIsMyList(true);
            }

            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only loadMyGifts calls this, when the response has no list, so dados is null here and the
     * empty message always shows; detaching the adapter clears the old rows until onComplete
     * attaches it again.
     */
    public void onUpdate() {
        if (!isAdded()) return;

        if (mPresentes.dados == null || mPresentes.dados.size() == 0) {
            // The prefix "Você" is joined with the string resource to form the message.
            showMessage("Você " + getResources().getString(R.string.msg_usuario_sem_presente_lista));
        }

        if (mListView != null) {
            mListView.setAdapter(null);
        }
    }

    public void loadMyGifts() {
        showLoading();

        RequestManager.loadMyGifts(mApp.getSession().getAccessToken(), new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                hideLoading();

                if (response.isSuccessful() && response.body() != null) {
                    // A missing list here means the user has no gifts yet, so it goes to onUpdate
                    // instead of the error toast.
                    if (response.body().dados != null) {
                        mPresentes = response.body();
                        onComplete();
                    } else {
                        mPresentes = response.body();
                        onUpdate();
                    }
                } else {
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                hideLoading();
                showMessage();
            }
        });
    }

    public void loadTopGifts() {
        showLoading();

        RequestManager.loadTopGifts(mApp.getSession().getAccessToken(), new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                hideLoading();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().dados != null) {
                        mPresentes = response.body();
                        onComplete();
                    } else {
                        // A body without a list is reported as the top list being unavailable, not
                        // as a load error.
                        showMessage("Lista de Presentes Top 50 não disponível");
                    }
                } else {
                    showMessage("Lista de Presentes Top 50 não disponível");
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                // showMessage also hides the loading overlay, so this failure path does not leave
                // it on screen.
                showMessage();
            }
        });
    }

    private void loadCategoryGifts() {
        showLoading();

        RequestManager.loadCategoryGifts(mApp.getSession().getAccessToken(), mCategoria.seg_id, new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                hideLoading();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().dados != null) {
                        mPresentes = response.body();
                        onComplete();
                    } else {
                        showMessage();
                    }
                } else {
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                showMessage();
            }
        });
    }

    /**
     * An unset bound (-1) is not sent, so the range is open on that side.
     */
    private void loadPriceRangeGifts() {
        showLoading();

        // With a minimum of -1 and a maximum of 100, null and "100" are sent.
        RequestManager.loadCurrentPriceRangeGifts(mApp.getSession().getAccessToken(),
                mPrecoMinimo == -1 ? null : String.valueOf(mPrecoMinimo),
                mPrecoMaximo == -1 ? null : String.valueOf(mPrecoMaximo), new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                hideLoading();

                // Success, a body and a list are all required; a body without a list is treated as
                // a load error.
                if (response.isSuccessful() && response.body() != null && response.body().dados != null) {
                    mPresentes = response.body();
                    onComplete();
                } else {
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                showMessage();
            }
        });
    }

    private void loadStoreGifts() {
        showLoading();

        // mLoja comes from the store factory and is read here without a null check.
        RequestManager.loadStoreGifts(mApp.getSession().getAccessToken(), mLoja.loj_id, new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                hideLoading();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().dados != null) {
                        mPresentes = response.body();
                        onComplete();
                    } else {
                        showMessage();
                    }
                } else {
                    showMessage();
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                showMessage();
            }
        });
    }

    /**
     * Both overloads stop the spinner and the overlay before the toast, so each error path needs
     * only one call; the toast is skipped while the fragment is not visible.
     */
    public void showMessage() {
        hideLoading();

        mSwipeRefreshLayout.setRefreshing(false);

        if (isVisible()) {
            Toast.makeText(getActivity(), "Houve um erro ao carregar os produtos", Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        hideLoading();

        mSwipeRefreshLayout.setRefreshing(false);

        if (isVisible()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading() {
        // The overlay and animation cover the list until hideLoading or showMessage runs.
        mModalBg.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // Also stops the pull-refresh spinner, which the add request turns on.
        mSwipeRefreshLayout.setRefreshing(false);
        mModalBg.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.GONE);
    }
}
