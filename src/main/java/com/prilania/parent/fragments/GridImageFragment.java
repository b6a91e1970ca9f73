/*
 * Shows one image in a fragment. The factory stores the image location in the arguments bundle,
 * onCreate reads it back, and onCreateView loads it with Glide into the layout's ImageView, using
 * the launcher icon as a placeholder and caching on disk. The host must be a
 * FullScreenImageActivity, since onAttach casts the context to that type.
 */
package com.prilania.parent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilania.parent.R;
import com.prilania.parent.activities.FullScreenImageActivity;
import com.prilania.parent.utilities.Log;

public class GridImageFragment extends Fragment {

    private String mImage;
    public ImageView mImageView;
    private View mView;
    private FullScreenImageActivity mActivity;

    /**
     * Passing the value through setArguments rather than a constructor lets the framework recreate
     * the fragment with the same image after a configuration change.
     */
    public static GridImageFragment newInstance(String image) {
        GridImageFragment fragment = new GridImageFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mImage = bundle.getString("image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_grid_image, container, false);
        mImageView = (ImageView) mView.findViewById(R.id.fragment_grid_image);
        Log.d("image",mImage);

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // mActivity is set in onAttach, which runs before onCreateView, so Glide is bound to the
        // host activity's lifecycle here.
        Glide.with(mActivity).load(mImage).apply(options).into(mImageView);

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FullScreenImageActivity) context;
    }
}
