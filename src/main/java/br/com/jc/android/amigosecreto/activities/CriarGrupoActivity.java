/*
 * Screen that collects a group's name, raffle date, optional event date, time and place, and a
 * gift price range, then asks the server to create a group or, when a Grupo arrives in the
 * launching Intent, to edit that one. Picker dialogs and price lists write the user's choices into
 * int fields that hold -1 while unset. collectAndProcessData checks those fields, builds a Grupo
 * and passes it to process, which shows a modal and calls RequestManager. The callback then either
 * reaches onComplete, which broadcasts a refresh and returns or opens the group, or shows an error
 * toast.
 */
package br.com.jc.android.amigosecreto.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.Constants;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.fragments.DatePickerFragment;
import br.com.jc.android.amigosecreto.fragments.TimePickerFragment;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.grupo.NewGroup;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.models.ws.ResponseGroup;
import br.com.jc.android.amigosecreto.util.Util;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CriarGrupoActivity extends AppCompatActivity {
    @BindView(R.id.b_criar)
    Button mButtonCriar;
    @BindView(R.id.animation_view)
    LottieAnimationView mLottieAnimationView;
    @BindView(R.id.modal_bg)
    View mModalBg;
    /**
     * Each of these is taken from the clicked View in its click handler, so the matching listener
     * or price dialog knows which button shows the chosen value.
     */
    private Button mPriceMinButton, mPriceMaxButton, mTimeButton, mDateRaffleButton, mDateEventButton;
    private String[] mPriceStrings;
    /**
     * Parallel to mPriceStrings: the index the user picks in the dialog list selects the value at
     * the same index here.
     */
    private List<Integer> mPriceValues;
    private static final String PRICE_FORMAT = "R$ %d,00";
    /**
     * -1 means not chosen yet, and validation tests for it. Months are kept 1-based and turned
     * back to 0-based for pickers and Calendar.
     */
    private int mRaffleDay = -1, mRaffleMonth = -1, mRaffleYear = -1, mEventDay = -1, mEventMonth = -1, mEventYear = -1, mHour = -1, mMinute = -1, mPriceMin = -1, mPriceMax = -1;
    private Grupo mGrupoEditing;

    private DatePickerDialog.OnDateSetListener mDateRaffleSetLstn = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mRaffleDay = dayOfMonth;
            // DatePicker months are 0-based, so March arrives as 2 and is stored as 3, ready to
            // format and send.
            mRaffleMonth = monthOfYear + 1;
            mRaffleYear = year;

            // For example, day 5 of month 3 shows as 05/03 followed by the year.
            mDateRaffleButton.setText(String.format("%02d/%02d/%d", mRaffleDay, mRaffleMonth, mRaffleYear));
        }
    };

    private DatePickerDialog.OnDateSetListener mDateEventSetLstn = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mEventDay = dayOfMonth;
            mEventMonth = monthOfYear + 1;
            mEventYear = year;

            mDateEventButton.setText(String.format("%02d/%02d/%d", mEventDay, mEventMonth, mEventYear));
        }
    };

    /**
     * Keeps the raw 24-hour values in mHour and mMinute, and changes only the button label to the
     * device's 12- or 24-hour style.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetLstn = (view, hourOfDay, minute) -> {
        mHour = hourOfDay;
        mMinute = minute;

        String timeSet = "";
        if (DateFormat.is24HourFormat(CriarGrupoActivity.this)) {
            timeSet = String.format("%02d:%02d", hourOfDay, minute);
        } else {
            String AM_PM = hourOfDay < 12 ? "AM" : "PM";

            // Maps 13 to 1 and 15 to 3 while 12 stays 12. The next line turns 0 into 12, so 0:30
            // shows as 12:30 AM and 12:05 as 12:05 PM.
            hourOfDay = (hourOfDay == 12) ? 12 : hourOfDay % 12;
            hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
            timeSet = String.format("%02d:%02d %s", hourOfDay, minute, AM_PM);
        }

        mTimeButton.setText(timeSet);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_criar_grupo);

        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A Grupo stored under the class name key switches the screen into edit mode; without one
        // the screen creates a new group.
        mGrupoEditing = (Grupo) getIntent().getSerializableExtra(Grupo.class.getName());

        if (mGrupoEditing == null) {
            setTitle("Criar Grupo");
        } else {
            setTitle("Editar Grupo");

            // In edit mode the data is sent from the OK menu item, which onCreateOptionsMenu
            // inflates only when a group is being edited.
            findViewById(R.id.b_criar).setVisibility(View.GONE);

            fillEditData();
        }

        generatePrices();
    }

    /**
     * Loads the edited group into the views and also into the int fields, so validation passes
     * without reopening every picker. data_sorteio must be year-month-day with dashes, because
     * index 2 is read as the day and index 0 as the year.
     */
    private void fillEditData() {
        TextView mEditTextName = findViewById(R.id.et_name);
        TextView mButtonDateRaffle = findViewById(R.id.b_date_raffle);
        TextView mButtonPriceLow = findViewById(R.id.b_price_low);
        TextView mButtonPriceHigh = findViewById(R.id.b_price_high);

        mEditTextName.setText(mGrupoEditing.dados.nome);

        mButtonDateRaffle.setText(Util.toUserDate(mGrupoEditing.dados.data_sorteio));

        mButtonPriceLow.setText(String.format(PRICE_FORMAT, mGrupoEditing.dados.valor_minimo));
        mButtonPriceHigh.setText(String.format(PRICE_FORMAT, mGrupoEditing.dados.valor_maximo));

        String[] dateParts = mGrupoEditing.dados.data_sorteio.split("-");
        mRaffleDay = Integer.valueOf(dateParts[2]);
        mRaffleMonth = Integer.valueOf(dateParts[1]);
        mRaffleYear = Integer.valueOf(dateParts[0]);

        // An empty event date or the all-zero date string is treated as no event date, so the
        // event fields stay at -1.
        if (!Util.isEmptyString(mGrupoEditing.dados.data_evento) && !"0000-00-00".equals(mGrupoEditing.dados.data_evento)) {
            dateParts = mGrupoEditing.dados.data_evento.split("-");
            mEventDay = Integer.valueOf(dateParts[2]);
            mEventMonth = Integer.valueOf(dateParts[1]);
            mEventYear = Integer.valueOf(dateParts[0]);

            TextView mButtonDateEvent = findViewById(R.id.b_date_event);
            mButtonDateEvent.setText(Util.toUserDate(mGrupoEditing.dados.data_evento));
        }

        if (!Util.isEmptyString(mGrupoEditing.dados.horario_evento)) {
            // Only the first two colon-separated parts are read, as hour and minute. The label
            // shows the stored string unchanged.
            String[] timeParts = mGrupoEditing.dados.horario_evento.split(":");
            mHour = Integer.valueOf(timeParts[0]);
            mMinute = Integer.valueOf(timeParts[1]);

            TextView mButtonEventHour = findViewById(R.id.b_time_event);
            mButtonEventHour.setText(mGrupoEditing.dados.horario_evento);
        }

        if (!Util.isEmptyString(mGrupoEditing.dados.local)) {
            TextView mEditTextEventLocation = findViewById(R.id.et_location);
            mEditTextEventLocation.setText(mGrupoEditing.dados.local);
        }

        mPriceMin = mGrupoEditing.dados.valor_minimo;
        mPriceMax = mGrupoEditing.dados.valor_maximo;
    }

    /**
     * Builds the price list with steps of 25 from 0 up to 1000, then 1000 up to 5000, then 5000 up
     * to 20000. That gives 0, 25, …, 1000 (41 entries), then 2000, 3000, 4000 and 5000, then
     * 10000, 15000 and 20000, for 48 entries.
     */
    private void generatePrices() {
        try {
            List<String> strings = new ArrayList<>();
            mPriceValues = new ArrayList<>();
            int value = 0;
            do {
                strings.add(String.format(PRICE_FORMAT, value));
                mPriceValues.add(value);
                if (value < 1000) {
                    value += 25;
                    continue;
                }
                if (value < 5000) {
                    value += 1000;
                    continue;
                }
                if (value < 20000) {
                    value += 5000;
                    continue;
                }
                // Reached only once value is 20000 or more. 20000 has already been added, so it is
                // the last entry.
                break;
            } while (true);
            mPriceStrings = new String[strings.size()];
            strings.toArray(mPriceStrings);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the OK item show, and it appears only while editing.
        if (mGrupoEditing != null) {
            getMenuInflater().inflate(R.menu.ok, menu);

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_ok) {
            collectAndProcessData();

            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back button and the action bar's up arrow both lead here, so either one reports a
        // cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void onDateRaffleClick(View v) {
        // The stored 1-based month is lowered by one for the picker.
        DialogFragment newFragment = DatePickerFragment.newInstance(mDateRaffleSetLstn, mRaffleYear, mRaffleMonth - 1, mRaffleDay);
        newFragment.show(getSupportFragmentManager(), "datePickerRaffle");

        // The listener writes to this button once the user picks a date, which happens after this
        // assignment.
        mDateRaffleButton = (Button) v;
    }

    public void onDateEventClick(View v) {
        DialogFragment newFragment = DatePickerFragment.newInstance(mDateEventSetLstn, mEventYear, mEventMonth - 1, mEventDay);
        newFragment.show(getSupportFragmentManager(), "datePickerEvent");

        mDateEventButton = (Button) v;
    }

    public void onTimeClick(View v) {
        DialogFragment newFragment = TimePickerFragment.newInstance(mTimeSetLstn, mHour, mMinute);
        newFragment.show(getSupportFragmentManager(), "timePicker");

        mTimeButton = (Button) v;
    }

    public void onMinClick(View view) {
        mPriceMinButton = (Button) view;

        new AlertDialog.Builder(this)
                .setTitle("Valor mínimo")
                .setItems(mPriceStrings, (dialog, which) -> onMinSet(which))
                .show();
    }

    /**
     * The check against the maximum runs only when a positive maximum is set, so an unset max (-1)
     * or a max of 0 accepts any minimum. For example, with max 100, picking 150 shows an error and
     * leaves the previous minimum in place. Equal values pass here and are rejected later in
     * collectAndProcessData.
     */
    private void onMinSet(int which) {
        int min = mPriceValues.get(which);

        if (mPriceMax > 0 && min > mPriceMax) {
            showError("O valor mínimo deve ser menor que o máximo.");

            return;
        }

        mPriceMin = min;

        mPriceMinButton.setText(mPriceStrings[which]);
    }

    public void onMaxClick(View view) {
        mPriceMaxButton = (Button) view;

        new AlertDialog.Builder(this)
                .setTitle("Valor máximo")
                .setItems(mPriceStrings, (dialog, which) -> onMaxSet(which))
                .show();
    }

    private void onMaxSet(int which) {
        int max = mPriceValues.get(which);

        // An unset minimum (-1) never exceeds the pick, so any maximum is accepted until a minimum
        // is chosen.
        if (mPriceMin > max) {
            showError("O valor máximo deve ser maior que o mínimo.");

            return;
        }

        mPriceMax = max;

        mPriceMaxButton.setText(mPriceStrings[which]);
    }

    public void onCriarClick(View view) {
        collectAndProcessData();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its message and stops. Only
     * after all pass is a Grupo built and sent.
     */
    private void collectAndProcessData() {
        TextView mEditTextName = findViewById(R.id.et_name);
        String groupName = mEditTextName.getText().toString();
        if (Util.isEmptyString(groupName)) {
            showError("Favor inserir o nome do grupo.");

            return;
        }

        if (mRaffleDay == -1) {
            showError("Favor inserir a data do sorteio.");

            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Hour and minute are zeroed here, but seconds and milliseconds still come from the
        // current time. getZeroTimeDate clears those too so the dates can be compared as whole
        // days.
        calendar.set(mRaffleYear, mRaffleMonth - 1, mRaffleDay, 0, 0);
        Date sorteio = getZeroTimeDate(calendar.getTime());

        if (mEventDay != -1) {
            calendar.set(mEventYear, mEventMonth - 1, mEventDay, 0, 0);
            // An event day before the raffle day is rejected. The same day is allowed because
            // compareTo returns 0.
            if (sorteio.compareTo(getZeroTimeDate(calendar.getTime())) > 0) {
                showError("O sorteio deve ser realizado antes da confraternização.");
                return;
            }
        }

        if (mPriceMin == -1) {
            showError("Favor inserir o valor mínimo do presente.");

            return;
        }
        if (mPriceMax == -1) {
            showError("Favor inserir o valor máximo do presente.");

            return;
        }


        // Equal minimum and maximum are rejected here, even though onMinSet and onMaxSet allow
        // them.
        if (mPriceMin >= mPriceMax) {
            showError("O valor máximo deve ser maior que o mínimo.");

            return;
        }

        final Grupo grupo = new Grupo();
        grupo.dados = new Grupo.GrupoDados();
        grupo.dados.nome = groupName;
        // Dates are sent as year-month-day with zero padding, the same format fillEditData splits
        // when editing.
        grupo.dados.data_sorteio = String.format("%04d-%02d-%02d", mRaffleYear, mRaffleMonth, mRaffleDay);
        grupo.dados.valor_minimo = mPriceMin;
        grupo.dados.valor_maximo = mPriceMax;

        // Sent only when an event date was chosen. Year, month and day are always set together, so
        // testing the year is enough.
        if (mEventYear != -1) {
            grupo.dados.data_evento = String.format("%04d-%02d-%02d", mEventYear, mEventMonth, mEventDay);
        }

        if (mHour != -1) {
            grupo.dados.horario_evento = String.format("%02d:%02d", mHour, mMinute);
        }

        TextView mEditTextEventLocation = findViewById(R.id.et_location);
        String groupEventLocation = mEditTextEventLocation.getText().toString();
        if (!Util.isEmptyString(groupEventLocation)) {
            grupo.dados.local = groupEventLocation;
        }

        process(grupo);
    }

    /**
     * The create button is disabled and the modal is shown before the request, so the user cannot
     * send it twice while it is pending. The session's access token goes with the request.
     */
    private void process(final Grupo grupo) {
        disabledButtonCreate();

        loadModal();

        final AsApplication application = (AsApplication) getApplication();

        NewGroup newGroup = new NewGroup(grupo);
        newGroup.access_token = application.getSession().getAccessToken();

        if (mGrupoEditing == null) {
            RequestManager.createGroup(newGroup, new retrofit2.Callback<ResponseGroup>() {
                @Override
                public void onResponse(Call<ResponseGroup> call, Response<ResponseGroup> response) {
                    hideModal();

                    // A non-2xx HTTP status or an empty body shows the generic connection message.
                    if (!response.isSuccessful() || response.body() == null) {
                        showError();

                        return;
                    }

                    // Status 0 means success. The group then takes the dados returned by the
                    // server in place of the ones built locally, before the group screen opens.
                    if (response.body().status == 0) {
                        grupo.dados = response.body().dados;

                        onComplete(grupo);
                    } else {
                        showError(response.body().msn);
                    }
                }

                @Override
                public void onFailure(Call<ResponseGroup> call, Throwable t) {
                    // A network failure re-enables the button so the user can try again.
                    avaiableButtonCreate();
                    showError();
                }
            });
        } else {
            // The edited group's id goes both into the request and into the local Grupo, so the
            // result handed back by onComplete carries it.
            newGroup.id_grupo = mGrupoEditing.dados.id;
            grupo.dados.id = mGrupoEditing.dados.id;

            RequestManager.editGroup(newGroup, new retrofit2.Callback<ResponseDefault>() {
                @Override
                public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                    hideModal();

                    if (!response.isSuccessful() || response.body() == null) {
                        showError();

                        return;
                    }

                    // On success the locally built Grupo, now carrying the id, is returned as the
                    // edited group.
                    if (response.body().status == 0) {
                        onComplete(grupo);
                    } else {
                        showError(response.body().msn);
                    }
                }

                @Override
                public void onFailure(Call<ResponseDefault> call, Throwable t) {
                    avaiableButtonCreate();
                    showError();
                }
            });

        }
    }

    private void disabledButtonCreate() {
        mButtonCriar.setEnabled(false);
        mButtonCriar.setAlpha(0.5f);
    }

    public void avaiableButtonCreate() {
        mButtonCriar.setEnabled(true);
        mButtonCriar.setAlpha(1.0f);
    }

    /**
     * Truncates a date to midnight in the default time zone, so compareTo judges only the calendar
     * day.
     */
    private Date getZeroTimeDate(Date fecha) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fecha);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Divides the millisecond difference by 86,400,000, truncating toward zero, so 36 hours gives
     * 1 and a negative span gives a negative count.
     */
    private int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Shows the overlay and animation that stay visible until a response arrives.
     */
    private void loadModal() {
        disabledButtonCreate();
        mModalBg.setVisibility(View.VISIBLE);

        mLottieAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the soft keyboard only when a view has focus, then hides the overlay and animation.
     */
    private void hideModal() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        View focused = getCurrentFocus();
        if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }

        mModalBg.setVisibility(View.GONE);

        mLottieAnimationView.setVisibility(View.GONE);
    }

    /**
     * The local broadcast lets listening screens reload their group lists. In edit mode the
     * updated group goes back to the caller with RESULT_OK; after a create, GrupoActivity opens
     * with the new group. This screen finishes in both cases.
     */
    public void onComplete(Grupo grupo) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.BROADCAST_ACTION_REFRESH_GROUPS));

        if (mGrupoEditing != null) {
            Intent data = new Intent();
            data.putExtra(Grupo.class.getName(), grupo);
            setResult(RESULT_OK, data);
        } else {
            Intent intent = new Intent(this, GrupoActivity.class);
            intent.putExtra(Grupo.class.getName(), grupo);
            startActivity(intent);
        }

        finish();
    }

    private void showError() {
        hideModal();

        // The verb follows the mode: "criar" when creating, "editar" when editing.
        final String msg = "Não foi possível " + (mGrupoEditing == null ? "criar" : "editar") + " o grupo. Por favor, verifique a sua conexão com a internet e tente novamente.";

        runOnUiThread(() -> Toast.makeText(CriarGrupoActivity.this, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * Shows a message sent by the server or a validation message, and re-enables the create button
     * first.
     */
    private void showError(final String msg) {
        avaiableButtonCreate();

        hideModal();

        runOnUiThread(() -> Toast.makeText(CriarGrupoActivity.this, msg, Toast.LENGTH_SHORT).show());
    }

}
