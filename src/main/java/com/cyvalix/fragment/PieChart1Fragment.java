package com.cyvalix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvalix.activity.R;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.piechart1.SpinnerPieChart01View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second page of TabAdapter: the share of each channel (新闻, 论坛, 微博 ...) over the last seven
 * days, as a pie.
 */
public class PieChart1Fragment extends Fragment {

	LinearLayout lay_chart;

	Dialog progressDialog;

	List<Map<String, Object>> listmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(getActivity());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_piechart1, container, false);

		lay_chart = (LinearLayout) layout.findViewById(R.id.lay_chart);

		getChannelRequest();

		return layout;
	}

	public void getChannelRequest() {
		progressDialog.show();
		String url = UrlConstants.getAnalysisChannel();

		Map<String, String> params = new HashMap<String, String>();
		// This endpoint takes "7" for dur, while the trend endpoint takes "7d".
		params.put("dur", "7");

		new HttpRequest(getActivity()) {
			@Override
			public void onResponse(String result) {
				progressDialog.dismiss();

				Map<String, Object> mapdata = Utils.parseJsonMap(result);
				if (mapdata.get("code").toString().equals("0")) {
					listmap = (List<Map<String, Object>>) mapdata.get("data");
					showPie();
				}
			}

			@Override
			public void onErrorResponse() {
				progressDialog.dismiss();
				Utils.showToast(getActivity(), "服务器异常");
			}
		}.post(url, params);
	}

	private void showPie() {
		// The pie is a square as wide as the screen; a reload replaces it.
		int side = getResources().getDisplayMetrics().widthPixels;
		lay_chart.removeAllViews();
		SpinnerPieChart01View pieChart01 = new SpinnerPieChart01View(getActivity(), 0, listmap);
		lay_chart.addView(pieChart01, new LinearLayout.LayoutParams(side, side));
	}

}
