/*
 * Shows one guide image picked by the "Index" argument, which onCreate reads; onCreateView loads
 * that drawable into its image view.
 */
package com.evritro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jallano.sidepurchase.R;

public class GuidingFragment extends Fragment{
	private int index = 0;
	public  static int LASTVIEW = 0;
	
	private int[] imageID={R.drawable.guide1,R.drawable.guide2,R.drawable.guide3};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be supplied before creation, and Index must be 0, 1 or 2 because it
		// indexes imageID directly.
		index = getArguments().getInt("Index");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.guiding_fragment, null);
		ImageView image_TopShow = (ImageView) mView.findViewById(R.id.image_welcome_viewPager);
		image_TopShow.setImageResource(imageID[index]);
		return mView;
	}
	
}
