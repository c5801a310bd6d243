/*
 * Walks the raw advertising bytes to the first name record and accepts the board only when that
 * name matches exactly, returning an info object of type GENERIC that carries the name.
 */
package com.elrofen.app.blecontrol.policy.stble.NRG.fwUpgrade;

import com.st.BlueSTSDK.Node;
import com.st.BlueSTSDK.Utils.advertise.AdvertiseFilter;
import com.st.BlueSTSDK.Utils.advertise.BleAdvertiseInfo;

/**
 * Accepts a BlueNRG board in firmware-upgrade mode: its advertised local name equals the name
 * given (ES010, ES020, ES030 or SH010).
 */
public class BlueNRGAdvertiseFilter implements AdvertiseFilter {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    private final String mName;

    public BlueNRGAdvertiseFilter(String name) {
        mName = name;
    }

    @Override
    public BleAdvertiseInfo filter(byte[] advData) {
        // AD structures: length (type + data), type, data.
        int i = 0;
        // A zero length byte ends the walk, and so does having too few bytes left for a length and
        // a type.
        while (advData != null && i + 1 < advData.length && advData[i] > 0) {
            int len = advData[i] & 0xFF;
            int type = advData[i + 1] & 0xFF;
            // The length counts the type byte too, so the name is len - 1 bytes starting at i + 2;
            // for example, 06 09 'E' 'S' '0' '1' '0' gives ES010, and the bound check 0+1+6 <= 7
            // holds.
            if ((type == TYPE_COMPLETE_NAME || type == TYPE_SHORT_NAME) && i + 1 + len <= advData.length) {
                String name = new String(advData, i + 2, len - 1);
                // Only the first name record is checked; a mismatch rejects the board without
                // looking at later records.
                return name.equals(mName) ? new BlueNRGAdvertiseInfo(name) : null;
            }
            // Skips the length byte plus len bytes to reach the next record.
            i += len + 1;
        }
        return null;
    }

    public static class BlueNRGAdvertiseInfo implements BleAdvertiseInfo {
        private final String name;

        public BlueNRGAdvertiseInfo(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Node.Type getBoardType() {
            return Node.Type.GENERIC;
        }
    }
}
