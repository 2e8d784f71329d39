/*
 * Shows gifts whose price falls in a range picked from two dialogs of fixed price steps, and lets
 * the user add a gift to their list or dial its contact number. onCreate builds the price table,
 * reads optional bounds from the intent, wires the min and max pickers and the search button,
 * registers a local refresh receiver, then loads once. loadCurrentPriceRangeGifts fills in unset
 * bounds, sends them with the session token through RequestManager, and binds the result to one
 * adapter that it creates the first time and updates afterwards. A successful add sends the
 * refresh broadcast, which the receiver answers by reloading the same range; onDestroy unregisters
 * what onCreate registered.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.ListaPresentesAdapter;
import br.com.jc.android.amigosecreto.models.Presente;
import br.com.jc.android.amigosecreto.models.Presentes;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListaPresentesPorValorActivity extends AppCompatActivity implements ListaPresentesAdapter.OnClickListener {

    public static final String MIN_VALUE_EXTRA = "oaisndmaoidsasud";
    public static final String MAX_VALUE_EXTRA = "ncoqweiuasmdxoai";

    /**
     * Whole reais with a fixed ",00" and no thousands separator, so 1000 becomes "R$ 1000,00".
     */
    private static final String PRICE_FORMAT = "R$ %d,00";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListaPresentesAdapter mAdapter;
    private View mHeaderView;
    private ListView mListView;
    /**
     * Last successful response; onClickAdd and onClickPhone index its dados with the adapter's row
     * position, and the error branch rebinds it.
     */
    private Presentes mPresentes;
    private ImageView mSeeGiftsListButton;
    private Button mPriceMaxButton;
    private Button mPriceMinButton;

    /**
     * Parallel to mPriceValues: a dialog's "which" index picks the label here and the number
     * there.
     */
    private String[] mPriceStrings;
    private List<Integer> mPriceValues;

    /**
     * -1 means "not chosen". loadCurrentPriceRangeGifts sends an unset bound as 0 or the highest
     * price offered, and leaves these fields unset.
     */
    private int mPriceMin = -1;
    private int mPriceMax = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_presentes_por_valor);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before anything reads mPriceStrings or mPriceValues, including the initial
        // load, which takes its default maximum from the last price value.
        generatePrices();

        Intent i = getIntent();
        // A missing extra gives -1, the "not chosen" marker; a value that is present is used as
        // given and need not be one of the generated price steps.
        mPriceMin = i.getIntExtra(MIN_VALUE_EXTRA, -1);
        mPriceMax = i.getIntExtra(MAX_VALUE_EXTRA, -1);

        mSwipeRefreshLayout = findViewById(R.id.srl);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1,
                R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3,
                R.color.swipe_refresh_color_4);
        // The pull gesture is turned off; the indicator only shows that a request is running.
        mSwipeRefreshLayout.setEnabled(false);

        mListView = findViewById(R.id.lv);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.lista_presentes_por_valor_header, mListView, false);
        mListView.addHeaderView(mHeaderView);

        mSeeGiftsListButton = findViewById(R.id.iv_ver_lista);
        mSeeGiftsListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Needs at least one bound, and a set maximum must not be below the minimum: min
                // 500 with max 100 shows the error, while min 500 with no max searches from 500 up
                // to 20000.
                if(mPriceMin == -1 && mPriceMax == -1) {
                    showErrorDialog("Favor inserir o valor mínimo ou máximo do presente.");
                } else if(mPriceMax != -1 && mPriceMin > mPriceMax) {
                    showErrorDialog("O valor máximo deve ser maior que o mínimo.");
                } else {
                    loadCurrentPriceRangeGifts();
                }
            }
        });

        mPriceMaxButton = findViewById(R.id.b_max);
        mPriceMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListaPresentesPorValorActivity.this)
                        .setTitle("Valor máximo")
                        .setItems(mPriceStrings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMaxSet(which);
                            }
                        }).show();
            }
        });

        mPriceMinButton = findViewById(R.id.b_min);
        mPriceMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ListaPresentesPorValorActivity.this)
                        .setTitle("Valor mínimo")
                        .setItems(mPriceStrings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMinSet(which);
                            }
                        }).show();
            }
        });

        // Labels the buttons with bounds passed in the intent; otherwise they keep their layout
        // text.
        if(mPriceMin != -1) {
            mPriceMinButton.setText(String.format(PRICE_FORMAT, mPriceMin));
        }

        if(mPriceMax != -1) {
            mPriceMaxButton.setText(String.format(PRICE_FORMAT, mPriceMax));
        }

        // Any sender of this action, including addGift below, makes this screen reload the current
        // range.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshGiftsListReceiver,
                new IntentFilter(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));

        // Loads right away, even with no bounds chosen, in which case the request covers 0 to
        // 20000.
        loadCurrentPriceRangeGifts();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshGiftsListReceiver);
        super.onDestroy();
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it.
     */
    private BroadcastReceiver mRefreshGiftsListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadCurrentPriceRangeGifts();
        }
    };

    private void loadCurrentPriceRangeGifts() {
        // Default bounds when unset: 0 and 20000, the highest value that generatePrices produces.
        int priceMin = mPriceMin;
        int priceMax = mPriceMax;
        if(priceMin == -1) {
            priceMin = 0;
        }

        if(priceMax == -1) {
            priceMax = mPriceValues.get(mPriceValues.size() - 1);
        }

        AsApplication app = (AsApplication) getApplication();

        // Without a session token nothing is requested and the spinner is never started.
        if(app == null || app.getSession().getAccessToken() == null) {
            Toast.makeText(this, "Ocorreu um erro para carregar a lista de presentes. Click em sair para autenticar novamente.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every callback path stops the spinner again: onResponse directly and onFailure through
        // showMessage().
        mSwipeRefreshLayout.setRefreshing(true);

        RequestManager.loadCurrentPriceRangeGifts(app.getSession().getAccessToken(), String.valueOf(priceMin), String.valueOf(priceMax), new Callback<Presentes>() {
            @Override
            public void onResponse(Call<Presentes> call, Response<Presentes> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    // Status 0 means success. Any other status shows the server's msn, or a
                    // generic text when msn is null, and keeps the list shown.
                    if(response.body().status == 0) {
                        mPresentes = response.body();
                        if(mAdapter == null) {
                            mAdapter = new ListaPresentesAdapter(ListaPresentesPorValorActivity.this, mPresentes.dados);
                            mAdapter.setOnClickListener(ListaPresentesPorValorActivity.this);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setPresentes(mPresentes.dados);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String msg = response.body().msn != null ? response.body().msn : "Houve um erro ao carregar os produtos";
                        showMessage(msg);
                    }

                } else {
                    showMessage("Houve um erro ao carregar os produtos");

                    // Nothing was loaded yet, so there is no list to show again.
                    if(mPresentes == null) {
                        return;
                    }

                    // On an HTTP error the previous result stays visible; when no adapter exists
                    // yet, one is built from that earlier data.
                    if(mAdapter == null) {
                        mAdapter = new ListaPresentesAdapter(ListaPresentesPorValorActivity.this, mPresentes.dados);
                        mAdapter.setOnClickListener(ListaPresentesPorValorActivity.this);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setPresentes(mPresentes.dados);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<Presentes> call, Throwable t) {
                // Network or parsing failures show only the generic load error and leave the list
                // as it was.
                showMessage();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Price steps: 25 up to 1000, 1000 up to 5000, 5000 up to 20000 (inclusive)
    private void generatePrices() {
        List<String> prices = new ArrayList<>();
        mPriceValues = new ArrayList<>();

        // Traced: 0 to 975 in steps of 25 gives 40 values, then 1000 to 4000 gives 4, then 5000 to
        // 20000 gives 4, for 48 entries; the next step reaches 25000 and ends the loop.
        for (int i = 0; i <= 20000; ) {
            prices.add(String.format(PRICE_FORMAT, i));
            mPriceValues.add(i);

            if (i < 1000) {
                i += 25;
            } else if (i < 5000) {
                i += 1000;
            } else {
                i += 5000;
            }
        }

        // AlertDialog.setItems takes an array, so the list is copied into one of the same order.
        mPriceStrings = new String[prices.size()];
        prices.toArray(mPriceStrings);
    }

    /**
     * Only a maximum above 0 limits the minimum, so with no maximum any step can be chosen; with
     * max 100, picking 500 shows the error and leaves both the value and the label unchanged.
     */
    private void onMinSet(int position) {
        int value = mPriceValues.get(position);

        if(mPriceMax > 0 && value > mPriceMax) {
            showErrorDialog("O valor mínimo deve ser menor que o máximo.");
            return;
        }

        mPriceMin = value;
        mPriceMinButton.setText(mPriceStrings[position]);
    }

    /**
     * An unset minimum is -1 and never exceeds a step, so any maximum passes; a maximum equal to
     * the minimum is allowed.
     */
    private void onMaxSet(int position) {
        int value = mPriceValues.get(position);

        if(mPriceMin > value) {
            showErrorDialog("O valor máximo deve ser maior que o mínimo.");
            return;
        }

        mPriceMax = value;
        mPriceMaxButton.setText(mPriceStrings[position]);
    }


    @Override
    public void onClickAdd(int position) {
        // A gift whose nalista is "S" is skipped, so tapping add on a gift already in the list
        // sends nothing.
        final Presente gift = mPresentes.dados.get(position);

        if(!"S".equals(gift.nalista)) {
            addGift(gift);
        }
    }

    private void addGift(Presente gift) {
        AsApplication app = (AsApplication) getApplication();

        mSwipeRefreshLayout.setRefreshing(true);

        RequestManager.addGift(app.getSession().getAccessToken(), gift.pro_id, new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, retrofit2.Response<ResponseDefault> response) {
                mSwipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    if(response.body().status == 0) {
                        showMessage("Presente adicionado com sucesso.");
                        mAdapter.setOnClickListener(ListaPresentesPorValorActivity.this);
                        // The refresh broadcast also reaches this activity's own receiver, which
                        // reloads the current range after the add.
                        LocalBroadcastManager.getInstance(ListaPresentesPorValorActivity.this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GIFTS_LIST));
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


    @Override
    public void onClickRemove(int position) {

    }

    @Override
    public void onClickPhone(int position) {
        // Hyphens are removed before the number goes into a tel: URI, so "3333-4444" becomes
        // "tel:33334444"; ACTION_DIAL opens the dialer without placing the call, and a null
        // contact does nothing.
        String contato = mPresentes.dados.get(position).contato;

        if (contato != null) {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + contato.replace("-", "")));
            startActivity(i);
        }
    }

    /**
     * The OK button has no listener and only closes the dialog.
     */
    private void showErrorDialog(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("OK", null).show();
    }

    /**
     * Stops the spinner, then posts the toast through runOnUiThread so it is shown on the UI
     * thread.
     */
    public void showMessage() {
        mSwipeRefreshLayout.setRefreshing(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ListaPresentesPorValorActivity.this, "Houve um erro ao carregar os produtos", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as showMessage() with a caller-supplied text; the parameter is final because the
     * Runnable captures it.
     */
    public void showMessage(final String msg) {
        mSwipeRefreshLayout.setRefreshing(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ListaPresentesPorValorActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
