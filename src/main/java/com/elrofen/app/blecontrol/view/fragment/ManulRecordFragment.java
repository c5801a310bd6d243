/*
 * Shows a paged list of ride history records, loading local records first and then pages from the
 * network, and opens a record's details after its file downloads. `initData` builds the adapter
 * over the shared `beans` list, and `initView` attaches it and asks the presenter for local
 * records. The local callback appends those records, then always requests network page `nowPage`.
 * Each successful page appends more rows, advances `nowPage` while `isHave` reports further pages,
 * and switches between the list and the empty placeholder. Tapping a record downloads its url;
 * success starts RouteDetailsActivity with the resulting TrackBean.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.bean.TrackBean;
import com.elrofen.app.blecontrol.mvp.contract.activity.RouteHistoryContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.RouteHistoryPresenter;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.car.RouteDetailsActivity;
import com.elrofen.app.blecontrol.view.adapter.HistoryAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

public class ManulRecordFragment extends BaseMvpFragment<RouteHistoryPresenter, RouteHistoryContract.View> implements RouteHistoryContract.View {
    /**
     * The one list behind the adapter. Every load path appends to it and never replaces it, so
     * local and network rows accumulate in arrival order.
     */
    List<HistoryTrackBean> beans;
    private HistoryAdapter adapter;
    private Dialog loadDialog;
    /**
     * The next network page to request. It starts at 1 and grows only after a successful page
     * whose `isHave` was true.
     */
    private int nowPage = 1;
    /**
     * Last value reported by the network: true means more pages exist. While it is false,
     * load-more requests are ignored.
     */
    private boolean isHave = false;
    @BindView(R.id.rcy_history_route)
    RecyclerView rcyHistoryRoute;
    @BindView(R.id.cl_default)
    ConstraintLayout clDefault;
    @BindView(R.id.cl_default_no_net)
    ConstraintLayout clDefaultNoNet;


    @Override
    protected RouteHistoryPresenter creatPresenter() {
        return new RouteHistoryPresenter(getActivity());
    }

    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_manul_record_layout;
    }

    @Override
    protected void initData() {
        beans = new ArrayList<>();
        adapter = new HistoryAdapter(getActivity(),beans);
        // A tap hands the record's url and the record itself to the presenter. The result arrives
        // in `downLoadFileSuccessful` or `downLoadFileFail`.
        adapter.setOnClickListener(bean -> getPresenter().downLoadFile(bean.url,bean));

        adapter.setEnableLoadMore(false);
        // The listener is tied to `rcyHistoryRoute`, so this method needs `findView` to have bound
        // the views already. It also needs to run before `initView`, which installs `adapter`.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // This guard prevents a scroll to the end after the last page from sending another
                // request.
                if (isHave){
                    getPresenter().getMessageForNet(nowPage);
                }
            }
        },rcyHistoryRoute);
    }

    @Override
    protected void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        rcyHistoryRoute.setLayoutManager(linearLayoutManager);
        rcyHistoryRoute.setAdapter(adapter);

        getPresenter().getMessageForLocal();
    }

    @Override
    public void getMessageForLocal(List<HistoryTrackBean> beans) {
        // If local storage returned nothing, the placeholder stays as it is. Either way the
        // network request below still runs, starting with page 1.
        if (beans.size() != 0){
            if (clDefault.getVisibility() == View.VISIBLE){
                rcyHistoryRoute.setVisibility(View.VISIBLE);
                clDefault.setVisibility(View.GONE);
            }
            this.beans.addAll(beans);
            adapter.notifyDataSetChanged();
        }

        getPresenter().getMessageForNet(nowPage);
    }

    @Override
    public void noNetWork() {
        // The no-network placeholder appears only when nothing at all has been loaded, so rows
        // from local storage or earlier pages stay visible when a later request fails.
        if (this.beans.size() != 0) {
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.GONE);
        } else {
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.VISIBLE);
        }
        // Marks the pending load-more as failed, so the adapter's footer reflects the failure.
        adapter.loadMoreFail();
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int errorCode, String msg) {

    }

    @Override
    public void toNoMessage() {
        ToastUtils.showToastView(MyApplication.getContext(), getString(R.string.no_ride_record));
    }

    @Override
    public void requestByNetWorkFail() {
        if (beans.size() != 0){
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.GONE);
        }else{
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.VISIBLE);
        }
        adapter.loadMoreFail();
    }

    @Override
    public void downLoadFileSuccessful(TrackBean bean) {
        Intent intent = new Intent(getActivity(),RouteDetailsActivity.class);
        intent.putExtra("route_info",bean);
        startActivity(intent);
    }

    @Override
    public void downLoadFileFail() {

    }

    @Override
    public void requestByNetWorkSuccessful(List<HistoryTrackBean> beans, boolean isHave) {
        // Example: a first page of 10 rows with `isHave` true grows `beans` by 10, moves `nowPage`
        // from 1 to 2 and completes the load. The next scroll to the end then fetches page 2. If
        // `isHave` is false, `loadMoreEnd` stops further paging.
        this.isHave = isHave;
        if (beans.size() != 0){
            this.beans.addAll(beans);
            adapter.notifyDataSetChanged();
        }
        // Visibility follows the total list, not this page, so an empty final page does not hide
        // rows that are already shown.
        if (this.beans.size() != 0){
            rcyHistoryRoute.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
        }else{
            rcyHistoryRoute.setVisibility(View.GONE);
            clDefault.setVisibility(View.VISIBLE);
        }
        if (isHave){
            nowPage++;
            adapter.loadMoreComplete();
        }else{
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void requestBySQL(List<HistoryTrackBean> beans) {
        // Appends rows without touching the list or placeholder visibility.
        this.beans.addAll(beans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDialog() {
        // A new loading dialog is created only when none exists or the old one is no longer
        // showing, so repeated calls do not stack dialogs.
        if (loadDialog  == null || !loadDialog.isShowing()){
            loadDialog = LoadDialog.createLoadingDialog(getActivity(),getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }
}
