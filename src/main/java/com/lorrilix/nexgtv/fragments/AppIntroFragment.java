/*
 * Builds an image URL from the screen's height, the screen's width and the stored id, then asks
 * the application's shared Volley ImageLoader for it, with a progress bar showing until a bitmap
 * or an error arrives.
 */
package com.lorrilix.nexgtv.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.application.NexgTvApplication;
import com.lorrilix.nexgtv.utils.AppUtils;

/**
 * One intro page that loads a remote image sized to the screen. setImagePublicId must be called
 * before the view is created; it keeps the id in the arguments for a page the system recreates.
 */
public class AppIntroFragment extends Fragment {

    private ImageView iv_screen;
    public String image_public_id;
    public String image_url;
    ProgressBar bar;
    ImageLoader imageLoader;

    public AppIntroFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_intro, container, false);

        iv_screen = view.findViewById(R.id.iv_app_intro);
        bar = view.findViewById(R.id.bar);
        // A null loader means setImagePublicId has not run on this instance, as when the system
        // recreates the page, so the id is read back from the arguments.
        if (imageLoader == null)
            setImagePublicId(getArguments().getString("image_public_id"));
        setImageOnScreen();

        return view;
    }

    /**
     * Replaces the arguments with a bundle holding only this id and takes the application's shared
     * loader.
     */
    public void setImagePublicId(String public_id) {
        Bundle args = new Bundle();
        args.putString("image_public_id", public_id);
        setArguments(args);
        this.image_public_id = public_id;
        imageLoader = NexgTvApplication.getInstance().getImageLoader();
    }

    private void setImageOnScreen() {

        DisplayMetrics displayMetrics = new DisplayMetrics();

        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        // Height is passed before width.
        image_url = AppUtils.makeInstructionCloudinaryImageUrl(
                displayMetrics.heightPixels, displayMetrics.widthPixels, image_public_id);

        bar.setVisibility(View.VISIBLE);

        // Volley's ImageLoader may call onResponse at once with no bitmap while the download runs;
        // the check keeps the bar visible until a real bitmap arrives.
        imageLoader.get(image_url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null && response.getBitmap() != null) {
                    iv_screen.setImageBitmap(response.getBitmap());
                    bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the bar is hidden and the image view is left as it was.
                bar.setVisibility(View.GONE);
            }
        });
    }

}
