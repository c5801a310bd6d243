/*
 * Shows a paged list of past routes, first from local storage and then from the network, and opens
 * a route's details when one is tapped. Once storage permission is granted, the presenter delivers
 * local records to getMessageForLocal, which then asks for network page nowPage. Later pages come
 * through requestByNetWorkSuccessful and the adapter's load-more hook. Every callback appends to
 * the one beans list that the adapter reads, then switches between the list, the empty placeholder
 * and the no-network placeholder according to whether beans has any items. Tapping an item starts
 * a file download, and success opens RouteDetailsActivity.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.mvp.contract.activity.RouteHistoryContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.RouteHistoryPresenter;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.adapter.HistoryAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;

public class RouteHistroyActivity extends BaseMvpActivity<RouteHistoryPresenter, RouteHistoryContract.View>
        implements RouteHistoryContract.View {

    @BindView(R.id.rcy_history_route)
    RecyclerView rcyHistoryRoute;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * The adapter holds this same list instance, so callbacks must add to it and call
     * notifyDataSetChanged rather than replace it.
     */
    List<HistoryTrackBean> beans;
    @BindView(R.id.cl_default)
    ConstraintLayout clDefault;
    @BindView(R.id.cl_default_no_net)
    ConstraintLayout clDefaultNoNet;
    @BindView(R.id.iv_back)
    ImageView ivBack;


    private HistoryAdapter adapter;
    private Dialog loadDialog;
    /**
     * Next network page to request. It starts at 1 and goes up only after a page that reports a
     * next page.
     */
    private int nowPage = 1;
    /**
     * Last hasNextPage value from the server. It stops load-more from asking for pages past the
     * end.
     */
    private boolean isHave = false;

    @Override
    protected RouteHistoryPresenter creatPresenter() {
        return new RouteHistoryPresenter(this);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_history_route_layout;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

        beans = new ArrayList<>();
        adapter = new HistoryAdapter(this, beans);
        // The download result comes back through downLoadFileSuccessful or downLoadFileFail.
        adapter.setOnClickListener(bean -> {
            getPresenter().downLoadFile(bean.url,bean);
        });

        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A request is sent only while the server has said more pages exist.
                if (isHave) {
                    getPresenter().getMessageForNet(nowPage);
                }
            }
        }, rcyHistoryRoute);


    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.history_route);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rcyHistoryRoute.setLayoutManager(manager);
        // The adapter comes from initData, so initData must run before this or a null adapter is
        // set.
        rcyHistoryRoute.setAdapter(adapter);

        // The network request is only started from the local-data callback, so if permission is
        // refused nothing loads at all.
        if (hasWriteOrReadPermission()) {
            //获取本地数据
            getPresenter().getMessageForLocal();
        } else {
            requestSysWORPermission();
        }
    }

    @Override
    protected void ensureROWPermission() {
        getPresenter().getMessageForLocal();
    }

    @Override
    protected void refuseROWPermission() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(this);
    }

    @OnClick(R.id.iv_back)
    public void OnClick() {
        finish();
    }

    //本地数据获取后再请求网络数据
    @Override
    public void getMessageForLocal(List<HistoryTrackBean> messageList) {
        // An empty local result adds nothing, but the network request below still runs.
        if (messageList.size() != 0) {
            if (clDefault.getVisibility() == View.VISIBLE) {
                rcyHistoryRoute.setVisibility(View.VISIBLE);
                clDefault.setVisibility(View.GONE);
            }
            beans.addAll(messageList);
            adapter.notifyDataSetChanged();
        }

        // The network request is made after the local result, so network items are appended after
        // local ones.
        getPresenter().getMessageForNet(nowPage);

    }

    @Override
    public void noNetWork() {
        // Marks load-more as failed so the adapter can offer a retry. The no-network placeholder
        // appears only when nothing is listed yet.
        adapter.loadMoreFail();
        if (beans.size() != 0) {
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.GONE);
        } else {
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toNoMessage() {
        ToastUtils.showToastView(this, getString(R.string.no_ride_record));
    }


    @Override
    public void showError(int errNo, String errMsg) {

    }

    /**
     * Handled the same way as noNetWork: any items already shown stay visible.
     */
    @Override
    public void requestByNetWorkFail() {
        adapter.loadMoreFail();
        if (beans.size() != 0) {
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.GONE);
        } else {
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void downLoadFileSuccessful(TrackBean trackBean) {
        Intent intent = new Intent(RouteHistroyActivity.this,RouteDetailsActivity.class);
        // RouteDetailsActivity must read the TrackBean under the same "route_info" key.
        intent.putExtra("route_info",trackBean);
        startActivity(intent);
    }

    @Override
    public void downLoadFileFail() {

    }

    @Override
    public void requestByNetWorkSuccessful(List<HistoryTrackBean> historyTrackBeanList, boolean hasNextPage) {
        // Example: page 1 returns 10 items with hasNextPage true, so beans grows by 10, nowPage
        // becomes 2 and loadMoreComplete is called. The next load-more then requests page 2. With
        // false, loadMoreEnd is called and isHave blocks further requests.
        isHave = hasNextPage;

        if (historyTrackBeanList.size() != 0) {
            beans.addAll(historyTrackBeanList);
            adapter.notifyDataSetChanged();
        }

        // Visibility depends on the total, so an empty network page after local items still shows
        // the list.
        if (beans.size() != 0) {
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
        } else {
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.VISIBLE);
        }
        if (hasNextPage) {
            nowPage++;
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }


    }

    @Override
    public void requestBySQL(List<HistoryTrackBean> beans) {
        // Appends without touching visibility or paging state.
        this.beans.addAll(beans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showDialog() {

        // A new dialog is made only when none exists or the current one is not showing, so two
        // dialogs never overlap.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);

    }
}
