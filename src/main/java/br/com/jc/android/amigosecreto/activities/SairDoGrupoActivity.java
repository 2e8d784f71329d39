/*
 * Lets the current user leave a group after first making another listed member its moderator.
 * onCreate reads the group and the invitee list from the intent extras and fills a list through
 * SairDoGrupoAdapter. The leave button starts disabled and is enabled by any row click.
 * onConfirmarClick sends addModerator for the checked member, and only a status of 0 leads on to
 * leaveGroup and its sairGrupo call. Success there broadcasts a group refresh and restarts
 * MainActivity in a cleared task, and each failure path shows a toast with the spinner stopped.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.SairDoGrupoAdapter;
import br.com.jc.android.amigosecreto.models.Convidados;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SairDoGrupoActivity extends AppCompatActivity {

	private Button mLeaveGroup;
	private Grupo mGrupo;
	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Any row click enables the button; which row was chosen is read later from the list's checked
	 * position, not from this callback.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
			mLeaveGroup.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sair_do_grupo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mSwipeRefreshLayout = findViewById(R.id.srl);
		// The pull gesture is disabled, so the widget only shows progress set in code.
		mSwipeRefreshLayout.setEnabled(false);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2, R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);

		Intent intent = getIntent();
		mGrupo = (Grupo) intent.getSerializableExtra(Grupo.class.getName());
		Convidados convidados = (Convidados) intent.getSerializableExtra(Convidados.class.getName());
		User user = ((AsApplication) getApplication()).getCurrentUser();

		// When either extra is missing or there is no current user, the list gets no adapter and
		// no click listener, but the leave button is still found and disabled below.
		if (convidados == null || user == null) {
			Toast.makeText(this, "Ocorreu um erro para carregar a lista de convidados. Click em sair para autenticar novamente.", Toast.LENGTH_SHORT).show();
		} else {

			SairDoGrupoAdapter adapter = new SairDoGrupoAdapter(this, convidados, user);

			mListView = findViewById(R.id.lv);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(mOnItemClickListener);
		}

		mLeaveGroup = findViewById(R.id.bt_leave_group);
		// The button stays disabled until a row is clicked, so confirmation cannot start before a
		// choice is made.
		mLeaveGroup.setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onConfirmarClick(View view) {

		// A negative position means no row is checked, so there is no member to send as the new
		// moderator.
		if (mListView.getCheckedItemPosition() < 0) {
			showErrorMessage("Antes de sair do grupo você deve indicar um novo moderador.");
			return;
		}

		AsApplication application = (AsApplication) getApplication();

		// Define o usuário selecionado como novo moderador e, se der certo, sai do grupo.

		mSwipeRefreshLayout.setRefreshing(true);

		int position = mListView.getCheckedItemPosition();
		// The adapter item at the checked position is cast to User.UserDados, and its id is sent
		// as the new moderator.
		User.UserDados u = (User.UserDados) mListView.getAdapter().getItem(position);
		RequestManager.addModerator(application.getSession().getAccessToken(), mGrupo.dados.id, u.id, new Callback <ResponseDefault>() {
			@Override
			public void onResponse(Call <ResponseDefault> call, Response <ResponseDefault> response) {

				mSwipeRefreshLayout.setRefreshing(false);

				if (response.isSuccessful() && response.body() != null) {
					if (response.body().status == 0) {
						// Leaving is attempted only after the moderator change reports status 0,
						// so a refused change stops the flow before sairGrupo is called.
						leaveGroup();

					} else {
						showErrorMessage();
					}
				} else {
					showErrorMessage();
				}
			}

			@Override
			public void onFailure(Call <ResponseDefault> call, Throwable t) {
				Crashlytics.logException(t);
				showErrorMessage();
			}
		});
	}

	private void leaveGroup() {
		// The spinner is turned on again here because addModerator's onResponse has just turned it
		// off.
		mSwipeRefreshLayout.setRefreshing(true);

		AsApplication application = (AsApplication) getApplication();
		RequestManager.sairGrupo(application.getSession().getAccessToken(), mGrupo.dados.id, new Callback <ResponseDefault>() {
			@Override
			public void onResponse(Call <ResponseDefault> call, Response <ResponseDefault> response) {

				mSwipeRefreshLayout.setRefreshing(false);

				if (response.isSuccessful() && response.body() != null) {
					if (response.body().status == 0) {
						LocalBroadcastManager.getInstance(SairDoGrupoActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));
						Intent intentMainActivity = new Intent(SairDoGrupoActivity.this, MainActivity.class);
						// NEW_TASK together with CLEAR_TASK drops the back stack, so the user
						// cannot navigate back into this group's screens.
						intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intentMainActivity);
						finish();
					} else {
						// A non-zero status shows the server's msn text instead of the generic
						// message.
						showErrorMessage(response.body().msn);
					}
				} else {
					showErrorMessage();
				}
			}

			@Override
			public void onFailure(Call <ResponseDefault> call, Throwable t) {
				mSwipeRefreshLayout.setRefreshing(false);
				showErrorMessage();
			}
		});
	}

	/**
	 * Both error helpers stop the spinner first, then post the toast through runOnUiThread.
	 */
	private void showErrorMessage(final String message) {
		mSwipeRefreshLayout.setRefreshing(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SairDoGrupoActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * This generic text covers network failures, unsuccessful HTTP responses and a refused
	 * moderator change, where no server text is shown.
	 */
	private void showErrorMessage() {
		mSwipeRefreshLayout.setRefreshing(false);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SairDoGrupoActivity.this, "Ocorreu um erro ao sair do grupo. Por favor, verifique a sua conexão com a internet e tente novamente.", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
