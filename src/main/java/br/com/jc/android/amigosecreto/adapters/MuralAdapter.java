/*
 * Shows a message wall as chat bubbles, split into outgoing and incoming by comparing each
 * message's facebook field with the session's user_id. setMessages reverses the given list in
 * place before it is displayed. getView picks the layout per type on inflation and binds the
 * photo, the sender's name (incoming only), the text and the date.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.Mensagem;
import br.com.jc.android.amigosecreto.util.ImageLoader;
import br.com.jc.android.amigosecreto.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class MuralAdapter extends BaseAdapter {

    private static final int TYPE_INCOMING = 0;
    private static final int TYPE_OUTGOING = 1;

    /**
     * Held by reference; setMessages reverses the caller's list itself, so passing the same list
     * twice flips it back.
     */
    private List<Mensagem> mMessages;

    private final Context mContext;
    private final LayoutInflater mInflater;

    public MuralAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setMessages(List<Mensagem> messages) {
        mMessages = messages;
        if (mMessages != null)
            Collections.reverse(mMessages);
    }

    @Override
    public int getCount() {
        return mMessages != null ? mMessages.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mMessages != null ? mMessages.get(i) : null;
    }

    @Override
    public int getItemViewType(int position) {
        Mensagem message = mMessages.get(position);
        // Read from the application session on every call, so the session and its dados must be
        // set while the list is shown.
        String userId = ((AsApplication) mContext.getApplicationContext()).getSession()
                        .dados.user_id;
        // A message with no facebook value is always incoming.
        if (message.facebook != null && message.facebook.equals(userId)) {
            return TYPE_OUTGOING;
        }
        return TYPE_INCOMING;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {

            // The type chooses the layout only when inflating, which is safe because
            // getViewTypeCount reports 2 types and recycled views come from the same type.
            if (getItemViewType(i) == TYPE_INCOMING) {
                convertView = mInflater.inflate(R.layout.mural_incoming_list_item, viewGroup, false);
            } else {
                convertView = mInflater.inflate(R.layout.mural_outgoing_list_item, viewGroup, false);
            }
            holder = new ViewHolder();
            holder.fl_badge = convertView.findViewById(R.id.fl_badge);
            holder.wciv_profile = convertView.findViewById(R.id.wciv_profile);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_message = convertView.findViewById(R.id.tv_message);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Mensagem message = mMessages.get(i);
        if (message.fotoPessoa != null) {
            // Messages without a photo get the placeholder, so a recycled row does not keep
            // someone else's picture.
            ImageLoader.newInstance(mContext)
                    .loadImagePath(message.fotoPessoa, holder.wciv_profile);
        } else {
            holder.wciv_profile.setImageResource(R.drawable.placeholder_man);
        }

        // Outgoing rows leave tv_name as inflated.
        if (getItemViewType(i) == TYPE_INCOMING)
            holder.tv_name.setText(message.nome);

        holder.tv_message.setText(message.mensagem);
        holder.tv_date.setText(getFormattedDateTime(message.data_mensagem));
        holder.position = i;

        return convertView;
    }

    private static String getFormattedDateTime(String dateTime) {
        // Expects a date and a time separated by single spaces: the first part goes through
        // Util.toUserDate, the second is kept as is, and any later parts are dropped. Input
        // without a space throws ArrayIndexOutOfBoundsException.
        String[] dateTimeSplit = dateTime.split(" ");
        String date = dateTimeSplit[0];
        String time = dateTimeSplit[1];

        String dateDisplay = Util.toUserDate(date);

        return String.format("%s %s", dateDisplay, time);
    }

    static class ViewHolder {
        FrameLayout fl_badge;
        CircleImageView wciv_profile;
        TextView tv_name;
        TextView tv_message;
        TextView tv_date;
        int position;
    }

}
