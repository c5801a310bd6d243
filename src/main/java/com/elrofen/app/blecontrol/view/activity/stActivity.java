/*
 * Test screen for a BLE firmware upload. On start it creates the update presenter, posts car
 * command 102 through EventBus and preselects a fixed firmware file in the upgrade folder. The
 * select button lets the user pick another file through the system picker, and the start button
 * hands the chosen Uri to the presenter. Update broadcasts are received only while the screen is
 * resumed, and a finished upload disconnects.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.stble.STBleUpdatePresenter;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.UploadOtaFileActionReceiver;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class stActivity extends BaseActivity {
	private TextView						tvUpdate;
	private Button							btnUpdate, btn_select;
	private ProgressBar						pbUpdate;
	private Uri								mSelectedFw;
	private STBleUpdatePresenter presenter;

	@Override
	protected void findView() {
		pbUpdate = (ProgressBar) findViewById(R.id.pb_update_progress);
		tvUpdate = (TextView) findViewById(R.id.tv_update);
		btnUpdate = (Button) findViewById(R.id.btn_start);
		btn_select = findViewById(R.id.btn_select);
	}

	@Override
	protected void initData() {
		String cmdNO = CarCmdFlag.getCmdNo();
		// uploadFinishedListener is a field initializer, so it is already set when the presenter
		// is built here.
		presenter=new STBleUpdatePresenter(this,uploadFinishedListener);

		EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 102, new CarPackage(102, null, cmdNO)));

		String _fileName="ES10-BLE-UP-2290420-10D-7D.bin";
		String	_filePath=FileManager.UPGRADE_DIR+_fileName;
		// Default firmware, used unless the user picks another file.
		mSelectedFw= Uri.fromFile(new File(_filePath));
	}


	@Override
	protected void initView() {
		btnUpdate.setOnClickListener(view -> {
			// Sends whichever Uri is current, either the default file or the last one picked.
			presenter.startSTBleUpdate(mSelectedFw,"ES010");
		});

		btn_select.setOnClickListener(view -> {
			String cust = "*/*";
			// Must match the 110 checked in onActivityResult, or the picked file is ignored.
			int REQUEST_CODE = 110;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(cust);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, REQUEST_CODE);
		});

	}

	/**
	 * 回调获取Bin文件
	 * @param requestCode requestCode
	 * @param resultCode  result code
	 * @param data        数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i("获取文件", "获取到文件" + resultCode + "  " + requestCode + " 61456");
		// A cancelled picker or another request code keeps the previous file.
		if (resultCode == RESULT_OK && requestCode == 110) {
			//获取文件
			mSelectedFw = data.getData();
		}
	}


	/**
	 * 文件上传完成
	 */
	private UploadOtaFileActionReceiver.UploadFinishedListener	uploadFinishedListener	= new UploadOtaFileActionReceiver.UploadFinishedListener() {
		@Override
		public void onUploadProgressStatus(long byteTotalSend, long byteFullSend) {
		}

		@Override
		public void onUploadFinished(float fTransferTime) {
			// After a finished transfer the presenter is told to disconnect; progress and errors
			// are not shown.
			presenter.disConnect();
			Log.i("升级完成",""+fTransferTime);
		}

		@Override
		public void onUploadError(String error) {

		}
	};



	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so update broadcasts are handled only while the
		// screen is in front.
		presenter.registerUpdateReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.unregisterUpdateReceiver();
	}

	/**
	 * 从指定文件夹下获取照片的Uri
	 * @param path 文件名
	 * @return 照片Uri
	 */
	public static Uri getImageStreamFromExternal(String path){
		// Looks in the public Pictures directory and returns null when the named file does not
		// exist there.
		File dir_DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File path_URI = new File(dir_DCIM, path);
		if(path_URI.exists()){
			return Uri.fromFile(path_URI);
		}
		return null;
	}

	@Override
	protected int getResId() {
		return R.layout.layout_st_test;
	}
}
