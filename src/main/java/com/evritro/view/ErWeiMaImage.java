/*
 * Shows the image at the URL passed in the "URL" extra, loaded by ImageLoader with the shared
 * goods image options. The image sits in a centered square as wide as the screen, and tapping it
 * goes back.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jallano.sidepurchase.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.ShopActionHelper;

public class ErWeiMaImage extends Activity {
	
	private ImageView imageView;
	// 图片三方类的配置类
	private ImageLoader imageLoader; // 自动管理图片缓存
			private DisplayImageOptions displayOptions;			// 图片显示的配置信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		displayOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		
		// A missing extra gives a null URL, which is passed straight to displayImage.
		String urls=  getIntent().getStringExtra("URL");
		
		DisplayMetrics displayMetrics=new DisplayMetrics();
		
		imageView=(ImageView) findViewById(R.id.show_imageView1);
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int screenWidth  = displayMetrics.widthPixels;
		
		imageLoader.displayImage(urls, imageView, displayOptions);
		// Width and height are both the screen width, so on a 1080-pixel-wide screen the image
		// view is 1080 by 1080 and centered in its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);

		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		
	}

	 
}
