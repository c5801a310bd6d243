/*
 * An update prompt that pages through a list of HardVersion entries, one page each, with radio
 * dots that follow the current page. The page listener keeps nowPostion in step with the visible
 * page and hides the close icon for entries marked force "Y". The confirm button turns the current
 * entry into a FileInfo with a local target path under FileManager.UPGRADE_DIR, passes both to the
 * ClickUpdataListener, and then closes the dialog. The back key is disabled.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.view.adapter.PagerViewAdapter;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.List;

public class UpdataDialog extends BaseDialog {
    private Context mContext;
    private ViewPager dialog_viewpager;
    private RadioGroup radio_group;
    private List<HardVersion> mlist;
    private PagerViewAdapter adapter;
    private RadioButton dotThree;
    private TextView tv_confirm;
    private ImageView ivClose;
    private ClickUpdataListener updataListener;
    /**
     * Index of the page on screen; onPageSelected writes it and the confirm handler reads it,
     * starting at 0 for the first page.
     */
    private int nowPostion = 0;

    public UpdataDialog(Context context, List<HardVersion> list) {
        super(context);
        this.mContext = context;
        this.mlist = list;
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_update_versions;
    }

    @Override
    protected void initData() {
        // Uses dialog_viewpager and other views assigned in findView, so findView must run before
        // initData.
        adapter = new PagerViewAdapter(mlist, mContext);
        // Keeps one page on each side of the current one alive.
        dialog_viewpager.setOffscreenPageLimit(1);
        dialog_viewpager.setAdapter(adapter);
        dialog_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                nowPostion = position;
                // Radio child i stands for page i, so checking it moves the dot along with the
                // swipe.
                RadioButton button = (RadioButton) radio_group.getChildAt(position);
                button.setChecked(true);

                // Checked on every page change, so swiping from a forced version to an optional
                // one brings the close icon back.
                if (mlist.get(nowPostion).getIsForce().equals("Y")) {
                    ViewUtils.hideView(ivClose);
                } else {
                    ViewUtils.showView(ivClose);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty list a tap does nothing and the dialog stays open; with entries it
                // dismisses even when no listener is set.
                if (mlist.size() != 0) {
                    if (updataListener != null) {
                        HardVersion hardVersion = mlist.get(nowPostion);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.url = hardVersion.getLoadUrl();
                        fileInfo.size = hardVersion.getSize();
                        // The last path segment becomes the file name; for example, a/b/v2.bin
                        // gives v2.bin. split drops trailing empty pieces, so a/b/ yields b, and
                        // "/" yields an empty array, which the length check covers.
                        String[] split = hardVersion.getLoadUrl().split("/");
                        String fileName = null;
                        if (split.length > 0) {
                            String lastPart = split[split.length - 1];
                            // Only names ending in .zip or .bin are kept; anything else, such as b
                            // from a/b/, falls back to base.zip below.
                            if (!StringUtils.isEmpty(lastPart) && (lastPart.endsWith(".zip") || lastPart.endsWith(".bin"))) {
                                fileName = lastPart;
                            }
                        }

                        if (StringUtils.isEmpty(fileName)) {
                            fileName = "base.zip";
                        }

                         // Entries whose URLs share the same last segment map to the same local
                         // file.
                         fileInfo.localPath = FileManager.UPGRADE_DIR+fileName;//下载地址：存放升级文件

                        LogUtils.i("file_Path","下载路径:"+fileInfo.localPath);
                        updataListener.OnClick(hardVersion, fileInfo);
                    }
                    dismiss();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        // One version needs no dots and two versions hide the third dot; three or more leave every
        // dot visible.
        if (mlist.size() == 1) {
            radio_group.setVisibility(View.GONE);
        } else if (mlist.size() == 2) {
            dotThree.setVisibility(View.GONE);
        }
        // Reads entry 0 before any swipe, so the list must hold at least one version when the view
        // is set up.
        if (mlist.get(nowPostion).getIsForce().equals("Y")) {
            ViewUtils.hideView(ivClose);
        } else {
            ViewUtils.showView(ivClose);
        }
    }

    @Override
    protected void findView() {
        dialog_viewpager = findViewById(R.id.dialog_viewpager);
        radio_group = findViewById(R.id.radio_group);
        dotThree = findViewById(R.id.dot_three);
        tv_confirm = findViewById(R.id.tv_confirm);
        ivClose = findViewById(R.id.iv_close);

    }

    public void setUpdataListener(ClickUpdataListener listener) {
        this.updataListener = listener;
    }

    // 拦截返回键事件，无效化
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回的情况下返回无效
        // 其他的情况按原来的设置运行
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the key-down is never tracked, so
            // Dialog's key-up handling does not reach onBackPressed and the dialog stays open;
            // other keys keep the base behavior.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ClickUpdataListener {
        void OnClick(HardVersion hardVersion, FileInfo fileInfo);
    }
}
