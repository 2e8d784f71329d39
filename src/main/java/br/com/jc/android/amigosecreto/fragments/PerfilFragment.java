/*
 * Shows the current user's profile as read-only fields: name greeting, email, birth date, gender
 * spinner and photo. fillUserData reads the user from AsApplication in onActivityCreated, and
 * again when RegisterActivity returns RESULT_OK for REQUEST_EDIT. The options menu logs out and
 * restarts at LoginActivity in a cleared task, or opens RegisterActivity with the current user for
 * editing. The photo is loaded with Glide with caching turned off, both from fillUserData and on
 * every resume.
 */
package br.com.jc.android.amigosecreto.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.activities.LoginActivity;
import br.com.jc.android.amigosecreto.activities.MainActivity;
import br.com.jc.android.amigosecreto.activities.RegisterActivity;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.util.Util;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class PerfilFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code checked in onActivityResult to tell the edit screen's result apart.
     */
    private static final int REQUEST_EDIT = 0;
    @BindView(R.id.spinner_sexo) Spinner mSpinnerSexo;
    @BindView(R.id.et_data_nascimento) EditText mDataNascimento;
    @BindView(R.id.wciv_profile) CircleImageView mProfileImage;
    @BindView(R.id.tv_name) TextView mNameTv;
    @BindView(R.id.et_email) EditText mEmailEt;

    private User mUser;

    public static PerfilFragment newInstance(int sectionNumber) {
        PerfilFragment fragment = new PerfilFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PerfilFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // mUser is already set here, because onActivityCreated runs fillUserData before the first
        // onResume; coming back from another screen fetches the photo again.
        loadPhoto();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);
        ButterKnife.bind(this, rootView);

        // Email, gender and birth date are display-only here; editing goes through
        // RegisterActivity from the menu.
        mEmailEt.setFocusable(false);
        mEmailEt.setFocusableInTouchMode(false);

        mSpinnerSexo.setFocusable(false);
        mSpinnerSexo.setFocusableInTouchMode(false);
        mSpinnerSexo.setEnabled(false);
        mSpinnerSexo.setClickable(false);

        mDataNascimento.setEnabled(false);
        mDataNascimento.setFocusableInTouchMode(false);

        // Spinner entries come from R.array.gender; fillUserData picks index 0, 1 or 2 from them.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gender, R.layout.spinner_sexo_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSexo.setAdapter(adapter);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fillUserData();
    }

    private void fillUserData() {
        AsApplication app = (AsApplication) getActivity().getApplication();
        mUser = app.getCurrentUser();

        // Expects a logged-in user whose dados is filled in; the email and birth-date fields are
        // left as they are when those values are empty.
        mNameTv.setText(String.format("Olá, %s!", mUser.dados.nome));

        if (!Util.isEmptyString(mUser.dados.email)) {
            mEmailEt.setText(mUser.dados.email);
        }

        if (!Util.isEmptyString(mUser.dados.nascimento)) {
            String date = Util.toUserDate(mUser.dados.nascimento);
            mDataNascimento.setText(date);
        }

        // When getGender returns false, the woman placeholder is set and stays until a photo load
        // replaces it.
        boolean isMale = app.getGender();
        if (!isMale) {
            mProfileImage.setImageResource(R.drawable.placeholder_woman);
        }

        if (mUser.dados.foto != null) {
            loadPhoto();
        } else {
            // With no photo, the progress indicator is hidden at once; getView is set because
            // onCreateView has already returned.
            getView().findViewById(R.id.pb).setVisibility(View.INVISIBLE);
        }

        // Index 0 stays when sexo is null; "M" in any case gives 1; any other non-null value gives
        // 2. For example "m" gives 1, and "F" or "" gives 2.
        mSpinnerSexo.setSelection(0);
        if (mUser.dados.sexo != null) {
            if (mUser.dados.sexo.toUpperCase().equals("M")) {
                mSpinnerSexo.setSelection(1);
            } else {
                mSpinnerSexo.setSelection(2);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_logout:
                ((AsApplication) getActivity().getApplication()).logout();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so pressing back after
                // logout cannot return to these screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.action_edit:
                Intent intentEdit = new Intent(getActivity(), RegisterActivity.class);
                intentEdit.putExtra(User.class.getName(), mUser);
                // The result comes back to onActivityResult with REQUEST_EDIT.
                startActivityForResult(intentEdit, REQUEST_EDIT);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // Reads app.getCurrentUser() again and refills every field and the photo.
            fillUserData();
        }
    }

    private void loadPhoto() {
        // With the disk and memory caches skipped, each load fetches the image again, so a photo
        // changed at the same address shows up after an edit or resume.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        Glide.with(this)
                .load(mUser.getFoto())
                .apply(options)
                .into(mProfileImage);
    }
}
