/*
 * Hosts the navigation drawer and swaps its four sections into the container, caching each section
 * fragment behind a soft reference. It also handles push notifications. A group id from the launch
 * intent, or from a broadcast received while resumed, loads that group from the backend and opens
 * GrupoActivity. The OneSignal id is sent to the backend once a session token exists. Every
 * backend call takes the access token from the Session stored on AsApplication, which
 * LoginActivity fills.
 */
package br.com.jc.android.amigosecreto.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.fragments.AjudaFragment;
import br.com.jc.android.amigosecreto.fragments.MeusGruposFragment;
import br.com.jc.android.amigosecreto.fragments.MeusPresentesFragment;
import br.com.jc.android.amigosecreto.fragments.NavigationDrawerFragment;
import br.com.jc.android.amigosecreto.fragments.PerfilFragment;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.RateThisApp;
import br.com.jc.android.amigosecreto.models.Session;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import java.lang.ref.SoftReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * True only between onStart and onStop, that is, while an instance is visible; being static,
     * it is shared by all instances.
     */
    public static boolean active = false;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    /**
     * -1 means nothing is shown yet, so the first selection of any position always passes the
     * same-position check.
     */
    private int mCurrentPosition = -1;
    private String mGrupoId = null;
    /**
     * Fragments cached per drawer position and created lazily on first selection. Soft references
     * let them be reclaimed under memory pressure, in which case a fresh instance is built on the
     * next selection.
     */
    private SparseArray<SoftReference<Fragment>> mFragments;
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so group pushes are handled only while in
        // the foreground. The two calls must stay paired, since unregistering a receiver that is
        // not registered throws.
        IntentFilter intentFilter = new IntentFilter(Constants.RECEIVE_PUSH_NOTIFICATION);
        registerReceiver(mReceiverPush, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiverPush);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        // A group id from the push opens that group's details right away; loadDetails needs a
        // stored session.
        if (intent.getStringExtra(Constants.PUSH_DATA_GROUP_ID) != null) {
            mGrupoId = intent.getStringExtra(Constants.PUSH_DATA_GROUP_ID);
            loadDetails(mGrupoId);
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));

        // A launch from a push notification forces position 0, the groups list.
        if (intent.getBooleanExtra(Constants.WAS_OPENED_FROM_PUSH_NOTIFICATION, false)) {
            onNavigationDrawerItemSelected(0);
        }

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                doOnRegistered(userId);
            }
        });

        RateThisApp.init(new RateThisApp.Config(2, 2));
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
            }

            @Override
            public void onNoClicked() {
            }

            @Override
            public void onCancelClicked() {
            }
        });

        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handles a push intent delivered to a running instance; if position 0 is already shown,
        // nothing changes.
        if (intent.getBooleanExtra(Constants.WAS_OPENED_FROM_PUSH_NOTIFICATION, false)) {
            onNavigationDrawerItemSelected(0);
        }
    }

    /**
     * Shows the fragment for a drawer position: 0 groups, 1 gifts, 2 profile, 3 help. Each
     * fragment gets position + 1, matching the 1 to 4 numbers onSectionAttached maps to titles;
     * for example, position 2 builds PerfilFragment with 3, titled "Meu perfil".
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (mCurrentPosition == position) {
            return;
        }

        mCurrentPosition = position;

        if (mFragments == null) {
            mFragments = new SparseArray<>(4);
        }

        SoftReference<Fragment> fragmentSoftReference = mFragments.get(position);
        Fragment fragment = null;
        if (fragmentSoftReference != null) {
            fragment = fragmentSoftReference.get();
        }
        if (fragment == null) {
            switch (position) {
                case 0: {
                    fragment = MeusGruposFragment.newInstance(position + 1);
                    break;
                }
                case 1: {
                    fragment = MeusPresentesFragment.newInstance(position + 1);
                    break;
                }
                case 2: {
                    fragment = PerfilFragment.newInstance(position + 1);
                    break;
                }
                case 3: {
                    fragment = AjudaFragment.newInstance(position + 1);
                    break;
                }
            }
            // Caches the new fragment, replacing any reference whose fragment was reclaimed.
            mFragments.put(position, new SoftReference<>(fragment));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace drops whatever fragment the container held, and nothing is added to the back
        // stack.
        fragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Sets the title for section numbers 1 to 4 and leaves it unchanged for any other number; it
     * only shows once restoreActionBar runs.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = "Meus grupos";
                break;
            case 2:
                mTitle = "Meus presentes";
                break;
            case 3:
                mTitle = "Meu perfil";
                break;
            case 4:
                mTitle = "Ajuda";
                break;
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer closed the action bar shows the section title; with it open the default
        // menu handling runs.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the push registration id to the backend under the user's token. It returns silently
     * when there is no session, no dados or no token; the response is ignored and only failures
     * are logged.
     */
    public void subscribeToPushInBackground(String registrationId) {
        AsApplication application = AsApplication.getInstance();
        Session session = application.getSession();

        if (session == null || session.dados == null || session.getAccessToken() == null) {
            return;
        }

        String accessToken = session.getAccessToken();

        Log.d("PW", "access_token: <hidden>");

        RequestManager.subscribeToPush(
                accessToken,
                registrationId,
                new Callback<ResponseDefault>() {
                    @Override
                    public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseDefault> call, Throwable throwable) {
                        Crashlytics.logException(throwable);
                    }
                });
    }

    public void doOnRegistered(String registrationId) {
        Log.d("PW", "registered: " + registrationId);
        subscribeToPushInBackground(registrationId);
    }

    /**
     * Fires for RECEIVE_PUSH_NOTIFICATION broadcasts while resumed and opens the group named in
     * the push.
     */
    private BroadcastReceiver mReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mGrupoId = intent.getStringExtra(Constants.PUSH_DATA_GROUP_ID);

            loadDetails(mGrupoId);
        }
    };

    /**
     * Fetches a group and opens GrupoActivity with it. A failed HTTP call, a non-zero status or
     * missing dados returns silently; only network failures show a toast. Without a session, a
     * toast asks the user to sign out and authenticate again.
     */
    private void loadDetails(String groupId) {
        AsApplication application = (AsApplication) getApplication();
        if (application != null && application.getSession() != null) {
            RequestManager.getInfoGroup(application.getSession().getAccessToken(),
                    groupId, new Callback<ResponseGroup>() {
                        @Override
                        public void onResponse(Call<ResponseGroup> call, Response<ResponseGroup> response) {
                            if (!response.isSuccessful() || response.body().status != 0 || response.body().dados == null) {
                                return;
                            }

                            Grupo grupo = new Grupo();
                            grupo.dados = response.body().dados;

                            Intent startActivityIntent = new Intent(getApplicationContext(), GrupoActivity.class);
                            startActivityIntent.putExtra(
                                    Grupo.class.getName(),
                                    grupo);

                            startActivity(startActivityIntent);
                        }

                        @Override
                        public void onFailure(Call<ResponseGroup> call, Throwable throwable) {
                            Crashlytics.logException(throwable);
                            Toast.makeText(MainActivity.this, "Houve um erro ao carregar os detalhes", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } else {
            Toast.makeText(application, "Ocorreu um erro para carregar os detalhes. Click em sair para autenticar novamente.", Toast.LENGTH_SHORT).show();
        }
    }
}
