/*
 * Shows the signed-in user's gift area and lets them edit the message attached to their gift list.
 * onActivityCreated, and any local broadcast with the refresh action, call loadMyGifts. That
 * method shows a modal, asks RequestManager for the user's gifts, and on a status-0 reply either
 * shows the "my list" button or the no-gifts text. It then reveals the not-found panel and
 * attaches the four-tab pager once. Clicking the message text opens a dialog that only changes
 * that text. The send view posts the text through updateGiftMessage, which on success stores it in
 * the current user's data. mApp and the ButterKnife-bound modal views must be set in onCreateView
 * before either request runs.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.ListaPresentesActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.models.Presentes;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.viewpagerindicator.TabPageIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeusPresentesFragment extends Fragment {

    /**
     * Key in the argument bundle under which newInstance stores the section number that onAttach
     * reports to MainActivity.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Tab titles: their count (4) is TabsAdapter's page count, and their order must match the
     * cases 0 to 3 in TabsAdapter.getItem.
     */
    private static final String[] TABS = new String[]{"Top 50", "Lojas", "Categorias", "Por valor"};
    /**
     * Bound by ButterKnife in onCreateView; loadModal shows this view and mModalBg, and hideModal
     * hides them.
     */
    @BindView(R.id.animation_view) LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg) View mModalBg;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    private View mSendGiftMessageContainer;
    private TextView mSendGiftMessageTextView;
    /**
     * False at start, so the first click on the not-found panel shows the message container and
     * the second hides it.
     */
    private boolean mIsInviteExpanded;
    private TextView mGiftMessageTextView;
    /**
     * Last status-0 gift response, kept so updateGiftMessage can still count its items when it
     * decides whether to show the list button.
     */
    private Presentes mPresentes;
    private View mMyGiftsButton;
    private AsApplication mApp;
    /**
     * Reloads the list when a local broadcast with the refresh action arrives; the isAdded check
     * skips the reload once the fragment has no activity.
     */
    private BroadcastReceiver mRefreshGiftsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadMyGifts();
            }
        }
    };
    private TextView mNoGiftsTextView;

    /**
     * Only this factory sets the arguments that onAttach reads, so creating the fragment with the
     * bare constructor would leave getArguments null there.
     */
    public static MeusPresentesFragment newInstance(int sectionNumber) {
        MeusPresentesFragment fragment = new MeusPresentesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MeusPresentesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_meus_presentes, container, false);
        // Binding right after inflation fills mModalBg and mLottieAnimationView, which loadModal
        // and hideModal use.
        ButterKnife.bind(this, rootView);

        mPager = rootView.findViewById(R.id.vp);
        mIndicator = rootView.findViewById(R.id.tpi);

        mSendGiftMessageContainer = rootView.findViewById(R.id.ll_gift_message_container);

        mGiftMessageTextView = rootView.findViewById(R.id.tv_gift_message);

        mSendGiftMessageTextView = rootView.findViewById(R.id.tv_send_gift_message);
        mSendGiftMessageTextView.setOnClickListener(mOnSendGiftMessageClickLstn);
        mGiftMessageTextView.setOnClickListener(mOnGiftMessageClickLstn);


        mMyGiftsButton = rootView.findViewById(R.id.ll_my_list);
        mNoGiftsTextView = rootView.findViewById(R.id.tv_no_gifts);
        // Uses the cached user for the first state: a non-empty saved list message shows the list
        // button before the network reply arrives; otherwise the layout's default visibility
        // stays.
        User user = ((AsApplication) getActivity().getApplication()).getCurrentUser();
        if (user != null && user.dados != null) {
            mGiftMessageTextView.setText(user.dados.mensagemLista);
            if (!Util.isEmptyString(user.dados.mensagemLista)) {
                mMyGiftsButton.setVisibility(View.VISIBLE);
                mNoGiftsTextView.setVisibility(View.GONE);
            }
        }

        // Set here so that loadMyGifts, first called from onActivityCreated after this method,
        // finds the session; a null mApp makes loadMyGifts show the error toast without sending a
        // request.
        mApp = (AsApplication) getActivity().getApplication();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, or the cast throws.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));

        // Registered on attach and unregistered in onDetach, so broadcasts reach the fragment only
        // while it is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshGiftsListReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshGiftsListReceiver);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load, run once the host activity exists and the views from onCreateView are bound.
        loadMyGifts();
    }

    private void loadMyGifts() {
        // The modal is shown before the token check, so every path below has to end in hideModal
        // or in showError, which hides it.
        if (!isAdded()) return;

        loadModal();

        if (mApp != null && mApp.getSession().getAccessToken() != null) {
            RequestManager.loadMyGifts(mApp.getSession().getAccessToken(), new Callback<Presentes>() {
                @Override
                public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                    hideModal();
                    // Status 0 in the body is success; another status shows the server's msn text,
                    // and an HTTP error or empty body shows the generic message.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status == 0) {
                            mPresentes = response.body();

                            // getView can be null if the view was destroyed while the request was
                            // in flight, so the panel setup below checks it.
                            View rootView = getView();

                            // The button appears if the list has at least one item or the user has
                            // a non-empty saved message. For example, an empty list with the
                            // message "x" still shows the button; an empty list and an empty
                            // message show the no-gifts text.
                            if ((mPresentes != null && mPresentes.dados != null && mPresentes.dados.size() > 0)
                                    || (mApp.getCurrentUser() != null && mApp.getCurrentUser().dados != null && !Util.isEmptyString(mApp.getCurrentUser().dados.mensagemLista))) {
                                mMyGiftsButton.setVisibility(View.VISIBLE);
                                mNoGiftsTextView.setVisibility(View.GONE);
                                // The click listener is attached after a successful load, and
                                // when a saved list message shows the button.
                                mMyGiftsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        presentMyGifts();
                                    }
                                });
                            } else {
                                mMyGiftsButton.setVisibility(View.GONE);
                                mNoGiftsTextView.setVisibility(View.VISIBLE);
                            }

                            // Failures while wiring the panel and pager are logged to Crashlytics
                            // instead of ending the callback.
                            try {
                                if (rootView != null) {
                                    // The not-found panel is revealed only after a status-0 load;
                                    // each click on it toggles the message container.
                                    View notFoundGiftsView = rootView.findViewById(R.id.ll_not_found);
                                    notFoundGiftsView.setVisibility(View.VISIBLE);
                                    notFoundGiftsView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            presenteNotFoundGiftField();
                                        }
                                    });
                                }

                                // The null-adapter check builds the tabs only on the first
                                // status-0 load, so reloads from the broadcast keep the same
                                // pager. The child fragment manager nests the tab fragments under
                                // this one.
                                if (getActivity() != null && mPager.getAdapter() == null) {
                                    mAdapter = new TabsAdapter(getChildFragmentManager());
                                    mPager.setAdapter(mAdapter);
                                    mIndicator.setViewPager(mPager);
                                    mIndicator.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        } else {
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
        } else {
            // No application object or no access token: no request is sent, and only the error
            // toast is shown.
            showError();
        }
    }

    private void presentMyGifts() {
        // Opens the list activity in the mode for the user's own gifts.
        Intent intent = new Intent(getActivity(), ListaPresentesActivity.class);
        intent.putExtra(ListaPresentesActivity.LIST_TYPE_EXTRA, ListaPresentesFragment.GIFTS_TYPE_MINE);
        startActivity(intent);
    }

    private void presenteNotFoundGiftField() {
        if (mIsInviteExpanded)
            mSendGiftMessageContainer.setVisibility(View.GONE);
        else
            mSendGiftMessageContainer.setVisibility(View.VISIBLE);

        mIsInviteExpanded = !mIsInviteExpanded;
    }

    private void updateGiftMessage(String message) {
        // Shows the modal; every branch of the callback hides it, either directly or through
        // showError.
        loadModal();

        RequestManager.updateGiftMessage(mApp.getSession().getAccessToken(), message, new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                // When status is 0 but the fragment is no longer added, only hideModal runs and
                // nothing else changes.
                hideModal();
                if (response.isSuccessful() && response.body() != null) {
                    // isAdded is checked before touching views or using getActivity for the toast;
                    // showError checks it itself.
                    if (response.body().status == 0 && isAdded()) {
                        if (mApp.getCurrentUser() != null && mApp.getCurrentUser().dados != null) {
                            // Stores the message in the cached user, so later loadMyGifts calls
                            // and a new onCreateView see it without asking the server.
                            mApp.getCurrentUser().dados.mensagemLista = message;
                            // The message was just saved, so this holds for any non-empty message;
                            // an empty message keeps the button only if the last list had items.
                            // If neither holds, visibility is left as it was.
                            if ((mPresentes != null && mPresentes.dados != null && mPresentes.dados.size() > 0) || !Util.isEmptyString(mApp.getCurrentUser().dados.mensagemLista)) {
                                mMyGiftsButton.setVisibility(View.VISIBLE);
                                mNoGiftsTextView.setVisibility(View.GONE);
                                mMyGiftsButton.setOnClickListener(v -> presentMyGifts());
                            }
                        }
                        // Closes the message container; mIsInviteExpanded is not reset, so the
                        // next panel click flips that flag without changing visibility.
                        mSendGiftMessageContainer.setVisibility(View.GONE);

                        Toast.makeText(getActivity(), response.body().msn, Toast.LENGTH_SHORT).show();
                    } else if (response.body().status != 0) {
                        showError(response.body().msn);
                    }
                } else {
                    showError("Houve um erro ao atualizar a mensagem");
                }
            }

            @Override
            public void onFailure(Call<ResponseDefault> call, Throwable t) {
                showError("Houve um erro ao atualizar a mensagem");
            }
        });
    }

    /**
     * Opens a dialog holding an EditText filled with the current message; Ok copies the edited
     * text back into the clicked TextView only, and nothing is sent until the send view is
     * clicked.
     */
    private View.OnClickListener mOnGiftMessageClickLstn = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_text_input, null);

            // The clicked view is mGiftMessageTextView, the only view this listener is set on.
            final TextView giftMessageTextView = (TextView) view;

            final EditText input = v.findViewById(R.id.et_input);
            input.setText(giftMessageTextView.getText());

            alertDialog.setView(v);

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String text = input.getText().toString();
                    giftMessageTextView.setText(text);
                }
            });
            alertDialog.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond the dialog dismissing itself, so the TextView
                        // keeps its previous text.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = alertDialog.create();
            // Asks for the soft keyboard to be shown together with the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    };

    private View.OnClickListener mOnSendGiftMessageClickLstn = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sends whatever the message TextView holds, which is the text last accepted in the
            // edit dialog or the saved message set in onCreateView.
            updateGiftMessage(mGiftMessageTextView.getText().toString());
        }
    };

    private class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for a position outside 0 to 3; getCount limits the pager to those four.
            Fragment f = null;

            switch (position) {
                case 0:
                    f = ListaPresentesFragment.newInstance(ListaPresentesFragment.GIFTS_TYPE_TOP);
                    break;
                case 1:
                    f = new ListaLojasFragment();
                    break;
                case 2:
                    f = new ListaCategoriasFragment();
                    break;
                case 3:
                    f = new PresentesPorValorFragment();
                    break;
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TABS; for example position 5 gives 5 % 4 = 1,
            // "Lojas".
            return TABS[position % TABS.length];
        }

        @Override
        public int getCount() {
            return TABS.length;
        }
    }

    /**
     * Uses the views bound in onCreateView, so it must not run before that method.
     */
    public void loadModal() {
        mModalBg.setVisibility(View.VISIBLE);
        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    public void hideModal() {
        mModalBg.setVisibility(View.GONE);
        mLottieAnimationView.setVisibility(View.GONE);
    }

    public void showError() {
        // Hides the modal first so every error path also clears the loading state; getActivity can
        // be null when a callback arrives after detach, and then no toast is shown.
        hideModal();
        if (getActivity() != null)
            Toast.makeText(getActivity(), "Houve um problema ao carregar a lista de presentes.", Toast.LENGTH_SHORT).show();
    }

    public void showError(String error) {
        hideModal();
        if (getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }
}
