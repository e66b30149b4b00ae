/*
 * Shows a user's gift bags in a list, binding each GiftbagInfo to a recycled row with an
 * asynchronously loaded icon, name, validity date and activation key. Row views are found by
 * resource name through DrawableUtil and cached in a GiftHolder kept as the row's tag. Tapping a
 * row's get-gift area copies that gift's key to the clipboard. Tapping the row itself opens
 * GiftDetailsActivity with that gift, when this adapter is registered as the list's item click
 * listener.
 */
package com.priravan.usercenter.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.GiftDetailsActivity;
import com.priravan.usercenter.sdk.item.GiftHolder;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.util.AsyncImageLoader;
import com.priravan.usercenter.sdk.util.AsyncImageLoader.ImageCallback;
import com.priravan.usercenter.sdk.util.DrawableUtil;
import com.priravan.usercenter.sdk.util.StyleUtil;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter implements OnItemClickListener {

	/**
	 * Backing list shared with the caller. It must not be null, because getCount reads its size,
	 * and addGiftBagItems appends to it in place.
	 */
	private List<GiftbagInfo> list;
	/**
	 * One loader per adapter, so its image cache lasts as long as the adapter unless
	 * clearImageCache empties it.
	 */
	private AsyncImageLoader mImageLoader = new AsyncImageLoader();
	private BaseActivity mContext;
	public MyGiftAdapter(BaseActivity context,List<GiftbagInfo> list) {
		mContext=context;
		this.list=list;
	}
	/**
	 * Only swaps the reference; the list view shows the new data once the adapter is notified of
	 * the change.
	 */
	public void setList(List<GiftbagInfo> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not follow its gift when the list changes.
		return position;
	}
	
	public void clearImageCache() {
		mImageLoader.clearCache();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftHolder holder;
		final GiftHolder hold;
		if (convertView == null) {
			convertView = View.inflate(mContext,DrawableUtil.getLayoutId("azuc_mygiftbaglist_item",mContext), null);
		    holder = new GiftHolder(mContext);
			holder.setIv_icon((ImageView) DrawableUtil.findViewByName(convertView,
					"gift_icon",mContext));
			holder.setTv_name((TextView) DrawableUtil.findViewByName(convertView,
					"gift_name",mContext));
			holder.setTv_validity((TextView) DrawableUtil.findViewByName(
					convertView, "valid_time",mContext));
			holder.setTv_activationKey((TextView) DrawableUtil.findViewByName(
					convertView, "activation_key",mContext));
			holder.setLay_getgift((LinearLayout) DrawableUtil.findViewByName(
					convertView, "get_gift_ly",mContext));
			holder.setIv_use((ImageView)DrawableUtil.findViewByName(convertView, "iv_get_gift",mContext));
			StyleUtil.setUseImageStyle(holder.getIv_use(), mContext);
			convertView.setTag(holder);
		} else {
			holder = (GiftHolder) convertView.getTag();
		}
		hold=holder;
		final GiftbagInfo info = list.get(position);
		// Tags the icon with the URL it is about to show. The callback compares this tag, so a
		// late image is dropped when the row has been reused for another gift.
		holder.getIv_icon().setTag(info.getGiftIcon());
		Drawable cachedImage = mImageLoader.loadDrawable(list.get(position).getGiftIcon(),new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Only apply the image if the view has not been recycled for another item
						if (hold.getIv_icon().getTag()!=null&&hold.getIv_icon().getTag().equals(imageUrl)) {
							if (imageDrawable != null) {
								hold.getIv_icon().setImageDrawable(imageDrawable);
							} else {
								hold.getIv_icon().setImageResource(mContext.getDrawableId("azuc_rec"));
							}
						}
					}
				});
		// A non-null return means the image was already cached and can be shown at once. Otherwise
		// the callback sets it later, or sets a fallback drawable when loading yields null.
		if (cachedImage != null) {
			holder.getIv_icon().setImageDrawable(cachedImage);
		}

		holder.getTv_name().setText(info.getGiftName());
		holder.getTv_validity().setText("有效期至："+info.getEndtime_st());
		holder.getTv_activationKey().setText("激活码："+info.getActivationKey());
		// A new listener is set on every bind, so the copied key belongs to the gift now shown and
		// not to one the recycled row held before.
		holder.getLay_getgift().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.showToast(mContext.getString("azuc_activation_copy"),Toast.LENGTH_SHORT);
				ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(info.getActivationKey());
			}
		});
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens the details screen marked as coming from the user's bag, with the clicked gift
		// passed as an extra.
		Intent intent = new Intent(mContext,GiftDetailsActivity.class);
		intent.putExtra(GiftDetailsActivity.FROM_TAG, GiftDetailsActivity.FROM_MYBAG_TAG);
		intent.putExtra(GiftDetailsActivity.GIFT_INFO, list.get(pos));
		mContext.startActivity(intent);
	
	}
	/**
	 * Appends to the current list object, which may be the caller's own list; the view updates
	 * once the adapter is notified.
	 */
	public void addGiftBagItems(List<GiftbagInfo> list){
		this.list.addAll(list);
	}
}
