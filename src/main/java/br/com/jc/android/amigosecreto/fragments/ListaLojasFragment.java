/*
 * Fetches the stores with the session's access token and lists them in a ListView. Tapping one
 * opens ListaPresentesActivity for that store. A 2xx reply is judged again by its own status
 * field: status 0 with data fills the list, status 0 without data shows a "nothing found" toast,
 * and any other status is an error. The swipe layout acts only as a spinner, on during the request
 * and off after each outcome. Toasts appear only while the fragment is visible.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.ListaPresentesActivity;
import br.com.jc.android.amigosecreto.adapters.ListaLojasAdapter;
import br.com.jc.android.amigosecreto.models.Lojas;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListaLojasFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Lojas mLojas;
	SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lista_lojas, container, false);

		mSwipeRefreshLayout = view.findViewById(R.id.srl);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		mSwipeRefreshLayout.setEnabled(false);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is sent here rather than in onCreateView because the access token is reached
		// through the activity's Application.
		loadStores();
	}

	private void loadStores() {
		final AsApplication app = (AsApplication)getActivity().getApplication();

		mSwipeRefreshLayout.setRefreshing(true);
		RequestManager.loadStores(app.getSession().getAccessToken(), new Callback<Lojas>() {

			@Override
			public void onResponse(final Call<Lojas> call, Response<Lojas> response) {

				// The spinner is stopped before branching, so every outcome of a delivered reply
				// clears it.
				mSwipeRefreshLayout.setRefreshing(false);

				if (!response.isSuccessful() || response.body() == null) {
					showError();
				} else {

					// Even a successful HTTP reply can report failure in its body; only status 0
					// counts as success, and any other value reaches showError.
					if (response.body().status == 0) {

						// A late reply after the fragment was removed would find getActivity and
						// getView null, so it is ignored.
						if (!isAdded()) {
							return;
						}

						// Status 0 with null dados means there is no store to list, which is
						// reported through showMessage rather than as an error.
						if (response.body().dados != null) {

							mLojas = response.body();

							ListaLojasAdapter adapter =
									new ListaLojasAdapter(getActivity(), mLojas.dados);

							ListView lv = getView().findViewById(R.id.lv);

							// The fast-scroll thumb is forced visible only when the API level is
							// exactly KitKat (19).
							if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
								lv.setFastScrollAlwaysVisible(true);
							}

							lv.setAdapter(adapter);
							lv.setOnItemClickListener(ListaLojasFragment.this);
						} else {
							showMessage();
						}
					} else {
						showError();
					}
				}
			}

			@Override
			public void onFailure(Call<Lojas> call, Throwable t) {
				showError();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The cast relies on the adapter returning Lojas.Loja items for each position.
		final Lojas.Loja loja = (Lojas.Loja)list.getAdapter().getItem(position);

		Intent i = new Intent(getActivity(), ListaPresentesActivity.class);
		// The category list uses the same key with GIFTS_TYPE_CATEGORY. The store follows under its
		// class name.
		i.putExtra(ListaPresentesActivity.LIST_TYPE_EXTRA, ListaPresentesFragment.GIFTS_TYPE_STORE);
		i.putExtra(Lojas.Loja.class.getName(), loja);

		startActivity(i);
	}

	public void showError() {
		mSwipeRefreshLayout.setRefreshing(false);

		if (isVisible()) {
			Toast.makeText(getActivity(), "Houve um erro ao carregar as categorias.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used for a valid but empty result. Like showError, it also stops the spinner and skips the
	 * toast when the fragment is not visible.
	 */
	public void showMessage() {
		mSwipeRefreshLayout.setRefreshing(false);

		if (isVisible()) {
			Toast.makeText(getActivity(), "Não foi encontrada nenhuma lista de presentes.", Toast.LENGTH_SHORT).show();
		}
	}
}
