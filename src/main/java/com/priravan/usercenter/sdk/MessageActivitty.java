/*
 * Shows the current user's messages for the current app key as a list read from MsgDB, ordered so
 * pinned rows come first and unread rows lead each group. onCreate reads and orders every row into
 * allList, then loadshowlist moves rows into showList in batches of up to 20 as the list scrolls,
 * and the adapter draws only showList. A title-bar button flips mMsgState into a delete mode where
 * taps mark unpinned rows, sel_num counts the marks, and checkselall keeps the select-all icon and
 * delete button in step. Outside delete mode a tap marks a message read and opens a detail page,
 * and a long press deletes one unpinned row at once.
 */
package com.priravan.usercenter.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.StatisticsAdManager;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.item.MessageInfo;
import com.priravan.usercenter.sdk.item.MsgHolder;
import com.priravan.usercenter.sdk.util.StyleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面
 *
 */

public class MessageActivitty extends BaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Rows read from the database but not yet moved into showList; loadshowlist drains it from the
     * front.
     */
    private List<MessageInfo> allList;// 用于存储所有消息数据
    /**
     * Rows the adapter draws; it grows only through loadshowlist batches and shrinks through the
     * two delete paths.
     */
    private List<MessageInfo> showList;// 用于显示在界面中的消息数据
    private ListView messagelistview; // 消息列表
    /**
     * Static, so one field is shared by every instance of this activity; updatelistView skips the
     * refresh while it is null.
     */
    private static MessageAdapter messageAdapter;// 消息适配器

    private MsgDB msgDB;// 消息数据库
    private RelativeLayout no_message;// 没有消息时,显示的空页面
    private TextView no_textview;
    private ImageView mImgNocontent;// 无消息提示图片
    /**
     * Set in onScroll to first visible position plus visible count, which is one past the last
     * visible index; onScrollStateChanged compares it with the list count.
     */
    private int lastVisibileItem;// 最后一条显示的数据
    private boolean mMsgState;// 消息列表正常显示和删除状态 正常：FALSE；删除：TRUE；
    private LinearLayout msg_del_ll;// 显示删除按键的页面
    private Button msg_del;// 删除按键
    private ImageView msg_sel_all;// 全选按键
    /**
     * Holds the raw database rows in onCreate and is later reused as scratch space for the kept
     * rows in the delete dialog.
     */
    private List<MessageInfo> transitList;// 中转列表
    private boolean isDelAll = false;// 全选模式 true全部选择删除 false 全部不选择删除
    /**
     * Number of marked rows in showList, counting only rows with istop 0; checkselall compares it
     * with the number of such rows.
     */
    private int sel_num = 0;// 选中的条目 屏蔽SetTop条目

    private ImageView bt_clear;// 在右上标题栏中，切换状态的按钮

    private static final String TAG = "messageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no_message and messagelistview are used below, so they must already be assigned by
        // createView once super.onCreate returns.
        super.onCreate(savedInstanceState);
        msgDB = MsgDB.getInstance(this);
        showList = new ArrayList<MessageInfo>();

        transitList = msgDB.getMessageInfos(mUserInfo.getUid(), mCpInfo.getAppKey());
        allList = orderList(transitList);
        // An empty result shows the empty page; the list still gets an adapter over the empty
        // showList.
        if (allList.size() <= 0) {
            no_message.setVisibility(View.VISIBLE);
        }
        // The first batch is moved before the adapter is created, so the new adapter starts with
        // those rows.
        loadshowlist();
        messageAdapter = new MessageAdapter();
        messagelistview.setAdapter(messageAdapter);
        // Item clicks are wired in createView; only the long-click and scroll listeners are set
        // here.
        messagelistview.setOnItemLongClickListener(this);
        messagelistview.setOnScrollListener(this);
    }

    /**
     * 对数据库中的消息进行排序,将置顶并且是未读的排在最前面
     *
     * @param transitList
     * @return
     */
    private List<MessageInfo> orderList(List<MessageInfo> transitList) {
        // Four passes build the order: unread pinned, read pinned, unread unpinned, read unpinned,
        // each keeping input order. Rows whose is_read or istop is outside 0 and 1 match no pass
        // and are left out. Example: [read normal A, unread pinned B, read pinned C] becomes [B,
        // C, A].
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        for (MessageInfo info : transitList) {
            if (info.getIs_read() == 0 && info.getIstop() == 1) {
                list.add(info);
            }
        }
        for (MessageInfo info : transitList) {
            if (info.getIs_read() == 1 && info.getIstop() == 1) {
                list.add(info);
            }
        }
        for (MessageInfo info : transitList) {
            if (info.getIs_read() == 0 && info.getIstop() == 0) {
                list.add(info);
            }
        }
        for (MessageInfo info : transitList) {
            if (info.getIs_read() == 1 && info.getIstop() == 0) {
                list.add(info);
            }
        }

        return list;
    }

    @Override
    public View createView() {
        View v = getLayoutInflater().inflate(getLayoutId("azuc_message_list"), null);
        no_message = (RelativeLayout) findViewByName(v, "message_no");
        mImgNocontent = (ImageView) findViewByName(v, "nocontent_img");
        StyleUtil.setNoDataImageStyle(mImgNocontent, this);
        messagelistview = (ListView) findViewByName(v, "message_list");
        no_textview = (TextView) findViewByName(v, "tv_no_message");
        // The toggle button is looked up in barView, the title bar, not in the inflated page v.
        bt_clear = (ImageView) findViewByName(barView, "bt_clear_msg");
        bt_clear.setOnClickListener(this);
        bt_clear.setVisibility(View.VISIBLE);
        msg_del = (Button) findViewByName(v, "msg_del_action");
        // The delete button starts unclickable; checkselall enables it once at least one row is
        // marked.
        msg_del.setClickable(false);
        msg_del_ll = (LinearLayout) findViewByName(v, "msg_del_ll");// 删除背景
        msg_sel_all = (ImageView) findViewByName(v, "msg_sel");// 全选
        msg_sel_all.setOnClickListener(this);
        messagelistview.setOnItemClickListener(this);
        msg_del.setOnClickListener(this);

        return v;
    }

    /**
     * 填入展示列表的内容
     */
    private void loadshowlist() {
        // Moves up to 20 rows from the front of allList to the end of showList. With 45 rows
        // waiting, calls move 20, 20, then 5; exactly 20 fails the size minus 20 greater than 0
        // test and takes the else branch, moving all 20 at once. Nothing happens once allList is
        // empty.
        if (allList.size() > 0) {
            // 剩余数据多于20条时，每次只取前20条显示
            if (allList.size() - 20 > 0) {
                for (int i = 0; i < 20; i++) {
                    // Always takes index 0 because each removal shifts the next row to the front.
                    showList.add(allList.get(0));
                    allList.remove(0);
                }
            } else {
                showList.addAll(allList);
                allList.clear();
            }
            updatelistView();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first so its own views keep working; the branches below only match
        // this page's buttons.
        super.onClick(v);
        // 删除操作
        if (v.getId() == msg_del.getId()) {
            createdeldialog();
        }
        // 删除按钮
        else if (v.getId() == bt_clear.getId()) {
            // Leaving delete mode restores the clear icon, hides the delete bar and clears the
            // marks in both lists; entering only shows the bar and the done icon.
            if (mMsgState) {
                mMsgState = false;
                bt_clear.setImageResource(getDrawableId("anzhi_clear_msg"));
                msg_del_ll.setVisibility(View.GONE);
                cleanMsgState();
            } else {
                mMsgState = true;
                bt_clear.setImageResource(getDrawableId("anzhi_ic_ab_finish_normal"));
                msg_del_ll.setVisibility(View.VISIBLE);
            }
            // Recounting after either switch keeps sel_num, the select-all icon and the delete
            // button aligned with the marks; after leaving, the count is 0.
            iniiselnumber();
            updatelistView();
        }
        // 全选按键
        else if (v.getId() == msg_sel_all.getId()) {
            // Toggles, then gives every unpinned row in showList, not allList, the new mark. When
            // marking, sel_num ends at the unpinned count, e.g. 3 of 5 rows with 2 pinned; when
            // unmarking it ends at 0.
            isDelAll = isDelAll ? false : true;
            sel_num = 0;
            for (MessageInfo info : showList) {
                if (info.getIstop() == 0) {
                    info.setIs_del(isDelAll);
                    if (isDelAll) {
                        sel_num++;
                    } else {
                        sel_num = 0;
                    }
                }
            }
            checkselall(sel_num);
            updatelistView();
        }

    }

    /**
     * 初始化是否删除标记
     */
    private void cleanMsgState() {
        for (MessageInfo info : allList) {
            info.setIs_del(false);
        }
        for (MessageInfo info : showList) {
            info.setIs_del(false);
        }
    }

    /**
     * 初始化删除选中条目
     */
    private void iniiselnumber() {
        // Counts marks the same way select-all does, ignoring pinned rows, then lets checkselall
        // update the select-all icon and delete button.
        sel_num = 0;
        for (int i = 0; i < showList.size(); i++) {
            if (showList.get(i).getIs_del() && showList.get(i).getIstop() == 0) {
                sel_num++;
            }
        }
        checkselall(sel_num);
    }

    /**
     * Asks to confirm a bulk delete in a non-cancelable dialog, so only its two buttons close it.
     */
    private void createdeldialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final LinearLayout layout = (LinearLayout) inflater.inflate(getLayoutId("azuc_dialog_del_message"), null);
        final Dialog dialog = new Dialog(this, getStyle("mydialog"));
        dialog.setCancelable(false);
        // 加载布局
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // 显示dialog
        dialog.show();

        /********* 设置Dialog的宽高 START *********/
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is set after show so the dialog spans the full display width.
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
        /********* 设置Dialog的宽高 END *********/

        Button bn_del = (Button) findViewByName(layout, "anzhi_del");
        Button bn_no_del = (Button) findViewByName(layout, "anzhi_no_del");

        StyleUtil.setStyle(bn_del, this);

        // 删除消息
        bn_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming leaves delete mode, splits showList into kept rows collected in
                // transitList and marked rows, deletes only the marked rows from MsgDB, then
                // rebuilds showList from the kept rows in their old order.
                mMsgState = false;
                transitList.clear();
                msg_del_ll.setVisibility(View.GONE);
                List<MessageInfo> list = new ArrayList<MessageInfo>();
                for (int i = 0; i < showList.size(); i++) {
                    if (showList.get(i).getIs_del() == false) {
                        transitList.add(showList.get(i));
                    } else {
                        list.add(showList.get(i));
                    }
                }
                msgDB.delMsg(list);
                showList.clear();
                showList.addAll(transitList);
                transitList.clear();
                // With fewer than 20 left, the next batch from allList tops the list up; e.g. 12
                // kept with 30 waiting gives 32 shown.
                if (showList.size() < 20) {
                    loadshowlist();
                }
                bt_clear.setImageResource(getDrawableId("anzhi_clear_msg"));
                // The empty page appears only when nothing is left after the top-up.
                if (showList.size() > 0) {
                    updatelistView();
                } else {
                    no_message.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });

        bn_no_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void updatelistView() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads straight from the outer showList, so each change to that list must be followed by
     * updatelistView.
     */
    public class MessageAdapter extends BaseAdapter {

        private MessageInfo info;

        @Override
        public int getCount() {
            return showList.size();
        }

        @Override
        public Object getItem(int position) {
            return showList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            MsgHolder holder;
            // info is only a temporary for this call and is cleared before returning.
            info = showList.get(position);
            // Rows are inflated once and their child views cached in a MsgHolder tag; recycled
            // rows reuse the holder, so each view state below is set on every call in both
            // branches.
            if (v == null) {
                v = View.inflate(MessageActivitty.this, getLayoutId("azuc_message_list_item"), null);
                holder = new MsgHolder();
                holder.iv_icon = (ImageView) findViewByName(v, "message_tip");// 消息是否已读提示
                holder.iv_end = (ImageView) findViewByName(v, "message_array");// 固定箭头或者删除状态下提示
                holder.tv_title = (TextView) findViewByName(v, "message_title");// 消息标题
                holder.iv_tap = (ImageView) findViewByName(v, "message_tab");// 是否为置顶消息的提示
                holder.tv_content = (WordBreakTextView) findViewByName(v, "message_content");// 消息内容
                holder.tv_time = (TextView) findViewByName(v, "message_time");// 消息发的时间
                v.setTag(holder);
            } else {
                holder = (MsgHolder) v.getTag();
            }
            if (info.getIstop() == 1) {
                holder.iv_tap.setVisibility(View.VISIBLE);
            } else {
                holder.iv_tap.setVisibility(View.GONE);
            }
            // Unread rows get a new-message tip, with a separate drawable when the game type is
            // STANDALONE_GAME; read rows get the read tip.
            if (info.getIs_read() == 0) {
                if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
                    holder.iv_icon.setImageResource(getResourceId("drawable", "anzhi_new_msg_tip_b"));
                } else {
                    holder.iv_icon.setImageResource(getResourceId("drawable", "anzhi_new_msg_tip"));
                }
            } else {
                holder.iv_icon.setImageResource(getResourceId("drawable", "anzhi_new_msg_tiped"));
            }
            holder.tv_title.setText(info.getTitle());
            // A non-empty title color must be a string Color.parseColor accepts, such as #ff0000;
            // otherwise opaque dark gray 0xff333333 is set so recycled rows do not keep an earlier
            // color.
            if (!TextUtils.isEmpty(info.getTitleColor())) {
                holder.tv_title.setTextColor(Color.parseColor(info.getTitleColor()));
            } else {
                holder.tv_title.setTextColor(0xff333333);// 设置默认颜色
            }

            holder.tv_content.setText(info.getSummary());
            holder.tv_time.setText(info.getBegin_time());
            // The checkbox icon replaces the arrow only in delete mode and only for unpinned rows;
            // pinned rows keep the arrow.
            if (mMsgState && info.getIstop() == 0) {
                if (info.getIs_del()) {
                    holder.iv_end.setImageResource(getDrawableId("anzhi_chk_unchecked_pressed"));
                } else {
                    holder.iv_end.setImageResource(getDrawableId("anzhi_chk_unchecked_normal"));
                }
            } else {
                holder.iv_end.setImageResource(getDrawableId("anzhi_arrow_right"));
            }
            info = null;
            return v;
        }

    }

    @Override
    public String getActionTitle() {
        return "我的消息";
    }

    @Override
    public void onHandlerMessage(Message msg) {

    }

    @Override
    protected String getActivityTag() {

        return null;
    }

    /**
     * 删除模式下切换非置顶消息的选中状态，否则打开消息详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In delete mode a tap on an unpinned row flips its mark and moves sel_num by one before
        // checkselall; any other tap, including a pinned row in delete mode, marks the row read in
        // memory and in MsgDB and opens its detail page.
        if (mMsgState && showList.get(position).getIstop() == 0) {
            if (showList.get(position).getIs_del()) {
                showList.get(position).setIs_del(false);
                sel_num--;
            } else {
                showList.get(position).setIs_del(true);
                sel_num++;
            }
            updatelistView();
            checkselall(sel_num);
        } else {
            showList.get(position).setIs_read(1);
            msgDB.updateMsgisRead(showList.get(position));
            opendeailpage(position);
            updatelistView();
        }

    }

    /**
     * 析构页面时，通知提示页面进行刷新
     */
    @Override
    public void onNaviBack() {
        // Notifies the registered tip callback, if any, before the normal back handling.
        if (BaseActivityControl.getInstance().getTipbroadcastInter() != null) {
            BaseActivityControl.getInstance().getTipbroadcastInter().tipRefresh(2);
        }
        super.onNaviBack();
    }

    /**
     * 检测全选按钮是否可用
     */
    private void checkselall(int select) {
        // selectall is the number of unpinned rows in showList. Example: 5 rows with 2 pinned give
        // 3, so select 3 shows the pressed icon and sets isDelAll. With no unpinned rows both are
        // 0, so the icon shows pressed while the delete button is disabled.
        int selectall = showList.size();
        for (int i = 0; i < showList.size(); i++) {
            if (showList.get(i).getIstop() == 1) {
                selectall--;
            }
        }
        if (select == selectall) {
            isDelAll = true;
            msg_sel_all.setImageResource(getDrawableId("anzhi_chk_unchecked_pressed"));
        } else {
            isDelAll = false;
            msg_sel_all.setImageResource(getDrawableId("anzhi_chk_unchecked_normal"));
        }
        // The delete button is clickable only while at least one row is marked.
        if (select == 0) {
            msg_del.setBackgroundResource(getDrawableId("anzhi_button_disable_nopad"));
            msg_del.setClickable(false);
        } else {
            msg_del.setBackgroundResource(getDrawableId("anzhi_button_bg_orange_nopading"));
            StyleUtil.setStyle(msg_del, this);
            msg_del.setClickable(true);
        }
    }

    /**
     * 打开消息详情页面
     *
     * @param i
     */
    private void opendeailpage(final int i) {
        // Without a detail URL the built-in detail page gets the title, the time and the full
        // detail text, falling back to the summary when the detail is empty.
        if (TextUtils.isEmpty(showList.get(i).getDetail_url())) {
            Intent intent = new Intent(MessageActivitty.this, MessageDetailsActivity.class);
            intent.putExtra(MessageDetailsActivity.MSG_TITLE, showList.get(i).getTitle());
            intent.putExtra(MessageDetailsActivity.MSG_TIME, showList.get(i).getBegin_time());
            if (!TextUtils.isEmpty(showList.get(i).getDetail())) {
                intent.putExtra(MessageDetailsActivity.MSG_CONTENT, showList.get(i).getDetail());
            } else {
                intent.putExtra(MessageDetailsActivity.MSG_CONTENT, showList.get(i).getSummary());
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(MessageActivitty.this, NoticeDetailActivity.class);
            // A detail URL opens in NoticeDetailActivity with appkey, sid and account appended
            // using & and no ?, which assumes the URL already has a query string. The session
            // token is URI-encoded twice; the login name is appended as is.
            intent.putExtra("content_url", showList.get(i).getDetail_url() + "&appkey=" + mCpInfo.getAppKey() + "&sid="
                    + Uri.encode(Uri.encode(AnzhiUserCenter.getInstance().getSessionToken())) + "&account="
                    + mUserInfo.getLoginName());
            intent.putExtra("anzhi_title", "消息详情");
            startActivity(intent);
        }
        // The statistics id is the release id after its first underscore, e.g. 12_345 becomes 345;
        // an id without an underscore is sent whole, and null is passed on.
        String msgId = showList.get(i).getReleaseId();
        if (null != msgId && msgId.indexOf("_") != -1) {
            msgId = msgId.substring(msgId.indexOf("_") + 1);
        }
        StatisticsAdManager.getInstance().uploading(this, msgId, StatisticsAdManager.MESSAGE_READ);
    }

    /**
     * 长按删除非置顶消息
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only unpinned rows get the single-delete dialog and true consumes the long press; pinned
        // rows return false and get no dialog.
        if (showList.get(position).getIstop() == 0) {
            final int i = position;
            LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(getLayoutId("azuc_del_message_one"), null);
            final Dialog dialog = new Dialog(this, getResourceId("style", "CustomDialog"));
            dialog.setCancelable(true);
            // The content view is set after show; tapping outside the dialog cancels without
            // deleting.
            dialog.show();
            dialog.setContentView(layout);
            TextView del = (TextView) findViewByName(layout, "anzhi_del_zer");
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The database row is deleted before the list removal, while index i still
                    // points at this row.
                    MsgDB.getInstance(MessageActivitty.this).delMsgbyID(showList.get(i));
                    // A marked row leaves the count with it, so select-all and the delete button
                    // still match the marks.
                    if (showList.get(i).getIs_del()) {
                        sel_num--;
                    }
                    showList.remove(i);
                    updatelistView();
                    checkselall(sel_num);
                    dialog.dismiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 设置最后条目，用于下拉载入数据
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While allList has rows, each scroll callback moves another batch, so continued scrolling
        // drains allList into showList regardless of position.
        lastVisibileItem = firstVisibleItem + visibleItemCount;
        if (allList.size() > 0) {
            loadshowlist();
        }
    }

    /**
     * 下拉显示剩余消息列表，滚动到数据状态变化
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A batch is also moved when scrolling stops with the last row in view; loadshowlist does
        // nothing once allList is empty.
        if (lastVisibileItem == messagelistview.getCount() && scrollState == SCROLL_STATE_IDLE) {
            loadshowlist();
        }

    }

}
