/*
 * Builds the main screen's left menu: the stored user name, a push switch whose state persists
 * under "push" in the "login" preferences, and rows that open the category, topic, push time and
 * alert settings screens or log out. The switch and the logout row both go through setTag: turning
 * push off or logging out sends the fixed TAG_OFF tag, and turning it on sends the stored user id.
 */
package com.cyvalix.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.LoginActivity;
import com.cyvalix.activity.R;
import com.cyvalix.activity.setting.AddPushTimeActivity;
import com.cyvalix.activity.setting.SubjectListActivity;
import com.cyvalix.activity.setting.YujingListActivity;
import com.cyvalix.view.SwitchView;
import com.cyvalix.view.SwitchView.OnStateChangedListener;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 主界面的左侧菜单
 */
public class MenuLeftFragment extends Fragment {

	/**
	 * Tag sent in place of the user's own tag whenever push is off or the user logs out.
	 */
	private static final String TAG_OFF = "402881e451e2145b0151e225f18e8564";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_menu, container, false);
		//用户名
		SharedPreferences share = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		((TextView) view.findViewById(R.id.tv_name)).setText(share.getString("name", "用户"));
		final SwitchView viewSwitch = (SwitchView) view.findViewById(R.id.view_switch);
		//推送开关：登录时已设用户 tag，关闭过则恢复关闭
		viewSwitch.setOpened(share.getBoolean("push", true));
		// With no saved "push" key the switch starts on; only a saved off state re-sends TAG_OFF,
		// and it does so on every creation of this view.
		if (!viewSwitch.isOpened()) {
			setTag(TAG_OFF);
		}
		viewSwitch.setOnStateChangedListener(new OnStateChangedListener() {

			@Override
			public void toggleToOff(View view) {
				// The switch is flipped here in the callback, and the new state is saved with it
				// so the next onCreateView restores it.
				viewSwitch.toggleSwitch(false);
				Toast.makeText(getActivity(), "关闭推送", Toast.LENGTH_SHORT).show();
				setTag(TAG_OFF);
				// commit writes synchronously, so the state is stored before any later read of
				// "push".
				share.edit().putBoolean("push", false).commit();
			}

			@Override
			public void toggleToOn(View view) {
				viewSwitch.toggleSwitch(true);
				Toast.makeText(getActivity(), "开启推送", Toast.LENGTH_SHORT).show();
				// With no stored id the tag is an empty string, which split turns into a
				// one-element set holding that empty string.
				setTag(share.getString("id", ""));
				share.edit().putBoolean("push", true).commit();
			}
		});
		//专题词设置
		view.findViewById(R.id.rl_ztcset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SubjectListActivity.class);
				// Type "1" makes SubjectListActivity show topic words; the next row passes "0" for
				// category words.
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		//分类词设置
		view.findViewById(R.id.rl_flcset).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SubjectListActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		view.findViewById(R.id.rl_mytime).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), AddPushTimeActivity.class));
			}
		});
		//预警设置
		view.findViewById(R.id.rl_yjsz).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), YujingListActivity.class));
			}
		});
		//注销登录
		view.findViewById(R.id.tv_zhuxiao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing "login" also drops the saved push state and user id, so after the next
				// login the switch starts on.
				share.edit().clear().commit();
				// Runs after the clear, replacing the user's tag before the login screen opens.
				setTag(TAG_OFF);
				startActivity(new Intent(getActivity(), LoginActivity.class));
				// Finishing the host activity keeps back navigation from returning to the menu
				// after logout.
				getActivity().finish();
			}
		});
		return view;
	}

	/**
	 * Splits a comma-separated string into an ordered, de-duplicated set and hands it to JPush
	 * with a null alias; "a,b,a" gives {a, b}. The callback does nothing with the result code.
	 */
	private void setTag(String tag) {
		Set<String> tagSet = new LinkedHashSet<String>(Arrays.asList(tag.split(",")));
		JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, tagSet, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
	}
}
