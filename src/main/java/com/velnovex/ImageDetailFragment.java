package com.velnovex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the gallery: the image at a URL, loaded through the activity's ImageFetcher. A click
 * on it goes to the activity.
 */
public class ImageDetailFragment extends Fragment {

	private static final String IMAGE_DATA_EXTRA = "extra_image_data";

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageDetailActivity activity = (ImageDetailActivity) getActivity();
		ImageView imageView = new ImageView(activity);
		activity.getImageFetcher().loadImage(getArguments().getString(IMAGE_DATA_EXTRA), imageView);
		imageView.setOnClickListener(activity);
		return imageView;
	}
}
