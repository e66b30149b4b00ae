/*
 * Edit screen for the nickname. It pre-fills the field from the "nick" extra; on OK it returns the
 * typed text under EXTRA_NICK with result code 100 and finishes. It handles no handler messages.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priravan.usercenter.sdk.util.StyleUtil;

public class UpdateNickActivity extends BaseActivity
{
	public static final String EXTRA_NICK="EXTRA_NICK";
	private EditText mEditNick;
	private Button mBtnOk;

	@Override
	public String getActionTitle()
	{
		return getString("anzhi_title_nick");
	}

	@Override
	public View createView()
	{
		View v=View.inflate(this, getLayoutId("azuc_update_nick"), null);
		mEditNick=(EditText) findViewByName(v, "edit_nick");
		mEditNick.setCursorVisible(true); 
		mBtnOk=(Button) findViewByName(v, "btn_ok");
		StyleUtil.setStyle(mBtnOk,this);
		mBtnOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent(UpdateNickActivity.this,UserDetailActivity.class);
				data.putExtra(EXTRA_NICK, mEditNick.getText().toString());  
				// Result code 100 is what marks a saved nickname; leaving with back gives the
				// default canceled result and no EXTRA_NICK.
				setResult(100,data);  
				finish();
				
			}
		});
		String nick= getIntent().getStringExtra("nick");
		if(nick!=null){
			mEditNick.setText(nick);
		}
		return v;
	}

	@Override
	public void onHandlerMessage(Message msg)
	{
		
	}

}
