/*
 * Fills a ranking list from RankItem objects, reusing row views whose text views are looked up by
 * name through the activity and kept in a RankHolder tag. Each bind sets the rank badge background
 * by row position, then the names, the score description and last week's rank.
 */
package com.priravan.usercenter.sdk.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.item.RankItem;

import java.util.List;

public class RankListAdapter extends BaseAdapter implements OnItemClickListener {

	/**
	 * Must not be null, since getCount and getView read it directly. The adapter keeps the
	 * caller's reference rather than a copy.
	 */
	private List<RankItem> lists;
	
	private BaseActivity context;
	public RankListAdapter(BaseActivity context,List<RankItem> list){
		this.context=context;
		this.lists=list;
	}
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, context.getLayoutId("azuc_rank_item"), null);
			holder = new RankHolder();
			holder.mTVRank = (TextView)context.findViewByName(convertView, "rank_tv");
			holder.mTVNickName = (TextView)context.findViewByName(convertView, "nickname");
			holder.mTVLoginName = (TextView)context.findViewByName(convertView, "loginname");
			holder.mTVLastRank = (TextView)context.findViewByName(convertView, "last_rank");
			holder.mTVGameScore = (TextView)context.findViewByName(convertView, "game_score");
			convertView.setTag(holder);
		} else {
			holder = (RankHolder) convertView.getTag();
		}
		// Every view is rewritten on each bind, since a recycled row still shows the previous
		// item's values.
		RankItem item = lists.get(position);
		// The first three ranks get a highlighted background
		if(position<=2){
			// The background is chosen by position, not by rank level, so a list that does not
			// start at rank one still highlights its first three rows.
			holder.mTVRank.setBackgroundResource(context.getDrawableId("azuc_bg_123"));
		}else{
			holder.mTVRank.setBackgroundResource(context.getDrawableId("azuc_bg_ordinary"));
		}
		holder.mTVRank.setText(String.valueOf(item.getRankLevel()));
		holder.mTVNickName.setText(item.getNickName());
		// With no nickname, the login name takes the nickname's place and its own view is cleared.
		// Otherwise it is shown in parentheses in its own view.
		if(TextUtils.isEmpty(item.getNickName())){
			holder.mTVNickName.setText(item.getLoginName());
			holder.mTVLoginName.setText("");
		}else{
			holder.mTVLoginName.setText("("+item.getLoginName()+")");
		}
		holder.mTVGameScore.setText(item.getDescript());
		// A last rank of 0 is shown as "无" instead of a number; for example, 5 gives "上周排名: 5".
		holder.mTVLastRank.setText("上周排名: "+(item.getLastRank()==0?"无":item.getLastRank()));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		
	}
	/**
	 * Caches one row's text views, so findViewByName runs only when a row is first inflated.
	 */
	static  class RankHolder{
		private TextView mTVRank;
		private TextView mTVNickName;
		private TextView mTVGameScore;
		private TextView mTVLoginName;
		private TextView mTVLastRank;
	}
}
