/*
 * Runs one BLE lock session. It scans for a device whose advertised name equals lockNo, connects,
 * and turns on notifications for a fixed service and characteristic pair. It then runs an exchange
 * driven by the device's replies, where each notification is decoded into star-separated fields
 * and dispatched by its first field. Once notifications are on, a fixed command is written. An
 * "ID" reply triggers a handshake built from the device id and the current time, an "LK" reply
 * whose third field is "1" triggers the open command, and an "LC" reply posts its third field to
 * the "ble_open_lock" LiveEventBus channel. Callers take the single instance from getInstance,
 * start with requestBle and end with resetBLE.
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
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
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
 * The constructor is private, so the companion's getInstance is the only way to create or reach
 * the controller, and all of its state is shared by every caller.
 */
class BleLockController private constructor() {

    /**
     * Library singleton used for scanning, connecting, writing and notifications. The connect
     * callback is also cancelled on it in resetBLE.
     */
    private val ble: cn.com.heaton.blelibrary.ble.Ble<BleDevice> = cn.com.heaton.blelibrary.ble.Ble.getInstance()

    /**
     * Target of every write. Only connectDevice sets it, and resetBLE disconnects it without
     * clearing it.
     */
    private var connectedDevice: BleDevice? = null

    /**
     * Set by requestBle and compared with each scanned device name, so requestBle must run before
     * any scan result arrives.
     */
    private lateinit var lockNo: String //需要连接的蓝牙设备的id

    /** 蓝牙服务 */
    private val serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb"
    /** 指令通道 */
    private val characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb"

    /**
     * Delayed steps of the exchange are posted here, so they run on the main thread about one
     * second after the event that schedules them.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        q.i("BLUE_LOG   --------init------------")
        // Stops any scan still running in the library, so this controller starts from a known scan
        // state.
        ble.stopScan()
        Timer()  //定时任务
    }

    /**
     * Reacts only to the first result whose name equals lockNo. It stops the scan and starts a
     * connection, and ignores every other device.
     */
    private val scanCallback = object : BleScanCallback<BleDevice>() {
        @SuppressLint("NewApi")
        override fun onLeScan(device: BleDevice, rssi: Int, scanRecord: ByteArray) {
            // Holds the library's lock, so stopping the scan and starting the connection do not
            // interleave with other code that takes the same lock.
            synchronized(ble.getLocker()) {
                // Devices with an empty name are skipped before the comparison with lockNo.
                if (!TextUtils.isEmpty(device.getBleName()) && device.getBleName() == lockNo) {
                    q.i("BLUE_LOG", "device: $device")
                    if (ble.isScanning()) {
                        q.i("BLUE_LOG", "停止扫描:-----------")
                        ble.stopScan()
                    }
                    if (!device.isConnected()) {
                        q.i("BLUE_LOG", "开始连接设备:-----------")
                        connectDevice(device)
                    } else {
                        q.i("BLUE_LOG", "设备已连接: ------------")
                    }
                }
            }
        }

        // Only logs the failure code: nothing is retried and no caller is notified.
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            q.i("BLUE_LOG", "onScanFailed: $errorCode")
            when (errorCode) {
                2005 -> q.i("BLUE_LOG\u84dd\u7259\u4e0d\u652f\u6301")         //蓝牙不支持
                2006 -> q.i("BLUE_LOG\u84dd\u7259\u672a\u6253\u5f00")    //蓝牙未打开
                2007 -> q.i("BLUE_LOG\u65e0\u6548\u84dd\u7259") //无效蓝牙
                2008 -> q.i("BLUE_LOG\u84dd\u7259\u6743\u9650\u9519\u8bef")
                2009 -> q.i("BLUE_LOG\u6ca1\u6709\u627e\u5230\u8bbe\u5907") //没有找到设备
                2010 -> q.i("BLUE_LOG\u65e0\u6548\u5730\u5740")                                //无效的地址

                2020 -> q.i("BLUE_LOG\u91cd\u590d\u5f00\u59cb\u626b\u63cf") //重复开始扫描
                2021 -> q.i("BLUE_LOG\u91cd\u590d\u505c\u6b62\u626b\u63cf") //重复停止扫描
                2022 -> q.i("BLUE_LOG\u9891\u7e41\u626b\u63cf")    //频繁扫描
                2023 -> q.i("BLUE_LOG\u84dd\u7259\u626b\u63cf\u51fa\u9519")      //扫描出错

                2001 -> q.i("BLUE_LOG\u84dd\u7259\u91cd\u590d\u521d\u59cb\u5316") // 重复初始化
                2000 -> q.i("BLUE_LOG\u84dd\u7259\u6846\u67b6\u6ca1\u6709\u521d\u59cb\u5316")  //蓝牙框架没有初始化

                2030 -> q.i("BLUE_LOG\u84dd\u7259\u91cd\u590d\u8fde\u63a5") //正在连接中
                2031 -> q.i("BLUE_LOG\u84dd\u7259\u8fde\u63a5\u5931\u8d25")  //连接失败
                2032 -> q.i("BLUE_LOG\u84dd\u7259\u8fde\u63a5\u9519\u8bef")   //连接错误
                2033 -> q.i("BLUE_LOG\u84dd\u7259\u8fde\u63a5\u5f02\u5e38") //连接异常
                2035 -> q.i("BLUE_LOG\u84dd\u7259\u6700\u5927\u8fde\u63a5\u6570\u91cf\u5f02\u5e38") //超最大连接数量异常
                2034 -> q.i("BLUE_LOG\u84dd\u7259\u8fde\u63a5\u8d85\u65f6") //连接超时

                2041 -> q.i("BLUE_LOG\u84dd\u7259\u8bbe\u5907\u4e3a\u7a7a")  //蓝牙设备为空
                2040 -> q.i("BLUE_LOG\u84dd\u7259\u6ca1\u6709\u670d\u52a1") //蓝牙服务为空
                2045 -> q.i("BLUE_LOG\u84dd\u7259\u8bbe\u5907id\u672a\u521d\u59cb\u5316")      //设备id没有设置或错误

                2050 -> q.i("BLUE_LOG\u84dd\u7259CharaUuid\u4e3a\u7a7a")//蓝牙指令通道id为空
            }
        }
    }


    /**
     * 连接状态信息回调
     */
    private val connectCallback = object : cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleDevice>() {
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onServicesDiscovered(device: BleDevice, gatt: BluetoothGatt) {
            super.onServicesDiscovered(device, gatt)
            q.i("BLUE_LOG   onServicesDiscovered: ${device.getBleName()}")
            // Asks for an MTU of 35 once services are found. The connection flow continues in
            // onReady and does not wait for the MTU result here.
            gatt.requestMtu(35)
        }

        override fun onConnectFailed(device: BleDevice, status: Int) {
            super.onConnectFailed(device, status)
            q.i("BLUE_LOG", "onConnectFailed: $status")
            when (status) {
                2005 -> q.i("BLUE_LOG   蓝牙不支持"); // 蓝牙不支持
                2006 -> q.i("BLUE_LOG   蓝牙未打开"); //蓝牙未打开
                2007 -> q.i("BLUE_LOG   无效蓝牙");//无效蓝牙
                2008 -> q.i("BLUE_LOG   蓝牙权限错误")
                2009 -> q.i("BLUE_LOG   没有找到设备");//没有找到设备
                2010 -> q.i("BLUE_LOG   无效地址");//无效的地址

                2020 -> q.i("BLUE_LOG   重复开始扫描");//重复开始扫描
                2021 -> q.i("BLUE_LOG   重复停止扫描");//重复停止扫描
                2022 -> q.i("BLUE_LOG   频繁扫描");    //频繁扫描
                2023 -> q.i("BLUE_LOG   蓝牙扫描出错");      //扫描出错

                2001 -> q.i("BLUE_LOG   蓝牙重复初始化");// 重复初始化
                2000 -> q.i("BLUE_LOG   蓝牙框架没有初始化");  //蓝牙框架没有初始化

                2030 -> q.i("BLUE_LOG   蓝牙重复连接");//正在连接中
                2031 -> q.i("BLUE_LOG   蓝牙连接失败");  //连接失败
                2032 -> q.i("BLUE_LOG   蓝牙连接错误");   //连接错误
                2033 -> q.i("BLUE_LOG   蓝牙连接异常"); //连接异常
                2035 -> q.i("BLUE_LOG   蓝牙最大连接数量异常"); //超最大连接数量异常
                2034 -> q.i("BLUE_LOG   蓝牙连接超时"); //连接超时

                2041 -> q.i("BLUE_LOG   蓝牙设备为空");  //蓝牙设备为空
                2040 -> q.i("BLUE_LOG   蓝牙没有服务"); //蓝牙服务为空
                2045 -> q.i("BLUE_LOG   蓝牙设备id未初始化");     //设备id没有设置或错误

                2050 -> q.i("BLUE_LOG   蓝牙CharaUuid为空");
            }
        }

        override fun onReady(device: BleDevice) {
            super.onReady(device)
            // Notifications are turned on one second after the library reports the device ready.
            // The notify success callback then sends the first command.
            handler.postDelayed(Runnable {
                enableNotify(device)     // 开启通知要使用你连接的蓝牙的UUID
            }, 1000)
        }

        // Only logs state changes. A disconnect is not followed by a reconnect here.
        override fun onConnectionChanged(device: BleDevice) {
            q.i("BLUE_LOG   onConnectionChanged: ${device.getConnectionState()}${Thread.currentThread().name}")
            if (device.isConnected()) {
                q.i("BLUE_LOG   已连接----")
            } else if (!device.isConnecting()) {
                if (device.isDisconnected()) { //AndroidBLE 断开连接，重连
                    q.i("BLUE_LOG   AndroidBLE 断开连接，重连");
                }
            }
        }
    }

    /**
     * Converts each non-empty decimal string to lowercase hex, padding single digits to two
     * characters. For example, ["7","10","255"] gives "07 0a ff". Values above 255 keep three
     * digits ("300" gives "12c"), and a non-numeric entry throws NumberFormatException.
     */
    private fun getAllTimeByte(list: List<String>): String {
        q.i("BLUE_LOG   getAllTimeByte time  $list ")
        val sb = StringBuffer()
        list.indices.forEach { index ->
            if (!list[index].isNullOrEmpty()) {
                var s16 = Integer.toHexString(list[index].toInt())
                if (s16.length != 2) {
                    s16 = "0$s16"
                }
                sb.append(s16)
                if (index != list.size - 1) sb.append(" ")
            }
        }
        return sb.toString()
    }

    /**
     * Same conversion as getAllTimeByte, but it skips the last element and does not skip empty
     * entries. For example, ["7","10","255"] gives "07 0a". An empty list gives "".
     */
    private fun getTimeByte(list: List<String>): String {
        val sb = StringBuffer()
        for (index in 0 until list.size - 1) {
            var strResult = Integer.toHexString(list[index].toInt())
            if (strResult.length != 2) strResult = "0$strResult"
            sb.append(strResult)
            if (index != list.size - 2) sb.append(" ")
        }
        return sb.toString()
    }

    /**
     * Joins the last three entries as they are, without any hex conversion. For example,
     * [..,"09","30","45"] gives "093045". A list shorter than three throws.
     */
    private fun getThree(list: List<String>): String {
        val sb = StringBuffer()
        for (index in list.size - 3 until list.size) {
            sb.append(list[index])
        }
        return sb.toString()
    }

    /**
     * Builds a list from the space-split time string followed by the last three entries of list.
     * With "18 12 21" and six time fields, the result has six entries.
     */
    private fun timeByte(time: String, list: List<String>): List<String> {
        val translateByte = time.split(" ")
        val strList = mutableListOf<String>()
        strList.addAll(translateByte)
        for (index in list.size - 3 until list.size) {
            strList.add(list[index])
        }
        return strList
    }

    /** 硬件反馈握手信息  */
    private fun onLockAck(list: List<String>) {
        // Third field "1" is the only case that leads on: the open command is written one second
        // later. Any other value, or a reply with fewer than three fields, ends the exchange
        // silently.
        q.i("BLUE_LOG    硬件反馈握手信息 $list")
        if (list.size > 2 && list[2] == "1") {
            handler.postDelayed(Runnable {
                //开门
                val openDevice = "3C074C432A3048"
                sendCommand(openDevice)
            }, 1000)
        }
    }

    /** 设备信息 */
    private fun onDeviceInfo(list: List<String>) {
        q.i("BLUE_LOG    硬件反馈的设备信息 $list")
        // Needs at least three fields: field two is the device id and field three selects the time
        // source in buildHandshakeCommand.
        if (list.size > 2) {
            val id = list[1]
            val netState = list[2]
            // The id must be at least 20 characters, because buildHandshakeCommand takes its
            // characters 0 to 9 and 10 to 19.
            if (!id.isNullOrEmpty() && id.length >= 20) {
                handler.postDelayed(Runnable {
                    // 发送  握手信息
                    val command = buildHandshakeCommand(id, netState)
                    sendCommand(command)
                }, 1000)
            }
        }
    }

    /** 开锁反馈 */
    private fun onOpenLockAck(list: List<String>) {
        q.i("BLUE_LOG   硬件反馈的 开锁信息 $list")
        // Shorter replies are dropped. Otherwise the raw third field is posted unchanged for
        // observers of "ble_open_lock".
        if (list.size > 2) {
            val lockSataus = list[2]
            // 发送开锁状态
            LiveEventBus.get<String>("ble_open_lock").post(lockSataus)
        }
    }

    /**
     * Shows a toast instead of scanning when Bluetooth is off or a scan is already running. Scan
     * results arrive in scanCallback.
     */
    private fun startScan() {
        if (BluetoothUtils.isBluetoothEnabled()) {
            if (!ble.isScanning()) {
                ble.startScan(scanCallback)
            } else {
                ToastUtils.showShort("蓝牙正在扫描")
            }
        } else {
            ToastUtils.showShort("请开启手机蓝牙")
        }
    }

    /**
     * A new instance is passed with each write. Failures show a toast and log the status, and
     * successes only log the written bytes.
     */
    class WriteCallback internal constructor() : BleWriteCallback<BleDevice>() {
        override fun onWriteFailed(device: BleDevice?, status: Int) {
            super.onWriteFailed(device, status)
            ToastUtils.showShort("写入命令失败")
            q.i("BLUE_LOG   App下发指令 onWriteFailed  $status")
        }

        override fun onWriteSuccess(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
            q.i("BLUE_LOG   App下发指令 onWriteSuccess  ${cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(characteristic?.value ?: null)}")
        }
    }

    fun sendCommand(command: String) {
        q.i("BLUE_LOG   sendCommond-------  $command bleDevice $connectedDevice")
        // Returns without writing when no device has gone through connectDevice.
        val bleDevice = if (connectedDevice != null) {
            connectedDevice
        } else {
            q.i("BLUE_LOG   bleDevice 为null ")
            return
        }
        // The command is a hex string turned into bytes and written to the same service and
        // characteristic that notifications use.
        ble.writeByUuid(bleDevice,
            cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexStr2Bytes(command),
            UUID.fromString(serviceUuid),
            UUID.fromString(characteristicUuid),
            WriteCallback())
    }

    /**
     * 开通知
     */
    fun enableNotify(device: BleDevice) {
        q.i("BLUE_LOG   blueNotify:---------- $ble")
        // Replies from the device arrive through onChanged and go to onDataReceived. This is the
        // only path by which the LK, ID and LC handlers run.
        ble.enableNotifyByUuid(device,
            true,
            UUID.fromString(serviceUuid),
            UUID.fromString(characteristicUuid),
            object : BleNotifyCallback<BleDevice>() {
                override fun onChanged(device: BleDevice, characteristic: BluetoothGattCharacteristic) {
                    // 通知  数据
                    onDataReceived(characteristic.value)
                }

                override fun onNotifySuccess(device: BleDevice) {
                    super.onNotifySuccess(device)
                    q.i("BLUE_LOG   app连接设备成功---唤醒----onNotifySuccess: ${device.getBleName()}")
                    // This fixed command opens the exchange. The device's "ID" reply is what leads
                    // to the handshake.
                    sendCommand("3C0749442A30F9")
                }
            })
    }


    /** 将时间戳格式化为 yy-MM-dd-HH-mm-ss */
    @SuppressLint("SimpleDateFormat")
    fun formatTimestamp(timestamp: Long): String {
        // Uses the default time zone. For the six-field result, split("-") yields year, month,
        // day, hour, minute, second, each as two digits.
        val dateFormat = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        return dateFormat.format(timestamp)
    }

    /**
     * 连接设备  开启通知
     */
    fun connectDevice(device: BleDevice?) {
        if (device == null) {
            return
        }
        // Stored before connecting, so later writes target this device even if the connection does
        // not succeed.
        connectedDevice = device
        q.i("BLUE_LOG    App开始 连接设备---connectDevice-----设备是否连接--- ${device.isConnected()}")
        ble.connect(device, connectCallback)
    }

    /** ----------- 组成握手指令  ---------- */
    fun buildHandshakeCommand(deviceId: String, netState: String): String {
        // Each call reads the clock, so two handshakes built in different seconds produce
        // different commands.
        var nowTime = formatTimestamp(System.currentTimeMillis())
        var sixNowTimes = nowTime.split("-")
        // The seconds field, passed to addTimeOffset together with the other five fields.
        val oneTime = sixNowTimes.last()

        //时间
        var crcA = ""
        var crmS = ""
        var verify = ""

        q.i("BLUE_LOG   nowTime $sixNowTimes")

        // With netState "1" all six current time fields are used. Any other value replaces year,
        // month and day with the fixed "18 12 21" and keeps the current hour, minute and second.
        if (netState == "1") {
            // 控制器使用 网络授时
            val getOldTime = getAllTimeByte(sixNowTimes)
            crcA = getOldTime.uppercase(Locale.getDefault())

            crmS = getThree(sixNowTimes).uppercase(Locale.getDefault())
            verify = CodecHelper.addTimeOffset(oneTime, sixNowTimes.take(sixNowTimes.size - 1))
            q.i("BLUE_LOG   nowTime $nowTime time  ${getTimeByte(sixNowTimes)}   timeAll  $crcA  timeThree  $crmS ")
        } else {
            val timeByte = timeByte("18 12 21", sixNowTimes)
            val getOldTime = getAllTimeByte(timeByte)
            crcA = getOldTime.uppercase(Locale.getDefault())
            crmS = getThree(timeByte).uppercase(Locale.getDefault())
            verify = CodecHelper.addTimeOffset(oneTime, timeByte.take(timeByte.size - 1))
        }

        // The first and second ten-character halves of deviceId each go through xorDeviceTime. The
        // first is combined with deriveKey(verify), and the second directly with verify.
        var md5Key = CodecHelper.xorDeviceTime(deviceId.substring(0, 10), CodecHelper.deriveKey(verify))
        var md5Key2 = CodecHelper.xorDeviceTime(deviceId.substring(10, 20), verify)

        // Five parts in a fixed order: the two id halves in uppercase, the two xorDeviceTime
        // results, and the uppercased time bytes. The next line joins them into one string by
        // removing the list's brackets, commas and whitespace, so any such characters inside a
        // part are removed too.
        val listKey = mutableListOf<String>()
        listKey.add(deviceId.substring(0, 10).uppercase(Locale.getDefault()))  //a1 hex
        listKey.add(deviceId.substring(10, 20).uppercase(Locale.getDefault()))  //a2 hex
        listKey.add(md5Key)  //a3 hex
        listKey.add(md5Key2)  //a4 hex
        listKey.add(crcA.uppercase(Locale.getDefault()))  //a5 hex

        //去逗号
        val key = listKey.toString().replace("[", "").replace("]", "").replace(",", "").replace("\\s".toRegex(), "")

        q.i("BLUE_LOG    a1-a26 ${listKey.toString()} 转化后 key $key")

        // The md5 result is used as the key source for Xxtea, which encrypts the fixed text
        // "[LINK*1]".
        val md5 = CodecHelper.md5(key, true, 16)
        q.i("BLUE_LOG    MD5加密。。  $md5")
        val teaResult = Xxtea.encryptString("[LINK*1]", Xxtea.toKeyInts(md5))
        q.i("BLUE_LOG    TEA加密。。  $teaResult")
        // crmS holds the last three time fields joined, and its stringToHex form is placed right
        // after the command's fixed prefix.
        val tailIndex = CodecHelper.stringToHex(crmS)
        // Layout: "3C145B", then tailIndex, "2A", the Xxtea output and "5D", with all whitespace
        // removed.
        var command /*指令  移除 空格，换行符， tab */ =
            "3C145B${tailIndex}2A${teaResult}5D".replace("\\s".toRegex(), "")
        q.i("BLUE_LOG    握手命令。。  $command convertStringToHex $tailIndex")

        return command
    }

    /**
     *  当蓝牙有返回值时 得到交换的数据
     */
    @SuppressLint("SetTextI18n")
    fun onDataReceived(value: ByteArray?) {
        val hex = cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(value)
        // The hex text is treated as a bracketed, comma-separated list of byte strings. Fewer than
        // five entries cannot hold any content, so the packet is ignored.
        val split = hex.replace("[", "").replace("]", "").split(",")
        if (split.size < 5) {
            return
        }
        // Drops the first three and last two entries. For example, seven entries keep only entries
        // 3 and 4, which are concatenated for decoding.
        val contentByte = split.subList(3, split.size - 2)
        val sb = StringBuffer()
        for (index in contentByte) {
            sb.append(index.trim())
        }
        val sixteenToStr = CodecHelper.decode(sb.toString().trim())
        // Commas become stars, so fields separated by either character split the same way. Field
        // one selects the handler.
        val receive = sixteenToStr.replace(",", "*")
        val list = receive.split("*")
        q.i("BLUE_LOG   原始数据 $list")
        // Replies with any other first field are ignored.
        when (list[0]) {
            "LK" -> {
                // 握手反馈
                onLockAck(list)
            }
            "ID" -> {
                // 发送 握手信息
                onDeviceInfo(list)
            }
            "LC" -> {
                // 开门反馈
                onOpenLockAck(list)
            }
        }
    }

    /**
     *  断开连接
     */
    fun resetBLE() {
        if (connectedDevice != null) {
            q.i("BLUE_LOG--------resetBLE 断开连接-- ")
            // Disconnects only when a device has been set. connectedDevice keeps its value
            // afterwards.
            ble.disconnect(connectedDevice)
        }
        // Cancels the connect callback in the library, so its logging and the onReady step no
        // longer run for this controller.
        ble.cancelCallback(connectCallback)
    }

    /** 运行时权限  */
    fun requestBle(lockName: String) {
        q.i("BLUE_LOG   --------requestBle------------")
        // Must be set before startScan, because scan results compare device names with it.
        lockNo = lockName
        // The scan starts only after the LOCATION permission group is granted and Bluetooth is on.
        // Otherwise a toast is shown.
        val request = PermissionUtils.permission("LOCATION")
        request.callback(object : PermissionUtils.SimpleCallback {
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
        request.request()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: BleLockController? = null

        /**
         * Creates the instance on first use and returns the same one afterwards.
         */
        private fun obtainInstance(): BleLockController? {
            if (instance == null) {
                instance = BleLockController()
            }
            return instance
        }

        /**
         * Never returns null, because obtainInstance always sets instance before returning it.
         */
        fun getInstance(): BleLockController {
            return obtainInstance()!!
        }
    }
}
