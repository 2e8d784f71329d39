/*
 * Help section of the main drawer: it opens the site at BuildConfig.SITE_BASE_URL in
 * WebViewActivity as soon as the fragment is first created, and its layout has a button that opens
 * the site again. On attach, the section number given to newInstance is reported to MainActivity,
 * whose onSectionAttached receives it.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.jc.android.amigosecreto.BuildConfig;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.WebViewActivity;

/**
 * Opens the help site in WebViewActivity when chosen; its button opens it again.
 */
public class AjudaFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static AjudaFragment newInstance(int sectionNumber) {
        AjudaFragment fragment = new AjudaFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AjudaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh creation; after a state restore the help does not open again by itself.
        if (savedInstanceState == null) {
            openHelp();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ajuda, container, false);
        rootView.findViewById(R.id.bt_abrir_ajuda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity; otherwise the cast that follows fails.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Starts WebViewActivity with a fixed title and the site's base address.
     */
    private void openHelp() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRAS_TITLE, "Ajuda");
        intent.putExtra(WebViewActivity.EXTRAS_URL, BuildConfig.SITE_BASE_URL);
        startActivity(intent);
    }
}
