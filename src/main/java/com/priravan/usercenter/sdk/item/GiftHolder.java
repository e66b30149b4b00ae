/*
 * Holds the views of one gift-bag row together with the GiftbagInfo shown in it and the Context it
 * was built with. A caller fills these through the setters and reads them back through the
 * getters. It implements AsyncImageLoader.ImageCallback. For image bookkeeping it uses the icon
 * URL of info as the key, and getHeadCachedImage marks the icon as loaded once a non-null drawable
 * arrives under the key matching the current info.
 */
package com.priravan.usercenter.sdk.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.usercenter.sdk.util.AsyncImageLoader;

public class GiftHolder implements AsyncImageLoader.ImageCallback{
	
	private Context activity;
	private TextView tv_name;
	private TextView tv_validity;  //有效期
	private TextView tv_num;
	private ImageView iv_use; //使用按钮
	private TextView tv_state;  //状态
	private ImageView iv_icon;  //礼包图标
	private ProgressBar progressBar; 
	private LinearLayout lay_getgift;
	private TextView tv_activationKey;
	private GiftbagInfo info;
	private LinearLayout ll_content;

	public GiftHolder(Context mContext) {
		activity = mContext;
	}

	protected Object mHeadIconKey;
	/**
	 * getHeadCachedImage sets this to true on the first matching drawable, and nothing in this
	 * class sets it back to false.
	 */
	protected boolean mHeadIconLoaded;
	/**
	 * Returns the icon URL of info as the cache key, with the empty string mapped to null so that
	 * a blank icon never matches a loaded key. setInfo must have been called first, because info
	 * is dereferenced without a null check.
	 */
	private Object getHeadIconKey() {
		
		String url =info.getGiftIcon();
		if ("".equals(url)) {
			url = null;
		}
		return url;
	}
	
	/**
	 * Accepts a drawable only when both key and drawable are non-null and key equals the current
	 * icon URL. For example, a drawable keyed by an earlier gift's URL, arriving after setInfo
	 * switched to another gift, is ignored.
	 */
	protected void getHeadCachedImage(Object key, Drawable drawable) {
		if (key != null && drawable != null
				&& key.equals(getHeadIconKey())) {
			if (!mHeadIconLoaded) {
				mHeadIconLoaded = true;
			}
		}
	}
	
	private void setHeadImgIcon(Drawable drawable, boolean isDefault) {
		if (iv_icon!= null) {
			iv_icon.setImageDrawable(drawable);
		}
	}

	@Override
	public void imageLoaded(Drawable drawable, String url) {
	}

	public Context getActivity() {
		return activity;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

	public TextView getTv_name() {
		return tv_name;
	}

	public void setTv_name(TextView tv_name) {
		this.tv_name = tv_name;
	}
	
	public TextView getTv_validity() {
		return tv_validity;
	}

	public void setTv_validity(TextView tv_validity) {
		this.tv_validity = tv_validity;
	}

	public TextView getTv_num() {
		return tv_num;
	}

	public void setTv_num(TextView tv_num) {
		this.tv_num = tv_num;
	}

	public ImageView getIv_use() {
		return iv_use;
	}

	public void setIv_use(ImageView iv_use) {
		this.iv_use = iv_use;
	}

	public TextView getTv_state() {
		return tv_state;
	}

	public void setTv_state(TextView tv_state) {
		this.tv_state = tv_state;
	}

	public ImageView getIv_icon() {
		return iv_icon;
	}

	public void setIv_icon(ImageView iv_icon) {
		this.iv_icon = iv_icon;
	}
	
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public LinearLayout getLay_getgift() {
		return lay_getgift;
	}

	public void setLay_getgift(LinearLayout lay_getgift) {
		this.lay_getgift = lay_getgift;
	}
	
	public TextView getTv_activationKey() {
		return tv_activationKey;
	}

	public void setTv_activationKey(TextView tv_activationKey) {
		this.tv_activationKey = tv_activationKey;
	}
	
	public GiftbagInfo getInfo() {
		return info;
	}

	public void setInfo(GiftbagInfo info) {
		this.info = info;
	}

	public LinearLayout getLl_content() {
		return ll_content;
	}

	public void setLl_content(LinearLayout ll_content) {
		this.ll_content = ll_content;
	}
	
	
	

}
