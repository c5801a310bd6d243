/*
 * Turns an upgrade file into fixed 141-byte frames that are sent one at a time. A caller sets the
 * listener and calls start, which checks the path and opens the file through initFile. It then
 * asks for frame 0 with getStartData and for each later frame with getNextData, and finally calls
 * stop to close the file. Every frame carries the ASCII prefix AT+OKUDA, a one-byte pack index,
 * 128 data bytes, a CRC-8 over the first 137 bytes, and the terminator $ CR LF. These calls share
 * the pack index and the open file.
 */
package com.elrofen.app.blecontrol.policy;

import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UpgradeFrame {


    private static final String TAG = UpgradeFrame.class.getSimpleName();
    private boolean DEBUG_LOG = true;

    public static final int TYPE_CONTROL = 0x0d;

    private int type;
    private String path;
    /**
     * Opened by initFile and closed by stop, so it is null before start and after stop.
     */
    private RandomAccessFile randomAccessFile;


    private OnUpgradeListener listener;
    private final int STEP_NONE = 0x00;
    private final int STEP_INIT = 0x01;
    private final int STEP_DATA = 0x02;
    private final int STEP_WAIT = 0x03;


    private int step;

    /**
     * Index of the frame being built; frame n reads file bytes from offset n*128.
     */
    private int packIndex = 0;
    private int packNum;

    private long length = 0;

    public static final int MAX_DATA_LEN = 128;

    private boolean startUpgrade = false;

    public UpgradeFrame(int type, String path) {
        this.type = type;
        this.path = path;
    }

    private void logi(String msg) {
        if (!DEBUG_LOG)
            return;

        LogUtils.i(TAG, msg);
    }

    /**
     * Rereads the first 128 bytes and returns byte 5 as converted by ByteUtils, without the +1
     * that initFile adds to packNum; it needs the file that start opens.
     */
    public int getPackNum() {
        int ret = 0;

        try {
            randomAccessFile.seek(0x00);
            byte[] header = new byte[128];
            randomAccessFile.read(header);
            ret = ByteUtils.changeUnit16Int(header[0x05]);
            logi("包数：" + ret);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long getLength() {
        return length;
    }
    public boolean isStartUpgrade() {
        return startUpgrade;
    }

    /**
     * Each failure goes to the listener; with no listener nothing happens, and startUpgrade
     * becomes true only when initFile succeeds.
     */
    public void start() {
        if (listener == null)
            return;

        if (path == null) {
            listener.failed("文件路径为空");
            return;
        }

        File file = new File(path);
        if(file.getParentFile() == null || !file.getParentFile().exists()) {
            listener.failed("文件夹路径不存在");
            return;
        }
        if (!file.exists()){
            listener.failed("升级文件不存在");
            return;
        }
        boolean ret = false;
        try {
            ret = initFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!ret) {
            listener.failed("初始化文件失败");
        }else {
            startUpgrade = true;
        }
    }

    private boolean initFile() throws IOException {
        // Closes any file left open by an earlier start before reopening it.
        stop();
        randomAccessFile = new RandomAccessFile(new File(path), "rw");
        randomAccessFile.seek(0x00);
        length = randomAccessFile.length();
        byte[] buf = new byte[6];
        int len = randomAccessFile.read(buf);
        // A file shorter than six bytes cannot hold the count in byte 5, so it is closed and start
        // reports failure.
        if (len != 6) {
            randomAccessFile.close();
            randomAccessFile = null;
            return false;
        }
        packIndex = 0;
        // packNum counts frames as byte 5 plus one.
        packNum = ByteUtils.changeUnit16Int(buf[0x05]) + 1;
        return true;
    }

    /**
     * Frame 0 starts at 0 and frame n at (n-1)*128+128, so frame 3 reads from 384; the first 128
     * bytes go out as frame 0.
     */
    private long getContentIndex() {
        if (packIndex <= 0) {
            return 0;
        } else {
            return (packIndex - 1) * MAX_DATA_LEN + 128;
        }
    }


    public byte[] getStartData() throws IOException {
        packIndex = 0;
        return getNowData();
    }

    public byte[] getNowData() throws IOException {
        long contentIndex = getContentIndex();

        // Past the end of the file, a frame of zero data is still returned.
        if (contentIndex >= length) {
            byte[] buf = new byte[MAX_DATA_LEN];
            return packIndex(buf);
        }
        int remain = MAX_DATA_LEN;

        // The last chunk is clipped to what remains: a 300-byte file at frame 2 reads 44 bytes
        // from offset 256, and the copy below pads them with zeros to 128.
        if (contentIndex + MAX_DATA_LEN >= length) {
            remain = (int) (length - contentIndex);
        }

        if (remain <= 0) {
            remain = 0;
        }

        byte[] data = new byte[remain];


        if (randomAccessFile == null) {
            return null;
        }

        randomAccessFile.seek(contentIndex);
        int len = randomAccessFile.read(data);
        if (len == -1) {
            return null;
        }

        logi("当前发送包" + packIndex);
        if (data.length < MAX_DATA_LEN) {
            byte[] temp = new byte[MAX_DATA_LEN];
            System.arraycopy(data, 0, temp, 0, data.length);

            return packIndex(temp);
        }

        return packIndex(data);
    }


    /**
     * With packNum 10 and packIndex 40, per is 10*1024/128 = 80 and the result is 40*100/80 = 50.
     */
    public int getPercent() {
        if (packIndex == 0 || packNum == 0) {
            return 0;
        }
        logi("包数：" + packIndex);
        int per = packNum * 1024 / MAX_DATA_LEN;
        return packIndex * 100 / per;

    }


    private byte[] packIndex(byte[] data) {
        // 8 prefix bytes, 1 index byte, 128 data bytes, 1 CRC byte and 3 terminator bytes make
        // 141.
        byte[] ret = new byte[MAX_DATA_LEN + 13];



        System.arraycopy("AT+OKUDA".getBytes(),0,ret,0,8);

        ret[8] = ByteUtils.intToUnitByte(packIndex);
        System.arraycopy(data, 0, ret, 9, MAX_DATA_LEN);

        // crc8
        int crc8 = 0x00;
        // The CRC covers the prefix, index and data, bytes 0 to 136.
        for (int i = 0; i < 9 + MAX_DATA_LEN; i++) {
            crc8 = crc8Check(crc8, ret[i]);
        }
        ret[9 + MAX_DATA_LEN] = ByteUtils.intToUnitByte(crc8);

        ret[9 + MAX_DATA_LEN + 1] = '$';
        ret[9 + MAX_DATA_LEN + 2] = '\r';
        ret[9 + MAX_DATA_LEN + 3] = '\n';

        LogUtils.i("ssss", ByteUtils.bytesToStringByBig(ret));
        return ret;
    }

    /**
     * Can be called more than once; after the first call the file is null and nothing happens.
     */
    public void stop() {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccessFile = null;
        }
    }

    /**
     * Advances the index before reading, so the first call after getStartData yields frame 1.
     */
    public byte[] getNextData() throws IOException {
        packIndex += 1;
        return getNowData();
    }

    public void setOnUpgradeListener(OnUpgradeListener listener) {
        this.listener = listener;
    }


    /**
     * 计算单个字节的CRC值.
     */
    private int crc8Check(int crc, int value) {
        // 为指定的初始值crc和新的字节获取CRC值

        crc = crc ^ value;
        crc = crc & 0xFF;
        // Shifts right eight times and XORs the reflected polynomial 0x8C whenever the bit shifted
        // out is 1; the masks keep crc within 0 to 255.
        for (int i = 0; i < 8; i++) {
            if ((crc & 0x01) != 0) {
                crc = (crc >> 1) ^ 0x8c;
                crc = crc & 0xFF;
            } else {
                crc = crc >> 1;
            }
        }
        return crc & 0xFF;
    }

    /**
     * Receives only the failure messages sent by start.
     */
    public interface OnUpgradeListener {
        void failed(String msg);
    }
}
