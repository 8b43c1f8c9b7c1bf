package com.galnenor.iot.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BLE thermometer (device side of the GATT link), played through Robolectric's
 * Bluetooth shadows: it accepts the connection, offers Device Information (180a: model 2a24, software
 * version 2a28) and the vendor service fff0 (fff1 newest record index, fff2 delay/interval config,
 * fff3 record notifications, fff4 range request, fffA MTU), keeps what is written to fff2 and answers
 * a range written to fff4 with fff3 packets (4-byte little-endian first index, then 16-bit
 * little-endian hundredths of a degree). It logs one reading per configured interval; the newest is
 * record {@link #records}.size().
 */
public class Thermometer {

	static UUID uuid(String s) {
		return UUID.fromString(s.length() == 4 ? "0000" + s + "-0000-1000-8000-00805f9b34fb" : s);
	}

	public final BluetoothDevice device;
	public final String model;
	public final String version;
	/** fff2 as the device holds it: delay (5 s units), 0, interval (30 s units), 0. */
	public byte[] config = { 0, 0, 10, 0 };
	/** Logged readings, oldest first: record i+1 = records.get(i). */
	public final List<Float> records = new ArrayList<Float>();
	/** Ranges asked for through fff4. */
	public final List<int[]> requested = new ArrayList<int[]>();
	public int connections;

	private final Handler air = new Handler(Looper.getMainLooper());

	public Thermometer(String mac, String model, String version) {
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		this.model = model;
		this.version = version;
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Interval between two records in ms, as the device's fff2 says. */
	public long stepMs() {
		return (config[2] & 0xff) * 30000L;
	}

	private void accept(BluetoothGatt gatt) {
		connections++;
		BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		info.addCharacteristic(readable("2a24", model.getBytes(StandardCharsets.UTF_8)));
		info.addCharacteristic(readable("2a28", version.getBytes(StandardCharsets.UTF_8)));
		BluetoothGattService mmc = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic count = readable("fff1", null);
		BluetoothGattCharacteristic cfg = new BluetoothGattCharacteristic(uuid("fff2"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(uuid("fff3"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		data.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		mmc.addCharacteristic(count);
		mmc.addCharacteristic(cfg);
		mmc.addCharacteristic(data);
		mmc.addCharacteristic(writable("fff4"));
		mmc.addCharacteristic(writable("0000fffA-0000-1000-8000-00805f9b34fb"));
		shadowOf(gatt).addDiscoverableService(info);
		shadowOf(gatt).addDiscoverableService(mmc);
		shadowOf(gatt).allowCharacteristicNotification(data);

		final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				// values as the device holds them when the phone reads
				cfg.setValue(config.clone());
				count.setValue(le32(records.size()));
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
				app.onCharacteristicRead(g, c, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				byte[] v = c.getValue();
				String u = c.getUuid().toString();
				if (u.equals(uuid("fff2").toString())) {
					config = v.clone();
				}
				app.onCharacteristicWrite(g, c, status);
				if (u.equals(uuid("fff4").toString())) {
					int from = le32(v, 0), to = le32(v, 4);
					requested.add(new int[] { from, to });
					air.post(() -> send(app, g, data, Math.max(from, 1), Math.min(to, records.size())));
				}
			}

			@Override
			public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
				app.onMtuChanged(g, mtu, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}
		});
		// the device answers the connection request
		air.post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
	}

	/** fff3 packets of up to 8 records for the range from..to. */
	private void send(BluetoothGattCallback app, BluetoothGatt g, BluetoothGattCharacteristic data, int from, int to) {
		for (int first = from; first <= to; first += 8) {
			int n = Math.min(8, to - first + 1);
			byte[] p = new byte[4 + 2 * n];
			System.arraycopy(le32(first), 0, p, 0, 4);
			for (int k = 0; k < n; k++) {
				int centi = Math.round(records.get(first + k - 1) * 100);
				p[4 + 2 * k] = (byte) (centi & 0xff);
				p[5 + 2 * k] = (byte) ((centi >> 8) & 0xff);
			}
			data.setValue(p);
			app.onCharacteristicChanged(g, data);
		}
	}

	private static BluetoothGattCharacteristic readable(String id, byte[] value) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		c.setValue(value);
		return c;
	}

	private static BluetoothGattCharacteristic writable(String id) {
		return new BluetoothGattCharacteristic(uuid(id),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	}

	static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	static int le32(byte[] b, int o) {
		return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
	}
}
