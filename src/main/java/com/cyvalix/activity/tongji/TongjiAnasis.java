/*
 * Activity that sets the home2 layout in initLayout and, in initView, creates its loading dialog
 * only once, reusing it on later calls through the null check.
 */
package com.cyvalix.activity.tongji;

import android.app.Dialog;

import com.cyvalix.BaseActivity;
import com.cyvalix.activity.R;
import com.cyvalix.utils.Utils;

public class TongjiAnasis extends BaseActivity {
	Dialog progressDialog;

	@Override
	public void initView() {
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(TongjiAnasis.this);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initLayout() {
		setContentView(R.layout.home2);
	}

	public void getNewsList() {

	}

}
