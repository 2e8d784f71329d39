/*
 * Lets the user choose a minimum and/or maximum gift price from a fixed list and opens
 * ListaPresentesPorValorActivity with those bounds. generatePrices, run in onActivityCreated,
 * fills mPriceValues and mPriceStrings with the same index order. The min and max buttons show
 * mPriceStrings in a dialog and pass the tapped position to onMinSet or onMaxSet, which map it
 * through mPriceValues and refuse a bound that crosses the other one. The value -1 means no bound
 * chosen, and the list button needs at least one bound set.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.ListaPresentesPorValorActivity;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class PresentesPorValorFragment extends Fragment
{
    /**
     * Formats whole reais, e.g. 25 becomes "R$ 25,00".
     */
    private static final String PRICE_FORMAT = "R$ %d,00";

    /**
     * -1 marks an unset bound and is sent as-is to the list activity when only the other bound is
     * chosen.
     */
    private int mPriceMin = -1;
    private int mPriceMax = -1;

    private Button mSeeGiftsListButton;
    private Button mPriceMinButton;
    private Button mPriceMaxButton;

    /**
     * Same index as mPriceStrings: position i holds the number whose label is mPriceStrings[i].
     */
    private List<Integer> mPriceValues;
    private String[] mPriceStrings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_presentes_por_valor, container, false);

        mSeeGiftsListButton = v.findViewById(R.id.b_ver_lista);
        mSeeGiftsListButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Either bound alone is enough; only both unset is refused.
                if (mPriceMin == -1 && mPriceMax == -1)
                {
                    showErrorDialog("Favor inserir o valor m\u00ednimo ou m\u00e1ximo do presente.");
                }
                else if (mPriceMax != -1 && mPriceMin > mPriceMax)
                {
                    showErrorDialog("O valor m\u00e1ximo deve ser maior que o m\u00ednimo.");
                }
                else
                {
                    Intent i = new Intent(getActivity(), ListaPresentesPorValorActivity.class);
                    // An unset bound travels as -1 in its extra.
                    i.putExtra(ListaPresentesPorValorActivity.MIN_VALUE_EXTRA, mPriceMin);
                    i.putExtra(ListaPresentesPorValorActivity.MAX_VALUE_EXTRA, mPriceMax);
                    startActivity(i);
                }
            }
        });

        mPriceMaxButton = v.findViewById(R.id.b_max);
        mPriceMaxButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setItems reports the tapped index, which onMaxSet turns into a price through
                // mPriceValues.
                new AlertDialog.Builder(getActivity())
                    .setTitle("Valor m\u00e1ximo")
                    .setItems(mPriceStrings, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int position)
                        {
                            PresentesPorValorFragment.this.onMaxSet(position);
                        }
                    })
                    .show();
            }
        });

        mPriceMinButton = v.findViewById(R.id.b_min);
        mPriceMinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(getActivity())
                    .setTitle("Valor m\u00ednimo")
                    .setItems(mPriceStrings, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int position)
                        {
                            PresentesPorValorFragment.this.onMinSet(position);
                        }
                    })
                    .show();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than per click, so both dialogs share one list.
        generatePrices();
    }

    private void generatePrices()
    {
        List<String> prices = new ArrayList<>();
        mPriceValues = new ArrayList<>();

        int startPrice = 0;
        try
        {
            // Steps of 25 up to 1000, of 1000 up to 5000, then of 5000 up to 20000 (inclusive)
            while (startPrice <= 20000)
            {
                prices.add(String.format(PRICE_FORMAT, startPrice));
                mPriceValues.add(startPrice);

                // Tracing the steps gives 0, 25 … 975 (40 entries), then 1000 to 4000 (4), then
                // 5000, 10000, 15000, 20000 (4), for 48 entries; the next value, 25000, ends the
                // loop.
                if (startPrice < 1000)
                {
                    startPrice += 25;
                }
                else if (startPrice < 5000)
                {
                    startPrice += 1000;
                }
                else
                {
                    startPrice += 5000;
                }
            }

            // toArray fills the array sized to the list, keeping the order of mPriceValues.
            mPriceStrings = new String[prices.size()];
            prices.toArray(mPriceStrings);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    private void onMinSet(int position)
    {
        int p = mPriceValues.get(position);
        // An unset max (-1) skips this test. For example, with max 100, picking 200 shows the
        // error and keeps the old min and label.
        if (mPriceMax > 0 && p > mPriceMax)
        {
            showErrorDialog("O valor m\u00ednimo deve ser menor que o m\u00e1ximo.");
            return;
        }

        mPriceMin = p;
        mPriceMinButton.setText(mPriceStrings[position]);
    }

    private void onMaxSet(int position)
    {
        int p = mPriceValues.get(position);

        // An unset min (-1) never exceeds p because every listed price is at least 0, so no
        // separate unset test is needed.
        if (mPriceMin > p)
        {
            showErrorDialog("O valor m\u00e1ximo deve ser maior que o m\u00ednimo.");
            return;
        }

        mPriceMax = p;
        mPriceMaxButton.setText(mPriceStrings[position]);
    }

    private void showErrorDialog(String e)
    {
        // A message with an OK button whose null listener just closes the dialog.
        new AlertDialog.Builder(getActivity())
            .setMessage(e)
            .setPositiveButton("OK", null)
            .show();
    }
}
