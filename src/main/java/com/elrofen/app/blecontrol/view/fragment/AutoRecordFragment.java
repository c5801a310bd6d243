/*
 * Shows the device's auto records as a paged vertical list that presenter callbacks fill in.
 * initData builds the adapter over recordList, and initView then attaches that adapter and asks
 * the presenter for track data, so initData must run first. Server pages and local records are
 * both appended to the same recordList. After each update, the fragment chooses between the list,
 * the empty placeholder and the no-network placeholder by whether recordList holds any rows.
 * nowPage and isHave carry paging state from one server response to the next load-more request.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.AutoRecordBean;
import com.elrofen.app.blecontrol.bean.HistoryTrackBean;
import com.elrofen.app.blecontrol.mvp.contract.fragment.AutoRecordContract;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.AutoRecordPresenter;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.adapter.AutoAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoRecordFragment extends BaseMvpFragment<AutoRecordPresenter,
        AutoRecordContract.View> implements AutoRecordContract.View {

    @BindView(R.id.rcy_auto_record)
    RecyclerView rcyAutoRecord;
    @BindView(R.id.cl_default)
    ConstraintLayout clDefault;
    @BindView(R.id.cl_default_no_net)
    ConstraintLayout clDefaultNoNet;
    private AutoAdapter adapter;
    /**
     * Next server page to request. It is raised only when a response reports a further page, so
     * after page 1 with isHaveNext true the next request asks for page 2.
     */
    private int nowPage = 1;
    /**
     * Set by the last server response. Load-more requests are ignored while it is false.
     */
    private boolean isHave;
    /**
     * Backing list for the adapter. Rows are only ever appended here, never cleared, so the
     * adapter sees them once notified.
     */
    private List<AutoRecordBean> recordList = new ArrayList<>();
    private Dialog loadDialog;

    @Override
    protected AutoRecordPresenter creatPresenter() {
        return new AutoRecordPresenter(getActivity());
    }

    @Override
    protected void findView(View rootView, Bundle savedInstanceState) {
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_auto_record_layout;
    }

    @Override
    protected void initData() {
        adapter = new AutoAdapter(R.layout.layout_auto_record,recordList);
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for a page only when the previous response said one exists.
                if (isHave){
                    getPresenter().getMessageForNet(nowPage);
                }
            }
        }, rcyAutoRecord);
    }

    @Override
    protected void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rcyAutoRecord.setLayoutManager(linearLayoutManager);
        rcyAutoRecord.setAdapter(adapter);
        getPresenter().sendGetTrackMessageCmd();
    }

    @Override
    public void showServiceRecordList(List<AutoRecordBean> list, boolean isHaveNext) {
        // An empty page adds nothing but still updates the visibility and paging state below.
        if (list.size() != 0){
            recordList.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (recordList.size() != 0){
            rcyAutoRecord.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
        }else {
            rcyAutoRecord.setVisibility(View.GONE);
            clDefault.setVisibility(View.VISIBLE);
        }
        isHave = isHaveNext;
        // Either settles the adapter's loading footer for another request or marks the list as
        // finished.
        if (isHaveNext){
            nowPage++;
            adapter.loadMoreComplete();
        }else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void getMessageForLocal(List<HistoryTrackBean> list) {}

    @Override
    public void showLocationList(List<AutoRecordBean> list) {
        // Local records are appended like a server page, and the user is also told that
        // synchronization failed.
        if (list != null && list.size() != 0){
            recordList.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (recordList.size() != 0){
            rcyAutoRecord.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
        }else {
            rcyAutoRecord.setVisibility(View.GONE);
            clDefault.setVisibility(View.VISIBLE);
        }
        // Ends the loading state without touching nowPage or isHave.
        adapter.loadMoreComplete();
        ToastUtils.showToastView(getActivity(), getString(R.string.synchronizat_failure));
    }

    @Override
    public void noNetWork() {
        // Existing rows stay visible when the network is unavailable. The no-network placeholder
        // appears only while the list is empty.
        if (recordList.size() != 0){
            rcyAutoRecord.setVisibility(View.VISIBLE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.GONE);
        }else {
            rcyAutoRecord.setVisibility(View.GONE);
            clDefault.setVisibility(View.GONE);
            clDefaultNoNet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestByNetWorkFail(String message) {
        // nowPage is unchanged, so a retried load-more asks for the same page.
        adapter.loadMoreFail();
    }
    @Override
    public void showError(int code, String error) {}
    @Override
    public void toNoMessage() {}

    @Override
    public void complete() {}

    @Override
    public void showDialog() {
        // Creates a dialog only when none exists or the current one is hidden, so two loading
        // dialogs are never stacked.
        if (loadDialog==null||!loadDialog.isShowing()){
            loadDialog = LoadDialog.createLoadingDialog(getActivity(),getResources().getString(R.string.later));
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }
}
