/*
 * Shows twelve star-sign entries in a three-column grid and returns the chosen entry's display
 * name to the caller under EXTRA_STAR with result code 200. createView builds the table of
 * drawable and string resource ids. Both the adapter and the click handler index that table by
 * grid position, so it must exist before the grid can draw or be clicked.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 修改星座界面
 */
public class UpdateStarActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final String EXTRA_STAR = "EXTRA_STAR";
	
	private GridView mGridView;
	private StarAdapter mAdapter;
	/**
	 * One row per entry: index 0 is the drawable id for the icon, and index 1 is the string id for
	 * the name.
	 */
	private int[][] mStar_ids;

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_star");
	}

	@Override
	public View createView() {
		mStar_ids = new int[][] {{getDrawableId("anzhi_mo_jie"), getStringId("anzhi_star_mo_jie")},
				{getDrawableId("anzhi_shui_ping"), getStringId("anzhi_star_shuiping")},
				{getDrawableId("anzhi_shuang_yu"), getStringId("anzhi_star_shuangyu")},
				{getDrawableId("anzhi_bai_yang"), getStringId("anzhi_star_baiyang")},
				{getDrawableId("anzhi_jin_niu"), getStringId("anzhi_star_jinniu")},
				{getDrawableId("anzhi_shuang_zi"), getStringId("anzhi_star_shuangzi")},
				{getDrawableId("anzhi_ju_xie"), getStringId("anzhi_star_juxie")},
				{getDrawableId("anzhi_shi_zi"), getStringId("anzhi_star_shizi")},
				{getDrawableId("anzhi_chu_nv"), getStringId("anzhi_star_chunv")},
				{getDrawableId("anzhi_tian_ping"), getStringId("anzhi_star_tianping")},
				{getDrawableId("anzhi_tian_xie"), getStringId("anzhi_star_tianxie")},
				{getDrawableId("anzhi_she_shou"), getStringId("anzhi_star_sheshou")}};
		mGridView = new GridView(this);
		// Twelve entries over three columns gives four grid rows.
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);
		mAdapter = new StarAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setSelector(getDrawableId("anzhi_star_item_bg"));
		
		return mGridView;
	}

	@Override
	public void onHandlerMessage(Message msg) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(UpdateStarActivity.this, UserDetailActivity.class);
		// The result is the resolved text of the name, not its resource id; position 0 returns the
		// string behind anzhi_star_mo_jie.
		intent.putExtra(EXTRA_STAR, getString(mStar_ids[position][1]));
		setResult(200, intent);
		finish();
	}
	
	
	class StarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStar_ids.length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; getView and onItemClick read mStar_ids by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// New cells are inflated once and carry their Holder as a tag, so recycled cells skip
			// the view lookups.
			if(convertView == null) {
				holder = new Holder();
				convertView = View.inflate(UpdateStarActivity.this, getLayoutId("azuc_star_chooser_item"), null);
				holder.mImg = (ImageView) findViewByName(convertView, "img_header");
				holder.mTxt = (TextView) findViewByName(convertView, "txt_name");
				convertView.setTag(holder);
			} else if(convertView.getTag() instanceof Holder) {
				holder = (Holder) convertView.getTag();
			}
			
			holder.mImg.setImageResource(mStar_ids[position][0]);
			// Passing the int string id uses the resource overload of setText, so the text is
			// looked up rather than the number being shown.
			holder.mTxt.setText(mStar_ids[position][1]);
			return convertView;
		}
		
	}
	
	class Holder {
		ImageView mImg;
		TextView mTxt;
	}

}
