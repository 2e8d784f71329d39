/*
 * Lists a group's members with name, email, photo and a moderator label, and turns horizontal
 * swipes into actions. One touch listener, shared by all rows, measures finger travel. On release,
 * a short travel counts as a tap. A rightward swipe by a moderator on another member's row slides
 * the front layer right by the back button width, uncovering a left-side button. Taps go to
 * OnClickListener: onClickFront on a closed row, onClickLeft inside the uncovered button. getView
 * stores each row's position in its ViewHolder so the listener can find the user.
 */
package br.com.jc.android.amigosecreto.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.models.User;
import br.com.jc.android.amigosecreto.util.ImageLoader;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GrupoAdapter extends BaseAdapter {

    /**
     * Given in dp and converted to pixels in the constructor. For example, 5 dp at density 2.0
     * gives 10 px.
     */
    private static final int SWIPE_THRESHOLD_DP = 5;

    private final LayoutInflater mInflater;

    /**
     * The distance the front layer slides, and the x value that marks a row as open.
     */
    private int mBackButtonWidth;

    private OnClickListener mClickLstn;

    /**
     * Set through setUsers and kept as given. Until it is set, getCount returns 0.
     */
    private List<User.UserDados> mUsers;

    private int mSwipeThreshold;

    /**
     * Rows can be swiped open only when this is true.
     */
    private boolean mIsModerator;

    /**
     * Compared by id so a moderator cannot open their own row.
     */
    private User.UserDados mUserMe;

    public GrupoAdapter(Context context, User.UserDados userMe, boolean isModerator) {
        super();

        mInflater = LayoutInflater.from(context);

        mUserMe = userMe;

        mIsModerator = isModerator;

//      Context dimens
        Resources res = context.getResources();
        mBackButtonWidth = (int) res.getDimension(R.dimen.swipe_button_width_grupo);

//      Swipe threshold
        mSwipeThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_THRESHOLD_DP, res.getDisplayMetrics());
    }

    public interface OnClickListener {
        void onClickFront(User.UserDados userDados);
        void onClickLeft(User.UserDados userDados);
    }

    public void setOnClickListener(OnClickListener onClickLstn){
        mClickLstn = onClickLstn;
    }

    public void setUsers(List<User.UserDados> users) {
        mUsers = users;
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mUsers != null ? mUsers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // One-time setup for a new row: hide the swipe hint, remove the badge's click foreground,
        // style the subtitle as bold black "Moderador", and attach the shared touch listener.
        if (view == null) {
            view = mInflater.inflate(R.layout.grupo_list_item, parent, false);

            holder = new ViewHolder();

            holder.front = view.findViewById(R.id.rl_front);

            holder.wciv_profile = view.findViewById(R.id.wciv_profile);

            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_subtitle = view.findViewById(R.id.tv_subtitle);
            holder.tv_email = view.findViewById(R.id.tv_email);
            holder.v_lista = view.findViewById(R.id.tv_lista);

//          Remove indicador de swipe
            view.findViewById(R.id.iv_swipe).setVisibility(View.INVISIBLE);
            
//          Removendo o efeito de clic
            FrameLayout flBadge = view.findViewById(R.id.fl_badge);
            flBadge.setForeground(null);
            
            holder.tv_subtitle.setTextColor(Color.parseColor("#000000"));
            holder.tv_subtitle.setTypeface(null, Typeface.BOLD);
            holder.tv_subtitle.setText("Moderador");

            view.setTag(holder);

            view.setOnTouchListener(mTouchLstn);
        } else {
            holder = (ViewHolder) view.getTag();

            // A recycled row may have been left open, so the front layer goes back to x 0 before
            // it is rebound.
            ViewHelper.setX(holder.front, 0);
        }

        User.UserDados userDados = mUsers.get(position);

        holder.tv_name.setText(userDados.nome);

        holder.tv_email.setText(userDados.email);

        // The subtitle is visible only for members whose moderador flag is "S".
        if ("S".equals(userDados.moderador)) {
            holder.tv_subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.tv_subtitle.setVisibility(View.GONE);

            holder.v_lista.setVisibility(View.VISIBLE);
        }

        // Loads the photo path through ImageLoader when present, otherwise shows the placeholder
        // drawable.
        if (userDados.foto != null){
            ImageLoader.newInstance(parent.getContext()).loadImagePath(userDados.foto, holder.wciv_profile);
        } else {
            holder.wciv_profile.setImageResource(R.drawable.placeholder_man);
        }

        // Lets the touch listener map a touched row back to its user.
        holder.position = position;

        return view;
    }

    /**
     * One instance serves every row. Its fields hold the current gesture and reset on each
     * ACTION_DOWN, so it handles one gesture at a time.
     */
    private View.OnTouchListener mTouchLstn = new View.OnTouchListener() {
        private ViewHolder holder;

        private int offset = 0;
        private int initialX = 0;
        private int currentX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Relative to the touched row, so it can be compared with the button width.
            int x = (int) event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                offset = 0;
                initialX = x;
                currentX = x;

                holder = (ViewHolder) v.getTag();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                currentX = x;
                offset = currentX - initialX;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Uses the last MOVE position, not the UP position. For example, down at 40 and
                // last move at 52 give an offset of 12 px, which passes a 10 px threshold and
                // counts as a swipe.
                offset = currentX - initialX;

                if (holder != null) {
                    // The front layer's x gives the row state: 0 is closed, and mBackButtonWidth
                    // is open.
                    float holderX = ViewHelper.getX(holder.front);

                    User.UserDados userDados = GrupoAdapter.this.mUsers.get(holder.position);

//                  not swiped enough
                    if (Math.abs(offset) < mSwipeThreshold) {
//                      opened, so close back.
                        if (holderX == mBackButtonWidth) {
//                          swipe back button
                            if (x < mBackButtonWidth) {
                                if (mClickLstn != null) {
                                    mClickLstn.onClickLeft(userDados);
                                }
                            }

                            ViewPropertyAnimator.animate(holder.front).xBy(-mBackButtonWidth);
                        } else if (holderX == 0) {
                            mClickLstn.onClickFront(userDados);

//                          not opened, keep close.
                        }
                    } else {
//                      swiped enough
                        if (!mUserMe.id.equals(userDados.id) && mIsModerator){
                            if (offset > 0) {
//                              enable swipe only if closed or back
                                if (holderX == 0 || holderX == -mBackButtonWidth) {
                                    ViewPropertyAnimator.animate(holder.front).xBy(mBackButtonWidth);
                                }
                            }
                        }
                    }
                }

                // All events are consumed; taking ACTION_DOWN keeps MOVE and UP coming to this
                // row.
                return true;
            }

            return true;
        }

    };

    /**
     * Caches the row's views and the position last bound to it.
     */
    static class ViewHolder {
        View front;

        CircleImageView wciv_profile;

        TextView tv_name;
        TextView tv_subtitle;
        TextView tv_email;
        View v_lista;

        int position;
    }

}
