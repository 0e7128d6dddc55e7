/*
 * Shows a pull-to-refresh list of items from the list endpoint, filling it first from a cached
 * response and then from the network. onCreateView builds the list and an adapter, replays the
 * response cached under "YjFragment", then calls getNewsList. Pulling down resets page to 1 and
 * reloads; reaching the end increments page and appends rows through getLoadMoreNewsList. A
 * response code of "-100" makes LoginRequest re-post the stored credentials, and on success it
 * sends the original flag to mHandler, which repeats the request. A successful login also
 * registers the returned id as a push tag through mHandler and mTagsCallback.
 */
package com.cyvalix.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyvalix.activity.NewsContentActivity;
import com.cyvalix.activity.R;
import com.cyvalix.adapter.HomeAdapter;
import com.cyvalix.http.HttpRequest;
import com.cyvalix.utils.ExampleUtil;
import com.cyvalix.utils.UrlConstants;
import com.cyvalix.utils.Utils;
import com.cyvalix.view.pulltoRefresh.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves as its own XListView listener, so pull gestures arrive at onRefresh and onLoadMore.
 */
public class YjFragment extends Fragment implements XListView.IXListViewListener {
    View layout;
    HomeAdapter adapter;
    ImageButton leftButton;
    TextView tv_title;
    RelativeLayout rel_title;
    XListView listview;
    /**
     * Rows shown by the list: replaced by a new list on a full reload, appended to on load-more;
     * click handlers read it at click time, so they index whatever list is current.
     */
    List<Map<String, Object>> listmap_item;
    List<Map<String, Object>> leftlistdatas;
    // 设置页数
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.searchlist, container, false);

        // Must run after the inflate, because it looks up homelistview in layout, and before the
        // adapter is set.
        initListView();

        rel_title = (RelativeLayout) layout.findViewById(R.id.rel_title);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        leftButton = (ImageButton) layout.findViewById(R.id.leftButton);

        rel_title.setVisibility(View.GONE);

        // 加载列表数据
        listmap_item = new ArrayList<Map<String, Object>>();

        // Starts with an empty list so the view has an adapter before cached or network data
        // arrives.
        adapter = new HomeAdapter(getActivity(), "", listmap_item);
        listview.setAdapter(adapter);

        // Shows the last saved response right away; the network reply then replaces it.
        setCacheData(0);
        //请求网络加载数据
        getNewsList(0);

        return layout;
    }

    /**
     * Flag 0 means a call from code, so the refresh header is started here; flag 1 means a pull
     * gesture, whose header is already showing, and onLoad then resets header, footer and time. No
     * page parameter is sent, so the first page is returned.
     */
    public void getNewsList(final int flag) {
        if (flag != 1) {
            listview.autoRefresh2();
        }

        String url = UrlConstants.getHomeYujingList();

        Map<String, String> params = new HashMap<String, String>();

        new HttpRequest(getActivity().getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                if (getActivity() == null) {
                    return;
                }
                // The raw response is cached before its code is checked, so setCacheData later
                // replays whatever code it held.
                Utils.setCacheData(getActivity(), result, "YjFragment");
                if (flag == 1) {
                    onLoad();
                }
                listview.stopRefresh2();
                Map<String, Object> mapdata = Utils.parseJsonMap(result);
                String code = mapdata.get("code").toString();
                if ("-100".equals(code)) {
                    // Flag 0 makes mHandler call getNewsList(0) again once the login succeeds.
                    LoginRequest(0, mHandler);
                } else if (code.equals("0")) {
                    // 请求成功
                    listmap_item = (List<Map<String, Object>>) mapdata
                            .get("data");

                    // A new adapter is built because listmap_item now refers to a different list
                    // than the old adapter was given.
                    adapter = new HomeAdapter(getActivity(), "", listmap_item);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            try {
                                Intent intent = new Intent(getActivity(), NewsContentActivity.class);
                                // The click position is shifted down by one before indexing, so
                                // position 1 opens row 0; a position with no row throws and the
                                // empty catch ignores it.
                                intent.putExtra("id", listmap_item.get(arg2 - 1).get("id").toString());
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse() {
                // The reply can arrive after the fragment has left its activity, and getActivity
                // is then null.
                if (getActivity() == null) {
                    return;
                }
                if (flag == 1) {
                    onLoad();
                }
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                listview.stopRefresh2();
            }
        }.post(url, params);
    }

    /**
     * Sends the current page, which onLoadMore has already incremented, and appends the returned
     * rows to listmap_item.
     */
    public void getLoadMoreNewsList(final int flag) {

        if (flag != 1) {
            listview.autoRefresh2();
        }

        String url = UrlConstants.getHomeYujingList();

        Map<String, String> params = new HashMap<String, String>();
        // For example, after one load-more page is 2 and the request carries "page" = "2".
        params.put("page", page + "");

        new HttpRequest(getActivity().getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                if (getActivity() == null) {
                    return;
                }
                if (flag == 1) {
                    Utils.showToast(getActivity(), "加载成功");
                }
                listview.stopRefresh2();
                Map<String, Object> mapdata = Utils.parseJsonMap(result);
                String code = mapdata.get("code").toString();
                if ("-100".equals(code)) {
                    // Flag 1 makes mHandler call getLoadMoreNewsList(1) after login, with page
                    // unchanged, so the same page is asked for again.
                    LoginRequest(1, mHandler);
                } else if (code.equals("0")) {
                    // 请求成功
                    List<Map<String, Object>> mapdatas = (List<Map<String, Object>>) mapdata
                            .get("data");
                    // Rows go into the same list the current adapter was built on, so
                    // notifyDataSetChanged shows them in server order.
                    for (int i = 0; i < mapdatas.size(); i++) {
                        listmap_item.add(mapdatas.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    onLoad();
                    // An empty page only shows a toast; page keeps its increment.
                    if (mapdatas.size() == 0) {
                        Utils.showToast(getActivity(), "暂无数据");
                    }
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            try {
                                Intent intent = new Intent(getActivity(), NewsContentActivity.class);
                                intent.putExtra("id", listmap_item.get(arg2 - 1).get("id").toString());
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    // Any other code just stops the indicators.
                    onLoad();
                }
            }

            @Override
            public void onErrorResponse() {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "服务器异常", Toast.LENGTH_SHORT).show();
                onLoad();
                // Undoes onLoadMore's increment so the next scroll asks for the same page: a
                // failure at page 3 sets it back to 2, and the retry asks for 3 again.
                page--;
            }
        }.post(url, params);
    }

    /**
     * Turns on pull-down refresh, pull-up load-more and automatic loading at the end of the list.
     */
    private void initListView() {

        listview = (XListView) layout.findViewById(R.id.homelistview);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setAutoLoadEnable(true);
        listview.setXListViewListener(this);
        listview.setRefreshTime(getTime());
    }

    /**
     * Formats the current time, for example "05-14 09:30", as the last-refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Reset so the next load-more asks for page 2 after the first page is reloaded.
        page = 1;
        getNewsList(1);
    }

    @Override
    public void onLoadMore() {
        page++;
        getLoadMoreNewsList(1);
    }

    /**
     * Stops both the refresh header and the load-more footer and stamps the refresh time.
     */
    private void onLoad() {
        listview.stopRefresh2();
        listview.stopLoadMore();
        listview.setRefreshTime(getTime());
    }

    /**
     * Reads username and password from the "login" preferences, with empty strings when absent;
     * flag is passed back as the message code to mHandler.
     */
    public void LoginRequest(final int flag, final Handler handler) {
        String url = UrlConstants.getLoginUrl();
        SharedPreferences share = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", share.getString("username", ""));
        params.put("password", share.getString("password", ""));

        new HttpRequest(getActivity().getApplicationContext()) {

            @Override
            public void onResponse(String result) {
                Map<String, Object> mapdata = Utils.parseJsonMap(result);
                // String.valueOf turns a missing code into "null" instead of throwing, so it falls
                // to the toast branch.
                String code = String.valueOf(mapdata.get("code"));
                String msg = "";
                // A missing msg leaves the empty string, so the toast is blank.
                try {
                    msg = mapdata.get("msg").toString();
                } catch (Exception e) {
                }
                if (code.equals("0")) {
                    // 登录成功
                    Map<String, Object> mapdatas = (Map<String, Object>) mapdata.get("data");
                    SharedPreferences share = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                    // 保存文件
                    SharedPreferences.Editor edit = share.edit();
                    edit.putString("id", mapdatas.get("id").toString());//id
                    // The user id becomes the push tag.
                    setTag(mapdatas.get("id").toString());
                    edit.putString("role", mapdatas.get("role").toString());//role
                    edit.putString("startDate", mapdatas.get("startDate").toString());//startDate
                    edit.putString("endDate", mapdatas.get("endDate").toString());//endDate
                    edit.putString("desc", mapdatas.get("desc").toString());//desc
                    edit.putString("status", mapdatas.get("status").toString());//status
                    edit.putString("name", mapdatas.get("name").toString());//name
                    edit.commit();
                    // 0 repeats getNewsList(0), 1 repeats getLoadMoreNewsList(1).
                    handler.sendEmptyMessage(flag);
                } else if (code.equals("2")) {
                    Utils.showToast(getActivity(), msg);
                } else {
                    Utils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onErrorResponse() {
                Utils.showToast(getActivity(), "服务器异常");
            }
        }.post(url, params);
    }

    /**
     * Splits on commas and keeps order while dropping duplicates, so "a,b,a" gives {a, b}; one
     * invalid item stops the whole call with a toast and nothing is sent.
     */
    private void setTag(String tagstr) {

        if (!TextUtils.isEmpty(tagstr)) {
            String[] sArray = tagstr.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    Toast.makeText(getActivity(), "格式不对", Toast.LENGTH_SHORT).show();
                    return;
                }
                tagSet.add(sTagItme);
            }
            //调用JPush API设置Tag
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        } else {
            Toast.makeText(getActivity(), "tag不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both differ from 0 and 1, which mHandler uses for request retries.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Code 0 needs nothing; for code 6002 the same tags are sent again after 60,000 ms when the
     * network is connected; other codes only build a log string.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;

                case 6002:
                    if (ExampleUtil.isConnected(getActivity().getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
        }

    };

    /**
     * Serves three kinds of message: request retries after login (0 and 1), the unused alias code,
     * and asynchronous tag setting.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    getNewsList(0);
                    break;
                case 1:
                    getLoadMoreNewsList(1);
                    break;
                case MSG_SET_ALIAS:
                    break;

                case MSG_SET_TAGS:
                    // 异步设置标签
                    if (getActivity() != null) {
                        // Alias is null, so only the tags are set; the check guards delayed
                        // retries that arrive after the fragment has left its activity.
                        JPushInterface.setAliasAndTags(getActivity().getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    }
                    break;
            }
        }
    };

    /**
     * An empty cached string means nothing was saved; otherwise the cached response gets the same
     * code handling as a network reply, including login on "-100".
     */
    public void setCacheData(final int flag) {
        String result = Utils.getCacheData(getActivity(), "YjFragment");
        if (!result.equals("")) {
            Map<String, Object> mapdata = Utils.parseJsonMap(result);
            String code = mapdata.get("code").toString();
            if ("-100".equals(code)) {
                LoginRequest(0, mHandler);
            } else if (code.equals("0")) {
                // 请求成功
                listmap_item = (List<Map<String, Object>>) mapdata
                        .get("data");

                adapter = new HomeAdapter(getActivity(), "", listmap_item);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        try {
                            Intent intent = new Intent(getActivity(), NewsContentActivity.class);
                            intent.putExtra("id", listmap_item.get(arg2 - 1).get("id").toString());
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }
}
