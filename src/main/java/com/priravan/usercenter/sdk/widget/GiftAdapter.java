/*
 * Shows a list of gift bags, one row each, with an icon, name, expiry, remaining count and a
 * progress bar. The row's button either claims the gift or copies its activation key. A claim runs
 * GetGiftBagTask off the UI thread. Its result is written back into the shared list entry, and
 * notifyDataSetChanged then makes getView redraw the state text from that entry. When the gift's
 * app is missing, showDownloadDialog stores the gift in the info field; the dialog buttons read
 * it, and obtainGift later uses it with giftId to start a claim that nobody clicked.
 */
package com.priravan.usercenter.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.market.protocol.GetGiftBagProtocol;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.GiftDetailsActivity;
import com.priravan.usercenter.sdk.control.UcdownloadMessage;
import com.priravan.usercenter.sdk.item.GiftHolder;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.util.AsyncImageLoader;
import com.priravan.usercenter.sdk.util.DrawableUtil;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Serves as both the list adapter and the item-click listener, so the same list backs the rows and
 * the detail screen opened by onItemClick.
 */
public class GiftAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private static final String TAG = "GiftAdapter";

    /**
     * Shared by getView, the click handlers and every running task; tasks write back by index into
     * whatever list is set when they finish.
     */
    private List<GiftbagInfo> list;

    private BaseActivity mContext;

    /**
     * When false, getCount caps the rows at five; when true, every entry is shown.
     */
    private boolean isMore;
    
    /**
     * One loader per adapter; clearImageCache empties whatever it holds.
     */
    private AsyncImageLoader mImageLoader = new AsyncImageLoader();

    public void setList(List<GiftbagInfo> list)
    {
        this.list = list;
    }

    public List<GiftbagInfo> getList()
    {
        return list;
    }

    public GiftAdapter(List<GiftbagInfo> list, BaseActivity context, boolean isMore)
    {
        super();
        this.list = list;
        this.mContext = context;
        this.isMore = isMore;
    }

    @Override
    public int getCount()
    {
        // 返回本地礼包的数据，只显示前5个，但去更多时，返回所有
        int count = list.size();
        // Example: with 8 gifts and isMore false this returns 5, with isMore true 8, and with 3
        // gifts 3 either way.
        if (!isMore && count > 5)
        {
            count = 5;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        GiftHolder hold = null;
        // A holder is built only when a row is first inflated and is kept as the view's tag, so
        // recycled rows skip the view lookups.
        if (convertView == null)
        {
            convertView = View.inflate(mContext, DrawableUtil.getLayoutId("azuc_gift_item", mContext), null);

            hold = new GiftHolder(mContext);

            hold.setIv_icon((ImageView)DrawableUtil.findViewByName(convertView, "gift_icon", mContext));
            hold.setTv_name((TextView)DrawableUtil.findViewByName(convertView, "gift_title", mContext));
            hold.setTv_validity((TextView)DrawableUtil.findViewByName(convertView, "gift_num", mContext));
            hold.setTv_num((TextView)DrawableUtil.findViewByName(convertView, "gift_num", mContext));
            hold.setTv_state((TextView)DrawableUtil.findViewByName(convertView, "tv_get_gift", mContext));
            hold.setTv_validity((TextView)DrawableUtil.findViewByName(convertView, "gift_validity", mContext));
            hold.setProgressBar((ProgressBar)DrawableUtil.findViewByName(convertView, "gift_bar", mContext));
            StyleUtil.setStyleProgressBarHorizen(hold.getProgressBar(), mContext);
            hold.setLay_getgift((LinearLayout)DrawableUtil.findViewByName(convertView, "get_gift_ly", mContext));
            hold.setIv_use((ImageView)DrawableUtil.findViewByName(convertView, "iv_get_gift", mContext));
            StyleUtil.setUseImageStyle(hold.getIv_use(), mContext);

            // A maximum of 100 lets the whole-number percentage computed below go straight into
            // setProgress.
            hold.getProgressBar().setMax(100);

            convertView.setTag(hold);
        }
        else
        {
            hold = (GiftHolder)convertView.getTag();
        }
        GiftbagInfo bag = list.get(position);
        final GiftHolder holder = hold;

        // The URL tag lets the callback check that a recycled row still shows this gift; otherwise
        // a late load could paint another row's icon.
        holder.getIv_icon().setTag(bag.getGiftIcon());
        // A non-null return is applied at once below; on null the callback sets the icon later,
        // and a recycled row keeps its old image until then.
        Drawable drawable = mImageLoader.loadDrawable(list.get(position).getGiftIcon(),
                new AsyncImageLoader.ImageCallback()
                {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl)
                    {
                        if (holder.getIv_icon().getTag() != null
                                && holder.getIv_icon().getTag().equals(imageUrl))
                        {
                            if (imageDrawable != null)
                            {
                                holder.getIv_icon().setImageDrawable(imageDrawable);
                            }
                            else
                            {
                                // A finished load that produced no drawable falls back to the
                                // packaged default icon.
                                holder.getIv_icon().setImageResource(mContext.getDrawableId("azuc_rec"));
                            }
                        }
                    }
                });
        
        if (drawable != null)
        {
            holder.getIv_icon().setImageDrawable(drawable);
        }

        holder.getTv_name().setText(list.get(position).getGiftName());
        holder.getTv_validity().setText("截止时间："+list.get(position).getEndtime_st());
        holder.getTv_num().setText(Html.fromHtml(String.format("剩余：<font color=\"#00c0a8\">%s</font>/<font color=\"#a6a6a6\">%s</font>",
                                   list.get(position).getRemainNumber(),list.get(position).getAllNumber())));
        //设置礼包状态
        holder.getTv_state().setText(list.get(position).getGift_txt());
        // A gift the user already holds shows the use label instead of the server's text, so the
        // button reads as copying the key.
        if (list.get(position).getGift_txt().equals(mContext.getString("azuc_gift_obtained")))
        {
            holder.getTv_state().setText(mContext.getString("azuc_gift_use"));
        }
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(0);

        //设置剩余进度
        String percentText = formatter.format(((float)list.get(position).getRemainNumber() / (float)list.get(position).getAllNumber()) * 100);
        holder.getProgressBar().setProgress(Integer.parseInt(percentText));
        final TextView tv = holder.getTv_state();

        // The listener is set again on every bind so it captures this row's position, and it reads
        // the list at click time so it sees a finished task's changes.
        holder.getLay_getgift().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Without a network the click only shows a toast and neither claims nor copies.
                if (SysUtils.isNetworkDisabled(mContext))
                {
                    mContext.showToast(mContext.getString("azuc_network_error"), Toast.LENGTH_SHORT);
                    return;
                }

                final GiftbagInfo info = list.get(position);

                //领取
                if (info.getGift_txt().equals(mContext.getString("azuc_gift_obtain")))
                {
                    // A claim needs the gift's app installed; otherwise the download dialog is
                    // offered and the claim happens later through obtainGift.
                    if (AppManager.getInstance(mContext).isInstalled(info.getPackagename()))
                    {
                        // This label is only temporary: the task's notifyDataSetChanged rebinds
                        // the row from the list entry.
                        tv.setText(mContext.getString("azuc_gift_obtaining"));
                        GetGiftBagTask task = new GetGiftBagTask(info, position,true);
                        // The first argument "1" marks a first request; scheduled retries pass
                        // "0". The second is the gift id as text.
                        task.execute(String.valueOf(1), info.getGiftId() + "");// 获取礼包AsyncTask进行获取礼包
                    }
                    else
                    {
                        showDownloadDialog(info);
                    }
                }

                //使用 复制激活码
                if (info.getGift_txt().equals(mContext.getString("azuc_gift_obtained"))
                        || info.getGift_txt().equals(mContext.getString("azuc_gift_use")))
                {
                    mContext.showToast(mContext.getString("azuc_activation_copy"), Toast.LENGTH_SHORT);
                    ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里
                    cm.setText(info.getActivationKey());
                }
            }
        });

        return convertView;
    }

    /**
     * Opens the detail screen with the tapped entry as an extra; this putExtra overload requires
     * GiftbagInfo to be Serializable or Parcelable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(mContext, GiftDetailsActivity.class);
        intent.putExtra(GiftDetailsActivity.FROM_TAG, GiftDetailsActivity.FROM_ALLBAG_TAG);
        intent.putExtra(GiftDetailsActivity.GIFT_INFO, list.get(position));
        mContext.startActivity(intent);
    }

    /**
     * Redraws the rows to drop the temporary claiming label, then shows msg as a short toast; name
     * is not read.
     */
    public void showObtainFailDialog(String name, String msg)
    {
        //更新返回信息
        notifyDataSetChanged();

        mContext.showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Runs one claim request. flag is true when a click started it and false when obtainGift did;
     * a retry copies flag, bag, position and requestCount.
     */
    private class GetGiftBagTask extends AsyncTask<String, Void, String[]>
    {
        private GiftbagInfo bag;

        private int position;

        /**
         * Set only when the login check in doInBackground matches; onPostExecute uses it for the
         * login prompt or the toast.
         */
        private String codeDesc;
        
        private boolean flag;//是否由点击“领取”发起

        private int requestCount;

        public GetGiftBagTask(GiftbagInfo bag, int position,boolean flag)
        {
            super();
            this.position = position;
            this.bag = bag;
            this.flag = flag;
        }

        @Override
        protected String[] doInBackground(String... params)
        {
            String[] response = null;
            // "1" for a first request and "0" for a retry; the protocol object receives it as an
            // int.
            int isFirstRequest = Integer.valueOf(params[0]);
            String giftId = params[1];
            //调用协议类接口，获取礼包
            GetGiftBagProtocol getGiftBag = new GetGiftBagProtocol(mContext, giftId, isFirstRequest);
            int result = getGiftBag.request();
            // When this check returns true the response stays null, and onPostExecute treats null
            // as a login problem.
            if (mContext.getresMarketLogin(result))
            {
                codeDesc = getGiftBag.getCodeDesc();
            }
            else
            {
                response = getGiftBag.getData();
            }

            return response;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                //该判断，用于判断该次请求是否通过“领取”点击发起
                if(!flag)
                {
                    String tip="";
                    if(TextUtils.isEmpty(codeDesc)){
                        tip = "登录信息已失效，请重新登录";
                    }else{
                        tip = codeDesc;
                    }
                    mContext.showToast(tip,Toast.LENGTH_SHORT);
                }else{
                    //回调用户登陆
                    mContext.login(codeDesc);
                    notifyDataSetChanged();
                }
                
            }
            else
            {

                if (result != null && result.length > 0)
                {
                    //服务端返回的状态标识：0为失败，1为成功，2为再次请求
                    int status = Integer.valueOf(result[0]);

                    switch (status)
                    {
                    case GetGiftBagProtocol.OBTIAN_FAIL:
                        // 领取失败
                        LogUtils.e(TAG, "获取礼包失败----");
                        String msg = result[2];
                        showObtainFailDialog(bag.getGiftName(), msg);
                        break;

                    case GetGiftBagProtocol.OBTIAN_SC:
                        // 领取成功
                        list.get(position).setGift_txt("使用");
                        list.get(position).setActivationKey(result[2]);
                        notifyDataSetChanged();
                        mContext.showToast(mContext.getString("azuc_gift_obtained_toast"), Toast.LENGTH_SHORT);
                        LogUtils.e(TAG, "获取礼包成功----");
                        break;

                    case GetGiftBagProtocol.OBTIAN_ING:
                        // 再次请求
                        LogUtils.e(TAG, "再次请求获取礼包----");
                        // result[4] equal to 1 loads the retry budget from result[3]; any other
                        // value spends one. With result[3] = "3" the count goes 3, 2, 1, 0, so
                        // there are three delayed retries before giving up. requestCount belongs
                        // to this claim and is handed on to its retry.
                        int isFirstRequest = Integer.valueOf(result[4]);
                        if (isFirstRequest == 1)
                        {
                            requestCount = Integer.valueOf(result[3]);
                        }
                        else
                        {
                            requestCount--;
                        }
                        if (requestCount == 0)
                        {
                            mContext.showToast("礼包领取失败，请稍后重试", Toast.LENGTH_SHORT);
                            notifyDataSetChanged();
                            return;
                        }
                        // The retry waits 500 ms when index 2 cannot be parsed as a number.
                        long time = 500;
                        try
                        {
                            time = Long.valueOf(result[2]);
                        }
                        catch (Exception e)
                        {
                            LogUtils.e(TAG, e);
                        }
                        // Each retry needs a new task object because an AsyncTask instance can be
                        // executed only once.
                        mContext.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                GetGiftBagTask task = new GetGiftBagTask(bag, position,flag);
                                task.requestCount = requestCount;
                                task.execute(String.valueOf(0), bag.getGiftId() + "");

                            }
                        }, time);
                        break;
                    default:
                        break;
                    }
                }
                else
                {
                    LogUtils.e(TAG, "获取礼包失败----");
                    showObtainFailDialog(bag.getGiftName(), "领取失败");
                }
                // An install-triggered claim clears the pending gift, so obtainGift does nothing
                // until the download dialog is shown again.
                if (!flag)
                    info=null;
            }
        }
    }

    /**
     * The dialog and its view are created the first time they are needed and then reused for every
     * gift.
     */
    private Dialog downDialog;

    private View downDialogView;
    /**
     * Recorded when a download starts; obtainGift claims only the gift with this id.
     */
    private Long giftId;
    /**
     * The gift the download dialog is currently for; the cancel button and an install-triggered
     * claim set it back to null.
     */
    private GiftbagInfo info;

    public void showDownloadDialog(GiftbagInfo info)
    {
        this.info = info;

            // The view is inflated only once, so its button listeners are set only once and always
            // act on the current info.
            if (downDialogView == null)
            {
                initDownDialogView();
            }


        if (downDialog == null)
        {
            downDialog = new Dialog(mContext, mContext.getStyle("Theme_dialog"));
        }
        downDialog.setCanceledOnTouchOutside(false);
        downDialog.getWindow().setBackgroundDrawableResource(mContext.getDrawableId("nothing"));
        
            // Example: on a 1080×1920 screen the dialog is 972 pixels wide in either orientation.
            int width = (int)(getPortScreenWidth() * 0.9);
            downDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The reused view keeps its parent after the first show, and setContentView with a view
        // that already has a parent throws IllegalStateException.
        if (downDialogView.getParent() == null)
        {
            downDialog.setContentView(downDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }



        downDialog.show();
    }


    /**
     * Taking the smaller of width and height gives the portrait width whatever the current
     * orientation is.
     */
    public int getPortScreenWidth()
    {
        WindowManager wm = mContext.getWindowManager();
        Display d = wm.getDefaultDisplay();
        int widthPixels = d.getWidth();
        int heightPixels =  d.getHeight();
        
        return Math.min(widthPixels, heightPixels);
    }
    
    private void initDownDialogView()
    {
        downDialogView = View.inflate(mContext, mContext.getLayoutId("azuc_download_dialog"), null);

        View btCancelView = mContext.findViewByName(downDialogView, "btn_cancel");

        btCancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the pending gift on cancel stops a later obtainGift from claiming it.
                info= null;
                downDialog.dismiss();
            }
        });

        Button btConfirmView = (Button)mContext.findViewByName(downDialogView, "btn_confirm");

        StyleUtil.setStyle(btConfirmView, mContext);
        
        btConfirmView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                downloadapp();
                downDialog.dismiss();
            }
        });
    }

    /**
     * Saving the id here lets obtainGift pick this gift out once the install is reported.
     */
    private void downloadapp()
    {
        if (info != null)
        {
            giftId = info.getGiftId();
            downApp(info);
        }
    }

    /**
     * If the named market package is installed, the app's page is opened through its URI scheme
     * with the app id; otherwise a toast is shown and the in-SDK downloader fetches the app.
     */
    protected void downApp(GiftbagInfo info)
    {
        if (AppManager.getInstance(mContext).isInstalled("cn.goapk.market"))
        {
            Intent intent = new Intent();
            intent.setData(Uri.parse("anzhimarket://details?id=" + info.getAppId() + "&flag=1"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        else
        {
            mContext.showToast("开始下载:" + info.getAppName(), Toast.LENGTH_SHORT);
            UcdownloadMessage.getInstance(mContext).downloadAppByIE(info);
        }
    }

    public void obtainGift(String packageName)
    {
        // Removes the first eight characters before matching, so the argument must be at least
        // eight characters long.
        packageName = packageName.substring(8);
        if (info != null)
        {
            for (GiftbagInfo bag : list)
            {
                //用返回的包名在本地匹配,并获取到相应的gift_id
                if (bag.getPackagename().equals(packageName) && giftId != null && bag.getGiftId() == giftId)
                {
                    // flag false makes any login failure show a toast instead of a login prompt,
                    // and clears info once a result arrives.
                    GetGiftBagTask task = new GetGiftBagTask(bag, list.indexOf(bag),false);
                    task.execute("1", giftId + "");
                    break;
                }
            }
        }
    }

    /**
     * 激活礼包后刷新状态。
     * 
     * @param giftid
     *            礼包id
     * @param activationKey
     *            用户的激活码
     */
    public void refreshStatus(long giftid, String activationKey)
    {
        // Only the first entry with this id is updated before the loop stops, and the redraw then
        // shows the use label.
        for (GiftbagInfo bag : list)
        {
            //匹配包内相应的giftid后，客户端修改状态
            if (bag.getGiftId() == giftid)
            {
                list.get(list.indexOf(bag)).setGift_txt("使用");
                list.get(list.indexOf(bag)).setActivationKey(activationKey);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 清空imageloader缓存
     */
    public void clearImageCache()
    {
        mImageLoader.clearCache();
    }
}
