/*
 * Offers an app update built from an ApkUpdateInfo, in an optional or forced mode chosen at
 * construction. findView binds the views and initData sets up an empty list adapter for rvContent
 * once. initView then wires the clicks and fills in the size, title and content texts. Update and
 * "more" taps go to a registered listener. In forced mode the close icon is hidden and the
 * must-update and exit controls are shown instead; exit ends the app process.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.UpdateContentBean;
import com.elrofen.app.blecontrol.view.adapter.UpdateContentAdapter;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateDialog extends BaseDialog {
    private ImageView ivClose;
    private TextView tvTitle;
    private TextView tvSize;
    private TextView tvUpdate;
    private TextView tvMore;
    private RecyclerView rvContent;
    private TextView tvTip;
    private LinearLayout llUpdate;
    private TextView tvUpdateMust;
    private TextView tvExit;
    private TextView tvContent;

    private List<UpdateContentBean> beans;
    private UpdateContentAdapter adapter;

    private onClickListener listener;

    /**
     * When true, initView hides close and shows the forced-update controls.
     */
    private boolean isMust = false;
    private ApkUpdateInfo apkUpdateInfo;

    public AppUpdateDialog(Context context, ApkUpdateInfo apkUpdateInfo, boolean isMust) {
        super(context);
        this.apkUpdateInfo = apkUpdateInfo;
        this.isMust = isMust;
    }

    @Override
    protected void findView() {
        ivClose = findViewById(R.id.iv_close);
        tvTitle = findViewById(R.id.tv_title);
        tvSize = findViewById(R.id.tv_size);
        tvUpdate = findViewById(R.id.tv_update);
        tvMore = findViewById(R.id.tv_more);
        rvContent = findViewById(R.id.rv_content);
        tvTip = findViewById(R.id.tv_tip);
        llUpdate = findViewById(R.id.ll_update);
        tvUpdateMust = findViewById(R.id.tv_update_must);
        tvExit = findViewById(R.id.tv_exit);
        tvContent = findViewById(R.id.tv_content);
    }

    @Override
    protected void initData() {
        // The null check keeps repeated initData calls from creating a second list and adapter.
        if (adapter == null) {
            beans = new ArrayList<>();
            adapter = new UpdateContentAdapter(getContext(), beans);
            rvContent.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            rvContent.setAdapter(adapter);
        }
    }

    @Override
    protected void initView() {
        // Update taps do not dismiss the dialog; what follows is left to the listener.
        tvUpdate.setOnClickListener(view -> {
            if (listener != null) {
                listener.onUpdateClick();
            }
        });
        tvMore.setOnClickListener(view -> {
            if (listener != null) {
                listener.onMoreClick();
            }
        });
        // Close is the only control that dismisses the dialog, and it is made invisible in forced
        // mode.
        ivClose.setOnClickListener(view -> {
            dismiss();
        });
        tvUpdateMust.setOnClickListener(view -> {
            if (listener != null) {
                listener.onUpdateClick();
            }
        });
        tvExit.setOnClickListener(view -> {
            // Kills this process, and System.exit(0) then ends the VM as well.
            Process.killProcess(Process.myPid());
            System.exit(0);
        });


        if (isMust) {
            // INVISIBLE rather than GONE keeps the close icon's space in the layout.
            ivClose.setVisibility(View.INVISIBLE);
            tvTip.setVisibility(View.VISIBLE);
            llUpdate.setVisibility(View.VISIBLE);
            tvUpdate.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);
            llUpdate.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.VISIBLE);
        }
        // apkUpdateInfo must be non-null here, because its size, version name and content are read
        // directly.
        tvSize.setText(getContext().getString(R.string.size) + byteToMB(apkUpdateInfo.apkSize));
        tvTitle.setText(getContext().getString(R.string.update_app) + apkUpdateInfo.versionName + getContext().getString(R.string.update_app1));
        tvContent.setText(apkUpdateInfo.updateContent);


    }

    /**
     * Divides bytes by 1,048,576 and keeps one decimal up to 10 MB and none above it. For example,
     * 5,242,880 bytes gives "5.0 M" and 15,728,640 gives "15 M". The default locale sets the
     * decimal separator.
     */
    private String byteToMB(long byteSize) {
        float llt = (float) byteSize / (1024 * 1024);
        return String.format(llt > 10 ? "%.0f M" : "%.1f M", llt);
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_update;
    }


    /**
     * Both update buttons call onUpdateClick, so the normal and forced paths share one handler.
     */
    public interface onClickListener {
        void onMoreClick();

        void onUpdateClick();
    }

}
