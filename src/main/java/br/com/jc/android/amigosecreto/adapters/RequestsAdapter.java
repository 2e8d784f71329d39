/*
 * Lists users with accept and decline buttons and shows each user's photo and name. The click
 * listener is created once per inflated row, and only when the context implements
 * OnRequestItemClick. Every bind stores the row's user as the tag of both buttons, so the shared
 * listener reads the current user from the clicked view's tag and needs no position.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestsAdapter extends BaseAdapter {

    private List<User.UserDados> mUsers;

    private Context mContext;
    private final LayoutInflater mInflater;

    public RequestsAdapter(Context context, List<User.UserDados> users) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mUsers = users;
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mUsers != null ? mUsers.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.requests_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.wciv_profile = view.findViewById(R.id.wciv_profile);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.ib_yes = view.findViewById(R.id.ib_yes);
            holder.ib_no = view.findViewById(R.id.ib_no);
            // If the context does not implement the interface, the buttons get no listener and
            // taps do nothing.
            if (mContext instanceof OnRequestItemClick) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any view other than ib_yes counts as a decline.
                        boolean clickedYes = view.getId() == R.id.ib_yes;
                        User.UserDados userDados = (User.UserDados) view.getTag();
                        ((OnRequestItemClick) mContext).onRequestItemClick(clickedYes, userDados);
                    }
                };
                holder.ib_yes.setOnClickListener(clickListener);
                holder.ib_no.setOnClickListener(clickListener);
            }
            // The row's tag holds the holder and the buttons' tags hold the user; these are
            // separate views, so the tags do not clash.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        User.UserDados userDados = mUsers.get(i);
        // Re-tagged on every bind so a recycled row reports its new user.
        holder.ib_yes.setTag(userDados);
        holder.ib_no.setTag(userDados);
        holder.tv_name.setText(userDados.nome);
        // With no photo the image turns INVISIBLE but keeps its space, so names stay aligned; a
        // later bind with a photo makes it visible again.
        if (userDados.foto != null) {
            holder.wciv_profile.setVisibility(View.VISIBLE);
            ImageLoader.newInstance(viewGroup.getContext())
                    .loadImagePath(userDados.foto, holder.wciv_profile);
        } else {
            holder.wciv_profile.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    public interface OnRequestItemClick {
        /**
         * accepted is true only for the ib_yes button.
         */
        void onRequestItemClick(boolean accepted, User.UserDados userDados);
    }

    static class ViewHolder {
        CircleImageView wciv_profile;
        TextView tv_name;
        View ib_yes;
        View ib_no;
    }

}
