/*
 * Wraps Glide to load a path into an ImageView with center cropping. Loads are tied to the
 * application context, so they are not scoped to an activity's lifecycle.
 */
package br.com.jc.android.amigosecreto.util;

import android.content.Context;
import android.widget.ImageView;

import br.com.jc.android.amigosecreto.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {


    private final Context mContext;

    private ImageLoader(Context mContext) {
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * The only way to create an instance; the constructor takes the application context again, so
     * any Context can be passed.
     */
    public static ImageLoader newInstance(Context mContext) {
        return new ImageLoader(mContext.getApplicationContext());
    }

    public void loadImagePath(String mPath, ImageView mImageView){
        RequestOptions mRequestOptions = new RequestOptions().centerCrop();
        Glide.with(mContext)
                .load(mPath)
                .apply(mRequestOptions)
                .into(mImageView);
    }

    /**
     * The boolean's value is not read: true and false both add the presente_padrao placeholder,
     * shown while the image loads.
     */
    public void loadImagePath(String mPath, ImageView mImageView, boolean placeHolder){
        RequestOptions mRequestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.presente_padrao);
        Glide.with(mContext)
                .load(mPath)
                .apply(mRequestOptions)
                .into(mImageView);
    }
}
