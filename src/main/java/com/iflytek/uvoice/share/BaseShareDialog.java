/*
 * Shows a grid of share targets and sends a tapped target to one of five abstract share methods,
 * which subclasses implement. onCreate builds the target list and the adapter. The tapped position
 * is looked up in that list, not in the adapter. A ShareHelper is created in the constructor and
 * shared with subclasses. It is released on dismiss, after which it is null.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.iflytek.commonbizhelper.share.ShareHelper;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShareDialog extends BaseDialog implements DialogInterface.OnDismissListener,
	View.OnClickListener,AdapterView.OnItemClickListener,ShareHelper.ShareListener{
	private GridView gridView;
	private View cancelButton;
	
	protected ShareHelper shareHelper;
	protected String shareSource;
	
	private List<ShareItem> shareItems;
	protected ShareItem selectedItem;
	
	public BaseShareDialog(Context context, String shareSource) {
		super(context);
		
		// The helper exists before onCreate runs, so subclass constructors can already use it.
		shareHelper = new ShareHelper(context,shareSource);
		this.shareSource = shareSource;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_share_dialog);

		gridView = (GridView) findViewById(R.id.gridview);
		cancelButton = findViewById(R.id.cancel);
		
		
        cancelButton.setOnClickListener(this);

        shareItems = new ArrayList<ShareItem>();
		
		// The Sina target is added only when this string resource is exactly "1". Without it every
		// later target moves up one position.
		if("1".equals(getContext().getString(R.string.support_sinashare))){
			shareItems.add(new ShareItem(1,R.drawable.selector_sina,"新浪微博"));
		}
		
		shareItems.add(new ShareItem(2, R.drawable.selector_wx,"微信好友"));
		shareItems.add(new ShareItem(3, R.drawable.selector_wxcicle,"朋友圈"));
		shareItems.add(new ShareItem(4, R.drawable.selector_qq,"QQ好友"));
		shareItems.add(new ShareItem(5, R.drawable.selector_qqzone,"QQ空间"));
	
		ShareItemAdapter adapter = new ShareItemAdapter(shareItems);		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		setOnDismissListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions index shareItems directly. With Sina absent, position 0 holds type 2 and leads
		// to shareWeixin. A type outside 1 to 5 does nothing.
		if(pos >= 0 && pos < shareItems.size()){
			selectedItem = shareItems.get(pos);
			switch(selectedItem.type){
			case 1:
					shareSina();
					break;
			case 2:
					shareWeixin();
					break;
			case 3:
					shareWeixinCircle();
					break;
			case 4:
					shareQq();
					break;
			case 5:
					shareQzone();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == cancelButton){
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Nulling the helper makes the subclasses' share methods return early if they are called
		// after dismissal.
		if(shareHelper != null){
			shareHelper.release();
			shareHelper = null;
		}
	}

	public void showToast(int resId){
		Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();
	}
	
	public abstract void shareSina();
	public abstract void shareWeixin();
	public abstract void shareWeixinCircle();
	public abstract void shareQq();
	public abstract void shareQzone();

}
