/*
 * Country picker that loads a country list grouped by letter through request 410 and lets the user
 * filter it by English name. list keeps every loaded country, while selectList holds the entries
 * currently shown. The adapter is bound to selectList, so every change to selectList is followed
 * by notifyDataSetChanged. Tapping an entry dims the screen and opens a bottom popup; choosing the
 * Change to option returns the CountryBean as the region extra with RESULT_OK and closes the
 * screen.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CountryBean;
import com.elrofen.app.blecontrol.policy.http.ForeignHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnRequestBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.adapter.SelectRegionAdapter;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegionSelectActivity";
    private EditText etSearch;
    private TextView tvCancel;
    private RecyclerView rvRegion;
    private SelectRegionAdapter adapter;
    /**
     * Every country loaded from the server, in A to Z group order. The search filter reads from
     * this list and never changes it.
     */
    private List<CountryBean> list;
    /**
     * Filtered subset of list that the adapter displays; it is cleared and refilled on every text
     * change.
     */
    private List<CountryBean> selectList;

    @Override
    protected int getResId() {
        return R.layout.activity_region_select;
    }

    @Override
    protected void findView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        rvRegion = (RecyclerView) findViewById(R.id.rv_region);
    }

    @Override
    protected void initData() {

        list = new ArrayList<>();
        selectList = new ArrayList<>();

        // The adapter, the click handler and the network load are set up only once for each
        // activity instance.
        if (adapter == null) {
            // 建立Adapter并且绑定数据源
            adapter = new SelectRegionAdapter(RegionSelectActivity.this, selectList);
            rvRegion.setLayoutManager(new LinearLayoutManager(RegionSelectActivity.this, LinearLayoutManager.VERTICAL, false));
            rvRegion.setAdapter(adapter);

            // 设置item子项的单击事件
            adapter.setOnItemClickListener(new SelectRegionAdapter.onItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed using the decor view's window token before the popup
                    // opens.
                    imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
                    // position indexes selectList, so it still picks the tapped entry while a
                    // filter is active.
                    showPopupWindow(selectList.get(position));
                }
            });

            requestRegionSelect();

        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matches name_en as a case-insensitive substring. For example, typing ger keeps
                // Germany and Algeria, and empty text matches every country because contains with
                // an empty string is always true.
                String text = editable.toString();
                selectList.clear();
                for (CountryBean sortModel : list) {
                    String name = sortModel.getName_en();
                    if (name.toLowerCase().contains(text.toLowerCase())) {
                        selectList.add(sortModel);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void initView() {
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Clearing the text fires afterTextChanged, which restores the full list.
                etSearch.setText("");
                break;
        }
    }

    private class PinyinComparator implements Comparator<CountryBean> {

        @Override
        public int compare(CountryBean o1, CountryBean o2) {
            if (o1.getName_en().charAt(0) >= 'A' && o1.getName_en().charAt(0) <= 'Z') {
                if (o2.getName_en().charAt(0) > 'Z' || o2.getName_en().charAt(0) < 'A') {
                    return -1;
                } else {
                    return o1.getName_en().compareTo(o2.getName_en());
                }
            } else {
                return 1;
            }
        }

    }

    private void showPopupWindow(final CountryBean bean) {
        View view = View.inflate(RegionSelectActivity.this, R.layout.popup_region, null);
        TextView tvSelect = (TextView) view.findViewById(R.id.tv_select);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        tvSelect.setText("Change to " + bean.getName_en());

        //创建并配置PopUpWindow
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The result reuses the launching Intent, with the chosen CountryBean stored under
                // the region key.
                Intent intent = getIntent();
                intent.putExtra("region", bean);
                setResult(RESULT_OK, intent);
                finish();

                // Dismissing still runs the dismiss listener, which restores the window alpha.
                popupWindow.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Both the select and cancel buttons dismiss the popup, so both paths pass through here to
        // undo the 0.5 dim.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        //父布局为当前界面,也可为popupWindow布局,注意父布局ID及依附位置可关系到显示效果
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is showing; the dismiss
        // listener sets it back to 1.0.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        // Shown at the bottom of the window that holds the RecyclerView, with no offset.
        popupWindow.showAtLocation(rvRegion, Gravity.BOTTOM, 0, 0);
        popupWindow.update();

    }

    private void requestRegionSelect() {
        ForeignHttpManager.requestHttp(RegionSelectActivity.this, 410, new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject response) {

                // If the data object is missing, the method returns early and leaves both lists
                // empty and the screen unchanged.
                JSONObject data = null;
                try {
                    data = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (data == null) {
                    return;
                }

                LogUtils.i(TAG, " \n***************\n获取的数据：" + data.toString() + "\n***************\n");

                // Each letter from A to Z is read as its own array key in data, and that letter
                // becomes the bean's headStr, so entries come out grouped and ordered by letter.
                String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
                for (int i = 0; i < 26; i++) {
                    JSONArray jsonArray = null;
                    try {
                        // If a letter key is absent, jsonArray stays null, jsonArray.length() then
                        // throws, and the outer catch skips that letter.
                        jsonArray = data.getJSONArray(letters[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A missing field stops processing of the rest of the current letter, but
                        // beans already added from that letter stay in both lists.
                        for (int n = 0; n < jsonArray.length(); n++) {
                            JSONObject object = jsonArray.getJSONObject(n);

                            CountryBean bean = new CountryBean();
                            bean.setCode(object.getString("code"));
                            bean.setId(object.getString("id"));
                            bean.setIs_show(object.getString("is_show"));
                            bean.setName(object.getString("name"));
                            bean.setName_en(object.getString("name_en"));
                            bean.setName_pinyin(object.getString("name_pinyin"));
                            bean.setPath(object.getString("path"));
                            bean.setPid(object.getString("pid"));
                            bean.setHeadStr(letters[i]);
                            list.add(bean);
                            // Each bean is added to both lists, so the full list shows before any
                            // search text is typed.
                            selectList.add(bean);
                        }

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
                // A single refresh runs after all 26 letters have been processed.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                // On failure the server's message is shown and the list stays as it was.
                ToastUtils.showToastView(RegionSelectActivity.this, errorMsg);
            }
        });

    }

}
