// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary), written for this project.
package cn.com.heaton.blelibrary.ble.model;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The service UUIDs of a raw advertisement (AD types 0x02-0x07). */
public final class ScanRecord {
    private static final long BASE_LSB = 0x800000805F9B34FBL; // 0000xxxx-0000-1000-8000-00805f9b34fb
    private static final long BASE_MSB = 0x0000000000001000L;

    private final List<ParcelUuid> serviceUuids;

    private ScanRecord(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    /** The advertised service UUIDs, or null when there are none. */
    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /** Parses length-type-data structures; returns null for null input, stops at a malformed one. */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        List<ParcelUuid> uuids = new ArrayList<>();
        int i = 0;
        while (i < bytes.length) {
            int len = bytes[i] & 0xFF;
            if (len == 0 || i + len >= bytes.length) {
                break;
            }
            int type = bytes[i + 1] & 0xFF;
            int start = i + 2;
            int end = i + 1 + len;
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4 : type == 0x06 || type == 0x07 ? 16 : 0;
            for (int p = start; size > 0 && p + size <= end; p += size) {
                uuids.add(new ParcelUuid(uuidAt(bytes, p, size)));
            }
            i = end;
        }
        return new ScanRecord(uuids.isEmpty() ? null : uuids);
    }

    // Little-endian: 16/32-bit values sit in the Bluetooth base UUID; 128-bit ones are reversed whole.
    private static UUID uuidAt(byte[] b, int p, int size) {
        if (size == 16) {
            long lsb = 0;
            long msb = 0;
            for (int k = 7; k >= 0; k--) {
                lsb = (lsb << 8) | (b[p + k] & 0xFF);
                msb = (msb << 8) | (b[p + 8 + k] & 0xFF);
            }
            return new UUID(msb, lsb);
        }
        long v = 0;
        for (int k = size - 1; k >= 0; k--) {
            v = (v << 8) | (b[p + k] & 0xFF);
        }
        return new UUID(BASE_MSB | (v << 32), BASE_LSB);
    }

    @Override
    public String toString() {
        return "ScanRecord{serviceUuids=" + serviceUuids + "}";
    }
}
