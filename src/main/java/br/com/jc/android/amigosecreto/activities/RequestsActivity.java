/*
 * Shows the users of a group who are not yet approved and lets the current user accept or reject
 * each of them. onCreate reads the group from the intent extras and checks that the application
 * has a session token before loadContent fetches the group's people. loadContent keeps only the
 * people whose aprovado flag is not "S" and hands them to RequestsAdapter. Through the
 * RequestsAdapter.OnRequestItemClick interface, each accept or reject call then reports back here.
 * On success it broadcasts a group refresh and reloads the list, so the handled user drops out.
 * The swipe-refresh widget cannot be pulled and serves only as a busy indicator.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.RequestsAdapter;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestsActivity extends AppCompatActivity implements RequestsAdapter.OnRequestItemClick {

	/**
	 * This group is read from the intent extra keyed by the Grupo class name, and its dados.id is
	 * sent with every request made here.
	 */
	private Grupo mGrupo;
	private AsApplication mApp;
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_requests);

		mSwipeRefreshLayout = findViewById(R.id.srl);
		// Disabling the widget blocks the pull gesture, so the spinner only appears when
		// setRefreshing is called in code.
		mSwipeRefreshLayout.setEnabled(false);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

		mListView = findViewById(R.id.lv);

		mGrupo = (Grupo) getIntent().getSerializableExtra(Grupo.class.getName());
		mApp = (AsApplication) getApplication();
		// Without a token, loadContent never runs, so the list stays empty and only this toast
		// explains why.
		if (mApp == null || mApp.getSession().getAccessToken() == null) {
			Toast.makeText(this, "Ocorreu um erro para carregar a lista de amigos. Click em sair para autenticar novamente.", Toast.LENGTH_SHORT).show();
			return;
		}

		loadContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadContent() {
		mSwipeRefreshLayout.setRefreshing(true);
		// The token and group id come from the state set in onCreate, so this must only run after
		// those checks have passed.
		RequestManager.loadPeopleGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, new Callback <Convidados>() {
			@Override
			public void onResponse(Call<Convidados> call, Response<Convidados> response) {
				mSwipeRefreshLayout.setRefreshing(false);
				if (response.isSuccessful() && response.body() != null) {
					if (response.body().status == 0) {
						List <User.UserDados> list = new ArrayList <>();
						for (User.UserDados user: response.body().dados) {
							// Anyone whose flag is not exactly "S", including a null flag, is
							// listed; for example, flags "S", "N" and null keep two users.
							if (!"S".equals(user.aprovado)) list.add(user);
						}

						if (list.size() > 0) {
							RequestsAdapter adapter = new RequestsAdapter(RequestsActivity.this, list);
							mListView.setAdapter(adapter);
						} else {
							// Clearing the adapter removes rows left from an earlier load, such as
							// after the last request was handled and the list reloaded.
							mListView.setAdapter(null);
							showError("Não existem usuários para aprovação.");
						}

					} else {
						// A response with a non-zero status in its body is treated the same as a
						// failed load.
						mSwipeRefreshLayout.setRefreshing(false);
						showLoadError();
					}
				} else {
					showLoadError();
				}
			}

			@Override
			public void onFailure(Call<Convidados> call, Throwable t) {
				mSwipeRefreshLayout.setRefreshing(false);
				Crashlytics.logException(t);
				showLoadError();
			}
		});
	}

	@Override
	public void onRequestItemClick(final boolean accept, User.UserDados user) {
		mSwipeRefreshLayout.setRefreshing(true);

		if (accept) {
			RequestManager.acceptInviteGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, user.id, new Callback <ResponseDefault>() {
				@Override
				public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (response.isSuccessful() && response.body() != null) {
						if (response.body().status == 0) {
							// Screens listening for BROADCAST_ACTION_REFRESH_GROUPS are told to
							// refresh their groups. The reload that follows drops the accepted
							// user from this list.
							LocalBroadcastManager.getInstance(RequestsActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
							loadContent();
						} else {
							showError(accept);
						}
					} else {
						showError(accept);
					}
				}

				@Override
				public void onFailure(Call<ResponseDefault> call, Throwable t) {
					// showError also stops the spinner, which this failure path does not do
					// itself.
					showError(accept);
					Crashlytics.logException(t);
				}
			});

		} else {
			// Rejection follows the same steps as acceptance and differs only in the endpoint it
			// calls.
			RequestManager.rejectInviteGroup(mApp.getSession().getAccessToken(), mGrupo.dados.id, user.id, new Callback <ResponseDefault>() {
				@Override
				public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
					mSwipeRefreshLayout.setRefreshing(false);
					if (response.isSuccessful() && response.body() != null) {
						if (response.body().status == 0) {
							LocalBroadcastManager.getInstance(RequestsActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
							loadContent();
						} else {
							showError(accept);
						}
					} else {
						showError(accept);
					}
				}

				@Override
				public void onFailure(Call<ResponseDefault> call, Throwable t) {
					showError(accept);
					Crashlytics.logException(t);
				}
			});
		}
	}

	/**
	 * Shown when the list of members and requests cannot be loaded.
	 */
	private void showLoadError() {
		// The dialog only offers OK with no listener, so it just closes and does not retry.
		new AlertDialog.Builder(RequestsActivity.this).setMessage("Não foi possível carregar a lista de usuários. Por favor, tente novamente.").setPositiveButton("OK", null).create().show();
	}

	private void showError(boolean accept) {
		mSwipeRefreshLayout.setRefreshing(false);
		// For example, with accept true the text reads "Não foi possível aceitar a solicitação.
		// Por favor, tente novamente."
		final String message = "Não foi possível " + ((accept) ? "aceitar " : "recusar ") + "a solicitação. Por favor, tente novamente.";
		// runOnUiThread posts the toast to the main thread, or runs it at once if the caller is
		// already on that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RequestsActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * This overload also shows informational text such as the empty-list notice, and unlike
	 * showError(boolean) it leaves the spinner unchanged.
	 */
	public void showError(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RequestsActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
