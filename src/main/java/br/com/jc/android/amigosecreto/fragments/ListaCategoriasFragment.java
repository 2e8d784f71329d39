/*
 * Fetches gift categories from the web service with the session's access token and lists them in a
 * ListView. Tapping one opens ListaPresentesActivity for that category. The swipe layout serves
 * only as a loading spinner: it is switched on before the request and off again on every reply or
 * failure. The list is built from the callback through getView, so the view must still exist when
 * the reply arrives. Error toasts appear only while the fragment is visible.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.content.Intent;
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
import br.com.jc.android.amigosecreto.adapters.ListaCategoriasAdapter;
import br.com.jc.android.amigosecreto.models.Categorias;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListaCategoriasFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Categorias mCategorias;
	SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lista_categorias, container, false);

		mSwipeRefreshLayout = view.findViewById(R.id.srl);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
		// Disabling the layout blocks the user's pull-to-refresh gesture, while setRefreshing can
		// still show the spinner from code.
		mSwipeRefreshLayout.setEnabled(false);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loading starts here because the token is read from the activity's Application, which
		// needs getActivity to be non-null.
		loadCategories();
	}

	private void loadCategories() {

		final String token = ((AsApplication)getActivity().getApplication()).getSession().getAccessToken();
		mSwipeRefreshLayout.setRefreshing(true);
		RequestManager.loadCategories(token, new Callback<Categorias>() {

			@Override
			public void onResponse(final Call<Categorias> call, Response<Categorias> response) {

				mSwipeRefreshLayout.setRefreshing(false);

				// A reply outside the 2xx range or one with no body is handled like a network
				// failure in onFailure.
				if (!response.isSuccessful() || response.body() == null) {
					showError();
				} else {

					// The reply can come after the fragment was removed, when getActivity and
					// getView may be null, so the result is dropped.
					if (!isAdded()) {
						return;
					}

					mCategorias = response.body();

					ListaCategoriasAdapter adapter =
							new ListaCategoriasAdapter(getActivity(), mCategorias.dados);
					ListView lv = getView().findViewById(R.id.lv);

					lv.setOnItemClickListener(ListaCategoriasFragment.this);
					lv.setAdapter(adapter);
				}
			}

			@Override
			public void onFailure(Call<Categorias> call, Throwable t) {
				showError();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The cast relies on the adapter returning Categorias.Categoria items for each position.
		final Categorias.Categoria c = (Categorias.Categoria) list.getAdapter().getItem(position);

		Intent i = new Intent(getActivity(), ListaPresentesActivity.class);
		// The store list sends GIFTS_TYPE_STORE under the same key.
		i.putExtra(ListaPresentesActivity.LIST_TYPE_EXTRA, ListaPresentesFragment.GIFTS_TYPE_CATEGORY);
		// The category's class name is the extra key, so the receiving screen must read it with
		// that same name.
		i.putExtra(Categorias.Categoria.class.getName(), c);

		startActivity(i);
	}

	public void showError() {
		mSwipeRefreshLayout.setRefreshing(false);

		// isVisible is false once the fragment is hidden or detached, so no toast is built against
		// a missing activity.
		if (isVisible()) {
			Toast.makeText(getActivity(), "Houve um erro ao carregar as categorias", Toast.LENGTH_SHORT).show();
		}
	}
}
