/*
 * Runs one Bluetooth LE lock session: it scans for a device whose advertised name equals the
 * requested lock number, connects to it, enables notifications on one fixed service and
 * characteristic pair, and then exchanges hex commands over that same characteristic. Control
 * flows from requestBle to startScan, scanCallback and connectDevice, then through
 * connectCallback.onReady to enableNotify. From then on, every notification goes through
 * handleReceivedData, which dispatches on the reply's first field. An ID reply triggers the
 * handshake from buildHandshakeCommand, an LK reply with field 2 equal to "1" triggers a fixed
 * follow-up command, and STA replies publish field 2 on the "ble_lock" LiveEventBus channel. The
 * shared state is lockNo, the remembered bleDevice and a main-looper handler that delays the
 * follow-up steps by one second each.
 */
package com.zalraren.fusion.mall_repair.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.RequiresApi
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils as q
import com.blankj.utilcode.util.PermissionUtils
import com.zalraren.fusion.mall_repair.base.BluetoothUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.UUID

/**
 * Obtained through getInstance, so the scan, connection and command state all live in one object.
 */
class BleLockManager {
    /**
     * The name that scanCallback compares against; requestBle assigns it before calling startScan,
     * the only place that hands scanCallback to the library.
     */
    private lateinit var lockNo: String

    companion object {
        @JvmStatic
        private var instance: BleLockManager? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards, because
         * ensureInstance only builds a new object while instance is null.
         */
        fun getInstance(): BleLockManager {
            instance = ensureInstance()
            return instance!!
        }

        private fun ensureInstance() =
            instance ?: BleLockManager()
    }


    /**
     * Bound to the main looper, so the delayed enableNotify, handshake and follow-up writes all
     * run on the main thread.
     */
    private var handler: Handler? = null

    //服务 uuid
    private val serviceUuid: String = "0000ffe0-0000-1000-8000-00805f9b34fb"

    //特征 uuid
    private val characteristicUuid: String = "0000ffe1-0000-1000-8000-00805f9b34fb"

    private var ble: Ble<BleDevice>

    /**
     * The last device passed to connectDevice; sendCommand and resetBle act on it, and it stays
     * null until the first connection attempt.
     */
    private var bleDevice: BleDevice? = null

    /**
     * Stops any scan already running in the shared Ble instance before this manager starts its
     * own.
     */
    init {
        q.i("BLUE_LOG   --------init------------")
        ble = Ble.getInstance()
        ble.stopScan()
        Timer()
        handler = Handler(Looper.getMainLooper())

    }


    /**
     * Acts only on devices whose advertised name is non-empty and equal to lockNo; the check runs
     * under ble.locker, so scan results are handled one at a time.
     */
    private val scanCallback = object :
        BleScanCallback<BleDevice>() {
        //返回带广播包 信息的 方法
        @SuppressLint("NewApi")
        override fun onLeScan(device: BleDevice, rssi: Int, scanRecord: ByteArray) {
            synchronized(ble.locker) {
                if (!TextUtils.isEmpty(device.getBleName())) {
                    if (device.getBleName() == lockNo) {
                        q.i("BLUE_LOG", "device: $device")
                        //判断当前正在扫描 ，停止扫描
                        if (ble.isScanning()) {
                            q.i("BLUE_LOG", "停止扫描:-----------")
                            ble.stopScan()
                        }
                        // Scanning ends at the first match, and the isConnected check keeps an
                        // already linked device from being connected again.
                        if (!device.isConnected()) {//判断设备是否连接
                            q.i("BLUE_LOG", "开始连接设备:-----------")
                            connectDevice(device)
                        } else {
                            q.i("BLUE_LOG", "设备已连接: ------------")
                        }
                    }
                }
            }
        }

        // Only logs: each known library error code maps to its own message, unknown codes fall
        // into the empty else branch, and nothing is retried.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            q.i("BLUE_LOG", "onScanFailed: $errorCode")
            when (errorCode) {
                2000 -> {
                    q.i("BLUE_LOG蓝牙框架没有初始化")
                }
                2001 -> {
                    q.i("BLUE_LOG蓝牙重复初始化")
                }
                2005 -> {
                    q.i("BLUE_LOG蓝牙不支持")
                }
                2006 -> {
                    q.i("BLUE_LOG蓝牙未打开")
                }
                2007 -> {
                    q.i("BLUE_LOG无效蓝牙")
                }
                2008 -> {
                    q.i("BLUE_LOG蓝牙权限错误")
                }
                2009 -> {
                    q.i("BLUE_LOG没有找到设备")
                }
                2010 -> {
                    q.i("BLUE_LOG无效地址")
                }
                2020 -> {
                    q.i("BLUE_LOG重复开始扫描")
                }
                2021 -> {
                    q.i("BLUE_LOG重复停止扫描")
                }
                2022 -> {
                    q.i("BLUE_LOG频繁扫描")
                }
                2023 -> {
                    q.i("BLUE_LOG蓝牙扫描出错")
                }
                2030 -> {
                    q.i("BLUE_LOG蓝牙重复连接")
                }
                2031 -> {
                    q.i("BLUE_LOG蓝牙连接失败")
                }
                2032 -> {
                    q.i("BLUE_LOG蓝牙连接错误")
                }
                2033 -> {
                    q.i("BLUE_LOG蓝牙连接异常")
                }
                2034 -> {
                    q.i("BLUE_LOG蓝牙连接超时")
                }
                2035 -> {
                    q.i("BLUE_LOG蓝牙最大连接数量异常")
                }
                2040 -> {
                    q.i("BLUE_LOG蓝牙没有服务")
                }
                2041 -> {
                    q.i("BLUE_LOG蓝牙设备为空")
                }
                2045 -> {
                    q.i("BLUE_LOG蓝牙设备id未初始化")
                }
                2050 -> {
                    q.i("BLUE_LOG蓝牙CharaUuid为空")
                }
                else -> {}
            }
        }
    }


    /**
     * One shared callback object for every connect call; resetBle unregisters it.
     */
    private val connectCallback =
        object : cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleDevice>() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onServicesDiscovered(device: BleDevice, gatt: BluetoothGatt) {
                super.onServicesDiscovered(device, gatt)
                q.i("BLUE_LOG   onServicesDiscovered: " + device.getBleName())
                // Requests an MTU of 35 once services are known; nothing here waits for the
                // result.
                gatt.requestMtu(35)
            }

            // Only logs the new state; nothing is reset or retried on disconnect.
            override fun onConnectionChanged(device: BleDevice) {
                q.i("BLUE_LOG   onConnectionChanged: " + device.getConnectionState() + Thread.currentThread().name)
                if (device.isConnected()) {
                    q.i("BLUE_LOG   已连接----")
                } else if (!device.isConnecting() && device.isDisconnected()) {
                    q.i("BLUE_LOG   AndroidBLE 断开连接，重连")
                }
            }


            // Like onScanFailed, only logs the failure code.
            override fun onConnectFailed(device: BleDevice, errorCode: Int) {
                super.onConnectFailed(device, errorCode)
                q.i("BLUE_LOG", "onConnectFailed: " + errorCode)
                when (errorCode) {
                    2000 -> {
                        q.i("BLUE_LOG   蓝牙框架没有初始化")
                    }
                    2001 -> {
                        q.i("BLUE_LOG   蓝牙重复初始化")
                    }
                    2005 -> {
                        q.i("BLUE_LOG   蓝牙不支持")
                    }
                    2006 -> {
                        q.i("BLUE_LOG   蓝牙未打开")
                    }
                    2007 -> {
                        q.i("BLUE_LOG   无效蓝牙")
                    }
                    2008 -> {
                        q.i("BLUE_LOG   蓝牙权限错误")
                    }
                    2009 -> {
                        q.i("BLUE_LOG   没有找到设备")
                    }
                    2010 -> {
                        q.i("BLUE_LOG   无效地址")
                    }
                    2020 -> {
                        q.i("BLUE_LOG   重复开始扫描")
                    }
                    2021 -> {
                        q.i("BLUE_LOG   重复停止扫描")
                    }
                    2022 -> {
                        q.i("BLUE_LOG   频繁扫描")
                    }
                    2023 -> {
                        q.i("BLUE_LOG   蓝牙扫描出错")
                    }
                    2030 -> {
                        q.i("BLUE_LOG   蓝牙重复连接")
                    }
                    2031 -> {
                        q.i("BLUE_LOG   蓝牙连接失败")
                    }
                    2032 -> {
                        q.i("BLUE_LOG   蓝牙连接错误")
                    }
                    2033 -> {
                        q.i("BLUE_LOG   蓝牙连接异常")
                    }
                    2034 -> {
                        q.i("BLUE_LOG   蓝牙连接超时")
                    }
                    2035 -> {
                        q.i("BLUE_LOG   蓝牙最大连接数量异常")
                    }
                    2040 -> {
                        q.i("BLUE_LOG   蓝牙没有服务")
                    }
                    2041 -> {
                        q.i("BLUE_LOG   蓝牙设备为空")
                    }
                    2045 -> {
                        q.i("BLUE_LOG   蓝牙设备id未初始化")
                    }
                    2050 -> {
                        q.i("BLUE_LOG   蓝牙CharaUuid为空")
                    }
                }
            }

            override fun onReady(device: BleDevice) {
                super.onReady(device)
                // Notifications are enabled one second after the library reports the device ready,
                // on the main thread.
                handler?.postDelayed({
                    enableNotify(device)
                }, 1000)

            }


        }

    /**
     * Subscribes to the fixed characteristic under the fixed service. Once the subscription
     * succeeds, the first fixed command is written, and each later notification value is passed to
     * handleReceivedData, which drives the rest of the exchange.
     */
    fun enableNotify(device: BleDevice) {
        q.i("BLUE_LOG   blueNotify:---------- $ble")
        ble.enableNotifyByUuid(
            device,
            true,
            UUID.fromString(serviceUuid),
            UUID.fromString(characteristicUuid),
            object :
                cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback<BleDevice>() {
                override fun onNotifySuccess(device: BleDevice) {
                    super.onNotifySuccess(device)
                    q.i("BLUE_LOG   app连接设备成功---唤醒----onNotifySuccess: " + device.getBleName())

                    // Starts the exchange; the replies arrive through onChanged.
                    sendCommand("3C0749442A30F9")
                }

                override fun onChanged(device: BleDevice, characteristic: BluetoothGattCharacteristic) {
                    handleReceivedData(characteristic.value)
                }
            })
    }

    //开始扫描
    private fun startScan() {
        // Shows a toast and returns when Bluetooth is off; a call while a scan is running only
        // shows a toast, so only one scan runs at a time.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            ToastUtils.showShort("请开启手机蓝牙")
            return
        }
        if (!ble.isScanning()) {
            ble.startScan(scanCallback)
        }else{
            ToastUtils.showShort("蓝牙正在扫描")
        }
    }

    //重置 手动断开蓝牙，取消回调
    fun resetBle() {
        // Disconnects the remembered device if there is one, then unregisters connectCallback;
        // bleDevice keeps its value afterwards.
        bleDevice?.let {
            q.i("BLUE_LOG--------resetBLE 断开连接-- ")
            ble.disconnect(it)
        }
        ble.cancelCallback(connectCallback)
    }

    /**
     * Entry point: stores the lock name, asks for the LOCATION permission group, and starts
     * scanning only when that is granted and Bluetooth is on; a denial only shows a toast.
     */
    fun requestBle(lockName: String) {
        q.i("BLUE_LOG   --------requestBle------------")
        this.lockNo = lockName
        val permissionUtils = PermissionUtils.permission("LOCATION")
        permissionUtils.callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                if (BluetoothUtils.isBluetoothEnabled()) {
                    startScan()
                } else {
                    ToastUtils.showShort("请开启蓝牙")
                }

            }

            override fun onDenied() {
                ToastUtils.showShort("请开启定位权限")
            }
        })
        permissionUtils.request()
    }

    /**
     * Converts the hex string to bytes and writes them to the same characteristic used for
     * notifications, with a new WriteCallback for each write; with no remembered device it only
     * logs.
     */
    fun sendCommand(command: String) {
        q.i("BLUE_LOG   sendCommond-------  $command" + " bleDevice " + bleDevice)
        bleDevice?.let {
            val b=  cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexStr2Bytes(command)
            ble.writeByUuid(
                bleDevice,b,
                UUID.fromString(serviceUuid),
                UUID.fromString(characteristicUuid),
                WriteCallback()
            )
        }?: kotlin.run { q.i("BLUE_LOG   bleDevice 为null ") }
    }


    /**
     * Null is ignored; otherwise the device becomes the target for sendCommand before the connect
     * call starts.
     */
    fun connectDevice(bleDevice: BleDevice?) {
        if (bleDevice == null) {
            return
        }
        this.bleDevice = bleDevice
        q.i("BLUE_LOG    App开始 连接设备---connectDevice-----设备是否连接--- " + bleDevice.isConnected())
        ble.connect(bleDevice, connectCallback)
    }

    /** 数据拼接 */
    @SuppressLint("SetTextI18n")
    fun handleReceivedData(bs: ByteArray?) {
        ///解析数据

        val cmdReceive: String = cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bs).replace("[", "").replace(
            "]",
            ""
        )
        // The bytes become comma-separated hex text with the brackets stripped. At least five
        // items are needed because the first three and last two are dropped: eight items keep
        // indices 3 to 5, and exactly five leave an empty message.
        val split = cmdReceive.split(",")
        if (split.size < 5) {
            return
        }
        //先只截取数据的message
        val dataString: List<String> = split.subList(3, split.size - 2)
        // The kept items are trimmed and joined into one hex string for CodecHelper.decode.
        val buff = StringBuffer()
        dataString.forEach { s1 ->
            buff.append(s1.trim())
        }
        // Commas and asterisks in the decoded text both act as field separators; field 0 selects
        // the handler, and any other value is ignored.
        val parseList =
            CodecHelper.decode(buff.toString().trim())
                .replace(",", "*").split("*")
        q.i("BLUE_LOG   原始数据 $parseList")
        when (parseList[0]) {
            "ID" -> {
                handleIdResponse(parseList)
            }

            "LK" -> {
                handleLockAck(parseList)
            }

            "STA" -> {
                // handleHeartbeat receives the joined hex rather than parseList and decodes it
                // again the same way.
                handleHeartbeat(buff)
            }

        }

    }

    /**
     * Field 2 is posted on the "ble_lock" channel, and the log reads "1" as open and anything else
     * as closed; replies with fewer than three fields post nothing.
     */
    private fun handleHeartbeat(buff: StringBuffer) {
        val returnDataString =
            CodecHelper.decode(buff.toString().trim())
                .replace(",", "*").split("*")
        q.i("BLUE_LOG   硬件反馈的心跳信息 $returnDataString")
        if (returnDataString.size > 2) {
            q.i("BLUE_LOG----lockState------- " + if (returnDataString[2] == "1") "开" else "关")//1开 0关
            LiveEventBus.get<String>("ble_lock").post(returnDataString[2])

        }

    }

    /**
     * Field 1 must have at least 20 characters, because buildHandshakeCommand cuts it into two
     * 10-character halves; field 2 is passed on as the network state, and the handshake is written
     * one second later.
     */
    private fun handleIdResponse(parseList: List<String>) {
        q.i("BLUE_LOG    硬件反馈的设备信息 $parseList")
        if (parseList.size > 2) {
            val deviceId = parseList[1]
            val state = parseList[2]
            if (deviceId.length >= 20) {

                handler?.postDelayed({
                    //解析 ID后，进行一次 握手操作加密
                    sendCommand(buildHandshakeCommand(deviceId, state))
                }, 1000)

            }
        }
    }

    //解析握手返回值
    private fun handleLockAck(parseList: List<String>) {
        q.i("BLUE_LOG    硬件反馈握手信息 $parseList")
        // Only a reply with field 2 equal to "1" moves the exchange on; short replies and other
        // values end it here.
        if (parseList.size > 2 && parseList[2] == "1") {
            //1秒后发送 心跳命令
            handler?.postDelayed({
                sendCommand("3C085354412A303D")
            }, 1000)
        }
    }

    /** 组装时间 */
    private fun joinTimeHex(list: List<String>): String {
        // Each non-empty decimal field becomes hex, padded with a leading zero when it is one
        // character, with a space between items. For 09, 30 and 45 the result is "09 1e 2d", which
        // the caller uppercases. A non-numeric field throws NumberFormatException from toInt.
        q.i("BLUE_LOG   getAllTimeByte time  $list ")
        val allTime = StringBuffer()
        for (i in list.indices) {
            if (list[i].isNullOrEmpty()) {
                continue
            }
            val hexString: String = Integer.toHexString(list[i].toInt())
            val result = if (hexString.length == 2) hexString else "0$hexString";
            allTime.append(result)
            if (i != list.size - 1) {
                allTime.append(" ")
            }
        }

        return allTime.toString()
    }


    /**
     * Same conversion without the last field, used only in the log of buildHandshakeCommand; 09,
     * 30 and 45 give "09 1e".
     */
    private fun joinTimeHexExceptLast(list: List<String>): String {
        val time = StringBuffer()
        for (i in 0 until list.size - 1) {
            val hexString: String = Integer.toHexString(list[i].toInt())
            val result = if (hexString.length == 2) hexString else "0$hexString";
            time.append(result)
            if (i != list.size - 2) {
                time.append(" ")
            }
        }

        return time.toString()
    }


    /**
     * Concatenates the last three fields unchanged, so 09, 30 and 45 give "093045"; the list must
     * hold at least three items.
     */
    private fun joinLastThree(nowTime: List<String>):String {
        val timeThree = StringBuffer()
        for (i in (nowTime.size - 3) until nowTime.size) {
            timeThree.append(nowTime[i])
        }
       return timeThree.toString()
    }

    /**
     * Builds the encrypted handshake for a device id of at least 20 characters. The current time
     * is split into yy, MM, dd, HH, mm and ss fields; with netState "1" all six are used,
     * otherwise the first three are replaced by the fields of fakeTime. The two id halves, the two
     * CodecHelper.xorDeviceTime results and the hex time are joined into a key, which goes through
     * CodecHelper.md5 and then keys the Xxtea encryption of a fixed text.
     */
    fun buildHandshakeCommand(deviceId: String, netState: String): String {
        //本地发送时间
        val timeStampStr = formatTimestamp(System.currentTimeMillis())
        val nowTime = timeStampStr.split("-")
        q.i("BLUE_LOG   nowTime $nowTime")
        // seconds is the ss field; in both branches addTimeOffset receives it separately from the
        // other five fields.
        val seconds = nowTime.last()
        var timeAll = StringBuffer()
        var timeThree =StringBuffer()
        var timeOffset: String
        if (netState == "1") {
            timeAll = timeAll.append(joinTimeHex(nowTime).uppercase())
            timeThree=timeThree.append(joinLastThree(nowTime).uppercase())
            timeOffset = CodecHelper.addTimeOffset(seconds, nowTime.take(nowTime.size - 1))
            q.i("BLUE_LOG   nowTime $timeStampStr time  ${joinTimeHexExceptLast(nowTime)}   timeAll  $timeAll  timeThree  $timeThree ")
        } else {
            val fakeTime = "18 12 21"
            val time = buildTimeList(fakeTime, nowTime)
            timeAll = timeAll.append(joinTimeHex(time).uppercase())
            timeThree=timeThree.append(joinLastThree(time).uppercase())
            timeOffset = CodecHelper.addTimeOffset(seconds, time.take(time.size - 1))
        }
        //a1-a26
        var a13 = CodecHelper.xorDeviceTime(deviceId.substring(0, 10), CodecHelper.deriveKey(timeOffset))
        var a25 = CodecHelper.xorDeviceTime(deviceId.substring(10, 20), timeOffset)
        val combine: MutableList<String> =
            java.util.ArrayList()
        combine.add(deviceId.substring(0, 10).uppercase())
        combine.add(deviceId.substring(10, 20).uppercase())
        combine.add(a13)
        combine.add(a25)
        combine.add(timeAll.toString().uppercase(Locale.getDefault()))
        // The list's toString gives "a, b, c"; stripping brackets, commas and all whitespace,
        // including the spaces inside timeAll, leaves the five parts concatenated.
        var key = combine.toString().replace("[", "").replace("]", "").replace(",", "")
            .replace("\\s".toRegex(), "")
        q.i("BLUE_LOG    a1-a26 $combine 转化后 key $key")

        val keyTea = CodecHelper.md5(key, true, 16)
        q.i("BLUE_LOG    MD5加密。。  $keyTea")
        val encrypt = Xxtea.encryptString("[LINK*1]", Xxtea.toKeyInts(keyTea))
        q.i("BLUE_LOG    TEA加密。。  $encrypt")
        // timeThree holds the HHmmss digits, such as "093045". The command is fixed hex pieces
        // around this hex text and the ciphertext, with all whitespace removed.
        val hexTime = CodecHelper.stringToHex(timeThree.toString())
        val build = StringBuilder()
        val sendString =
            build.append("3C145B").append(hexTime).append("2A").append(encrypt).append("5D")
                .replace("\\s".toRegex(), "")
        q.i("BLUE_LOG    握手命令。。  $sendString convertStringToHex $hexTime")
        return sendString

    }

    /**
     * Uses the default time zone and locale, so the handshake follows the phone's clock; the
     * two-digit fields make the split on '-' give exactly six items.
     */
    @SuppressLint("SimpleDateFormat")
    fun formatTimestamp(timeStamp: Long): String {
        val sdf = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        return sdf.format(timeStamp)
    }

    /**
     * Returns the three fields of fakeTime followed by the last three of nowTime (HH, mm and ss),
     * six fields in all like the real time.
     */
    private fun buildTimeList(
        fakeTime: String,
        nowTime: List<String>
    ): MutableList<String> {
        val time =
            fakeTime.split(" ").toMutableList()
        for (i in nowTime.size - 3 until nowTime.size) {
            time.add(nowTime[i])
        }
        return time
    }

}
