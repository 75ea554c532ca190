/*
 * Runs a BLE session with one device from a view model: it connects, turns on notifications,
 * parses each notified frame and publishes the fields through LiveData. Control moves by callbacks
 * and main-thread delays. Connecting leads to services being discovered and the link becoming
 * ready. One second after that, notifications are enabled. Notify success writes a fixed command,
 * and a reply tagged ID triggers the handshake one second later. A handshake reply whose third
 * field is "1" starts the periodic heartbeat. Every outgoing write goes through sendCommand, which
 * needs the device stored by connectDevice first.
 */
package com.zalraren.fusion.mall_repair.viewmodel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils as q
import com.zalraren.fusion.mall_repair.ble.CodecHelper
import com.zalraren.fusion.mall_repair.ble.Xxtea
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kt.util.baseline.BaseViewModel

/**
 * Keeps the connected device, the heartbeat timer and the parse results as its own state, so one
 * instance serves one device session; resetBle ends that session.
 */
class BlueCommondViewModel : BaseViewModel() {
    // ==================== BLE配置常量 ====================
   
    private val SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"
    /**
     * This service and characteristic pair is used for both notifications and writes, so every
     * command and reply travels over the same characteristic.
     */
    private val CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb"

    /**
     * Period of the repeating heartbeat write in milliseconds, so it fires every 25 seconds after
     * an immediate first run.
     */
    private val HEARTBEAT_INTERVAL = 25000L
    /**
     * Set by connectDevice; sendCommand does nothing while this is null.
     */
    private var bleDevice: BleDevice? = null
    /**
     * Replaced, not reused, in startHeartbeat, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private var timer: Timer? = Timer()
    /**
     * Bound to the main looper, so every delayed step (enabling notify, the handshake, the
     * heartbeat start) runs on the UI thread.
     */
    var mainHandler: Handler? = null
        private set
    //蓝牙连接状态
    val connectionState = MutableLiveData<String>()


    // ==================== LiveData定义 ====================
    // 设备信息（ID）
    val deviceInfo = MutableLiveData<List<String>>()
    // 握手信息（LK）
    val handshakeInfo = MutableLiveData<List<String>>()
    // 开锁信息（LC）
    val unlockInfo = MutableLiveData<List<String>>()
    // 心跳信息（STA）
    val heartbeatInfo = MutableLiveData<List<String>>()


    // 蓝牙心跳时间（RBT）
    val heartbeatTime = MutableLiveData<List<String>>()
    // WiFi名称列表（RWN）
    val wifiNameList = MutableLiveData<List<String>>()
    // 蓝牙重启结果（RESET）
    val bleRestart = MutableLiveData<List<String>>()
    // 硬件反馈的WiFi信息（RWM）
    val hardwareWifi = MutableLiveData<List<String>>()
    // 服务端口（RSP）
    val servicePort = MutableLiveData<List<String>>()
    // 用户名和密码（RN）
    val credentials = MutableLiveData<List<String>>()
    // IP地址（RA1-RAB）
    val ipAddress = MutableLiveData<List<String>>()


    // 锁状态的心跳时间（RST）
    val readLockHeartbeatTime = MutableLiveData<List<String>>()
    // ========= 写入反馈 LiveData (SD/SN/SP/ST/BT/WN/WM) =========
    // SP 服务Port写入反馈
    val writeServicePort = MutableLiveData<String>()

    // ST 锁状态写入反馈
    val writeLockState = MutableLiveData<String>()

    // SN  帐号密码写入反馈
    val writeUserPass = MutableLiveData<String>()

    // SD 设备ID 写入反馈
    val writeDeviceId = MutableLiveData<List<String>>()

    // BT 蓝牙心跳写入反馈
    val writeBluetoothHeartbeat = MutableLiveData<String>()

    // WN wifi名称写入反馈
    val writeWifiName = MutableLiveData<String>()

    // WM wifi密码写入反馈
    val writeWifiPassword = MutableLiveData<String>()

    // SA1-SAB 写入反馈
    val sabLiveData = MutableLiveData<String>()

    // 设备信息中的网络状态，"1" 表示联网
    var deviceStatus: String = "0"
        private set

    /**
     * Library singleton fetched in init; all connect, notify, write and disconnect calls go
     * through it and become no-ops if it is null.
     */
    private var bleManager: cn.com.heaton.blelibrary.ble.Ble<BleDevice>? = null

    /**
     * Runs before the property initializers that follow it, which is why mainHandler is set here
     * and not at its declaration.
     */
    init {
        q.i("BLUE_LOG   --------init------------")
        bleManager = cn.com.heaton.blelibrary.ble.Ble.getInstance()
        mainHandler = Handler(Looper.getMainLooper())
    }
    // ==================== 连接回调 ====================
    private val connectCallback = object : cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleDevice>() {
        /**
         * 连接失败异常处理
         */
        override fun onConnectFailed(device: BleDevice, errorCode: Int) {
            // Only logs a message per known error code; codes not listed fall through the when and
            // are ignored, and no state or LiveData changes on failure.
            super.onConnectFailed(device, errorCode)
            when (errorCode) {
                2000 -> q.i("BLUE_LOG   蓝牙框架没有初始化")
                2001 -> q.i("BLUE_LOG   蓝牙重复初始化")
                2040 -> q.i("BLUE_LOG   蓝牙没有服务")
                2041 -> q.i("BLUE_LOG   蓝牙设备为空")
                2045 -> q.i("BLUE_LOG   蓝牙设备id未初始化")
                2050 -> q.i("BLUE_LOG   蓝牙CharaUuid为空")
                2005 -> q.i("BLUE_LOG   蓝牙不支持")
                2006 -> q.i("BLUE_LOG   蓝牙未打开")
                2007 -> q.i("BLUE_LOG   无效蓝牙")
                2008 -> q.i("BLUE_LOG   蓝牙权限错误")
                2009 -> q.i("BLUE_LOG   没有找到设备")
                2010 -> q.i("BLUE_LOG   无效地址")
                2020 -> q.i("BLUE_LOG   重复开始扫描")
                2021 -> q.i("BLUE_LOG   重复停止扫描")
                2022 -> q.i("BLUE_LOG   频繁扫描")
                2023 -> q.i("BLUE_LOG   蓝牙扫描出错")
                2030 -> q.i("BLUE_LOG   蓝牙重复连接")
                2031 -> q.i("BLUE_LOG   蓝牙连接失败")
                2032 -> q.i("BLUE_LOG   蓝牙连接错误")
                2033 -> q.i("BLUE_LOG   蓝牙连接异常")
                2034 -> q.i("BLUE_LOG   蓝牙连接超时")
                2035 -> q.i("BLUE_LOG   蓝牙最大连接数量异常")
            }
        }
        // Uses postValue because library callbacks are not guaranteed to be on the main thread; a
        // device in none of the three states posts nothing.
        override fun onConnectionChanged(bleDevice: BleDevice) {
            q.i("BLUE_LOG   onConnectionChanged: ${bleDevice.getConnectionState()}${Thread.currentThread().name}")
            when {
                bleDevice.isConnected() -> {
                    q.i("BLUE_LOG   已连接----")
                    connectionState.postValue("已连接")
                }
                bleDevice.isConnecting() -> connectionState.postValue("连接中...")
                bleDevice.isDisconnected() -> {
                    q.i("BLUE_LOG   AndroidBLE 断开连接，重连")
                    connectionState.postValue("未连接")
                }
            }
        }

        // 延时一秒后启用通知
        override fun onReady(device: BleDevice) {
            // Enabling notify is deferred by 1000 ms on the main handler rather than called
            // directly, giving the link time to settle after ready.
            super.onReady(device)
            mainHandler?.postDelayed(
                object : Runnable {
                    override fun run() {
                        enableNotify(device)
                    }
                },
                1000
            )
        }

        /**
         * 服务发现后请求更大的MTU
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onServicesDiscovered(device: BleDevice, gatt: BluetoothGatt) {
            // Asks for a 35-byte MTU so that frames longer than the default payload fit in one
            // write or notify; the result of the request is not checked here.
            super.onServicesDiscovered(device, gatt)
            q.i("BLUE_LOG   onServicesDiscovered: ${device.getBleName()}")
            //成功之后设置数据大小，否则默认是23
            gatt.requestMtu(35)
        }
    }

    // ==================== 公开方法 ====================
    /**
     * 连接BLE设备
     */
    fun connectDevice(bleDevice: BleDevice?) {
        // A null device returns at once and leaves any previously stored device in place.
        bleDevice ?: return

        this.bleDevice = bleDevice
        q.i("BLUE_LOG    App开始 连接设备---connectDevice-----设备是否连接--- ${bleDevice.isConnected()}")
        bleManager?.connect(bleDevice, connectCallback)
    }


    // 设备ID写入反馈 SD1 SD2
    private fun onWriteDeviceId(buffer: StringBuffer) {
        // Unlike the other write acknowledgements, this posts the whole decoded field list, not
        // just the third field.
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入id ${orginData.toString()}")
        writeDeviceId.postValue(orginData)

    }


    // 帐号密码写入反馈 SN
    private fun onWriteUserPass(buffer: StringBuffer) {
        // Each write-acknowledgement handler below repeats the decode and split from onNotifyData
        // and posts only field index 2. A reply with fewer than three fields posts nothing, so
        // observers see no change.
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入用户名和密码 ${orginData.toString()}")
        if (orginData.size > 2) {
            writeUserPass.postValue(orginData[2])
        }
    }


    // 锁状态写入反馈 ST
    private fun onWriteLockState(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入锁状态 ${orginData.toString()}")
        if (orginData.size > 2) {
            writeLockState.postValue(orginData[2])
        }
    }

    //  服务Port 写入 反馈 SP
    private fun onWriteServicePort(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入port ${orginData.toString()}")
        if (orginData.size > 2) {
            writeServicePort.postValue(orginData[2])
        }
    }

    // 蓝牙心跳写入反馈 BT
    private fun onWriteBluetoothHeartbeat(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入蓝牙心跳时间 ${orginData.toString()}")
        if (orginData.size > 2) {
            writeBluetoothHeartbeat.postValue(orginData[2])
        }
    }

    // wifi密码写入反馈 WM
    private fun onWriteWifiPassword(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入wifi密码 ${orginData.toString()}")
        if (orginData.size > 2) {
            writeWifiPassword.postValue(orginData[2])
        }
    }

    // wifi名称写入反馈 WN
    private fun onWriteWifiName(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   写入wifi名称 ${orginData.toString()}")
        if (orginData.size > 2) {
            writeWifiName.postValue(orginData[2])
        }
    }

    /**
     * Fewer than three fields returns silently. Of the SA tags, only SAB produces a LiveData
     * update, and that update is the literal "SAB"; strIp is only logged.
     */
    private fun onWriteSabLiveDataSig(data:List<String>){
        if (data.size < 3) {
            return
        }
        val strIp = data[2].replace("]","")
        q.i("BLUE_LOG   写入wifiIP 接受到的数据parseDatas $data  Ip $strIp")
        if(data[0] == "SAB"){
            sabLiveData.postValue("SAB")
        }
    }

    // 硬件反馈握手信息 LK
    private fun onHandshakeInfo(data: List<String>) {
        // The full list is always posted first; the follow-up steps run only when the third field
        // equals "1", and a missing field counts as not "1".
        q.i("BLUE_LOG    硬件反馈握手信息 ${data.toString()}")
        handshakeInfo.postValue(data)
        if (data.getOrNull(2) == "1") {
            // Although written first, this write runs 2000 ms after the reply, one second after
            // the heartbeat has started at 1000 ms below.
            mainHandler?.postDelayed(object : Runnable {
                override fun run() {
                    sendCommand("3C085242542A3015")
                }
            }, 2000)


            mainHandler?.postDelayed(object : Runnable {
                override fun run() {
                    startHeartbeat()
                }
            }, 1000)


        }
    }

    /**
     *   构建握手命令
     */
    fun buildHandshakeCommand(deviceId: String, netState: String): String {
        // deviceId must be at least 20 characters or substring throws; onDeviceInfo checks this
        // before calling. The result is an uppercase hex string with all whitespace removed, ready
        // for sendCommand.
        val nowTime = formatTime(System.currentTimeMillis())

        var a12: String
        var dataTime24: String
        var a23: String

        // formatTime always yields six two-digit items, so data[5] is seconds and take(size - 1)
        // passes the first five items.
        val data: List<String> = nowTime.split("-")
        // 最后一项（秒）
        val seconds = data[data.size - 1]
        q.i("BLUE_LOG   nowTime $data")
        // When the device reports it is online ("1"), the real current date and time are used.
        // Otherwise the first three items are replaced by a fixed literal and the current hour,
        // minute and second are kept.
        if (netState == "1") {
            a12 = buildAllTimeHex(data).uppercase()
            a23 = joinLastThree(data).uppercase()
            dataTime24 = CodecHelper.addTimeOffset(seconds, data.take(data.size - 1))
            q.i("BLUE_LOG   nowTime $nowTime time  ${buildTimeHexNoTail(data)}   timeAll  $a12  timeThree  $a23 ")
        } else {
            // 未联网时使用固定日期，时间取当前时分秒
            val newA12List = appendTailItems("18 12 21", data)
            // appendTailItems gives six items here, three from the literal plus hour, minute and
            // second, so the same helpers work in both branches.
            a12 = buildAllTimeHex(newA12List).uppercase()
            a23 = joinLastThree(newA12List).uppercase()
            dataTime24 = CodecHelper.addTimeOffset(seconds, newA12List.take(newA12List.size - 1))
        }
        // 获取前10位字符
        val prefix10 = deviceId.substring(0, 10)
        // 获取后10位字符
        val suffix10 = deviceId.substring(10, 20)
        // 生成 d4
        val d4Bytes = CodecHelper.xorDeviceTime(prefix10, CodecHelper.deriveKey(dataTime24))
        // 生成 d5
        val d5Bytes = CodecHelper.xorDeviceTime(suffix10, dataTime24)
        // 生成 a1-a26 变量
        val a1_a26List = mutableListOf<String>()
        // These repeat prefix10 and suffix10 uppercased. Together with d4, d5 and a12 they give
        // five entries, whose concatenation is the input to the key digest.
        a1_a26List.add(deviceId.substring(0, 10).uppercase(Locale.getDefault()))
        a1_a26List.add(deviceId.substring(10, 20).uppercase(Locale.getDefault()))
        a1_a26List.add(d4Bytes)
        a1_a26List.add(d5Bytes)
        a1_a26List.add(a12.uppercase(Locale.getDefault()))

        // List.toString gives "[a, b, ...]". Stripping brackets and commas, then all whitespace,
        // including the spaces inside a12, leaves the five strings joined end to end.
        var test = a1_a26List.toString().replace("[","").replace("]","").replace(",","")
        test = test.replace("\\s".toRegex(), "")
        q.i("BLUE_LOG    a1-a26 ${a1_a26List.size}")

        // The digest string becomes the XXTEA key through toKeyInts, so any change to the five
        // inputs or their order changes the encrypted payload.
        val argoString =  CodecHelper.md5(test,true,16)

        q.i("BLUE_LOG    MD5加密。。  ${argoString?.length}")

        val tStr= "[LINK*1]"
        // The plaintext is a constant; only the key varies per device and per second.
        val teaString = Xxtea.encryptString(tStr,Xxtea.toKeyInts(argoString))

        q.i("BLUE_LOG    TEA加密。。  $teaString")


        // a23 is the six-digit hour-minute-second string, for example "130745", converted to hex
        // by CodecHelper and sent in the clear beside the ciphertext.
        val a23UTF8 = CodecHelper.stringToHex(a23)

        // The frame is a fixed header, the hex time, a separator byte, the ciphertext and a
        // closing byte, in that order.
        val command =
            "3C145B$a23UTF8" + "2A" + teaString + "5D"
        val handshakeCommand = command.replace("\\s".toRegex(), "")

        q.i("BLUE_LOG    握手命令。。  $handshakeCommand" + " convertStringToHex $a23UTF8")

        return handshakeCommand
    }

    /**
     * 返回时间字符串："yy-MM-dd-HH-mm-ss"
     */
    @SuppressLint("SimpleDateFormat")
    fun formatTime(value: Long): String {
        // A new formatter per call uses the default time zone; every field is two digits, which
        // the hex helpers rely on.
        val format = SimpleDateFormat("yy-MM-dd-HH-mm-ss")
        return format.format(value)
    }

    // 拼接所有时间数据，包括末尾
    private fun buildAllTimeHex(data: List<String>): String {
        q.i("BLUE_LOG   getAllTimeByte time  $data ")
        return StringBuffer().also { sb ->
            data.forEachIndexed { index, item ->
                if (item.isNotEmpty()) {
                    // 先转为字符串，再处理长度为 2 的情况

                    var hexStr = Integer.toHexString(Integer.parseInt(data[index]))
                    // Each decimal item becomes two hex digits, for example "13" gives "d" and
                    // then "0d", and "45" gives "2d". Items up to 99 never exceed two digits, and
                    // empty items are skipped.
                    if (hexStr.length == 2) {
                        sb.append(hexStr)
                    } else {
                        sb.append("0" + hexStr)
                    }
                    // The separator is omitted only after the last index, so if the last item were
                    // empty a trailing space would remain; whitespace is stripped later anyway.
                    if (index != data.size - 1) {
                        sb.append(" ")
                    }
                }
            }
        }.toString()
    }

    // 拼接 时间数据，不包括末尾
    private fun buildTimeHexNoTail(data: List<String>): String {
        // Same conversion as buildAllTimeHex but stops before the last item; it is called only for
        // the log line in buildHandshakeCommand.
        return StringBuffer().also { sb ->
            for (i in 0..data.size - 2) {
                val hex = Integer.toHexString(Integer.parseInt(data[i]))
                if (hex.length == 2) {
                    sb.append(hex)
                } else {
                    sb.append("0" + hex)
                }
                if (i != data.size - 2) {
                    sb.append(" ")
                }
            }
        }.toString()
    }

    // 拼接最后三个时间数据
    private fun joinLastThree(data: List<String>): String {
        // Joins the last three items without separators, so with six time items the result is
        // hour, minute and second; a list shorter than three throws.
        return StringBuffer().also { sb ->
            for (i in data.size - 3..data.size - 1) {
                sb.append(data[i])
            }
        }.toString()
    }

    // 将给定的日期项与最后三个时间数据拼接
    private fun appendTailItems(lastData: String, data: List<String>): List<String> {
        // Splits the literal on single spaces and appends the last three items of data, so the
        // output length is the literal's item count plus three.
        val result = lastData.split(" ").toMutableList()
        for (i in data.size - 3..data.size - 1) {
            result.add(data[i])
        }
        return result
    }

    // 心跳
    private fun startHeartbeat() {
        q.i("BLUE_LOG   App做心跳---读取锁的状态和网络状态和信号强度--- ")
        // Cancelling first keeps only one heartbeat task alive when a second handshake reply
        // arrives.
        if (timer != null) {
            timer?.cancel()
        }
        timer = Timer()
        // The task runs on the Timer's own background thread, so sendCommand is called off the
        // main thread every 25 seconds, with the first write sent at once.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                sendCommand("3C085354412A303D")
            }
        }, 0L, HEARTBEAT_INTERVAL)
    }

    /**
     * 接收信息的监听
     */
    @SuppressLint("SetTextI18n")
    fun onNotifyData(value: ByteArray?) {
        // 获取返回的数据
        val data = cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(value).replace("[", "").replace("]", "").split(",")
        // Fewer than five comma-separated hex items cannot hold the three leading and two trailing
        // framing items, so the frame is dropped.
        if (data.size < 5) {
            q.i("BLUE_LOG   数据长度不足 ${data.size}")
            return
        }
        // Keeps the items between the first three and the last two; a 10-item frame yields items 3
        // through 7.
        val parseDatas = data.subList(3, data.size - 2)
        val buffer = StringBuffer().also { sb ->
            for (item in parseDatas) {
                sb.append(item.trim())
            }
        }
        // Commas are turned into "*" before splitting, so either character separates fields. split
        // always returns at least one element, so orginData[0] is safe.
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   原始数据 ${orginData}")
        // Dispatches on the first field. Some handlers get the already split list and others the
        // raw buffer, which they decode again the same way; unknown tags are ignored.
        when (orginData[0]) {
            "ID" -> {
                onDeviceInfo(orginData)
            }

            "LK" -> {
                onHandshakeInfo(orginData)
            }

            // 开锁信息反馈
            "LC" -> {
                onUnlockInfo(orginData)
            }

            // 服务Port反馈
            "RSP" -> {
                onServicePort(buffer)
            }

            // 读取锁状态反馈
            "RST" -> {
                onLockState(buffer)
            }

            // 设备ID反馈 SD1 SD2
            "SD1", "SD2" -> {
                onWriteDeviceId(buffer)
            }

            // 帐号密码反馈   SN
            "SN" -> {
                onWriteUserPass(buffer)
            }

            // //锁状态反馈 ST
            "ST" -> {
                onWriteLockState(buffer)
            }

            // 服务Port 写入反馈 SP
            "SP" -> {
                onWriteServicePort(buffer)
            }

            // 蓝牙心跳 BT
            "BT" -> {
                onWriteBluetoothHeartbeat(buffer)
            }

            // 写wifi名称反馈   WN1 WN2 WN3
            "WN1", "WN2", "WN3" -> {
                onWriteWifiName(buffer)
            }

            // 写wifi密码反馈   WM
            "WM" -> {
                onWriteWifiPassword(buffer)
            }

            "SA1", "SA2", "SA3", "SA4", "SA5", "SA6", "SA7", "SA8", "SA9", "SAA", "SAB" -> {
                onWriteSabLiveDataSig(orginData)
            }

            // 读取蓝牙心跳时间 RBT
            "RBT" -> {
                onLocalHeartbeatTime(buffer)
            }


            // 心跳信息 STA
            "STA" -> {
                onHeartbeatInfo(buffer)
            }

            // 蓝牙重启
            "RESET" -> {
                onBleReset(buffer)
            }

            // IP 反馈
            "RA1", "RA2", "RA3", "RA4", "RA5", "RA6", "RA7", "RA8", "RA9", "RAA", "RAB" -> {
                onIpAddress(orginData)
            }

            // 硬件反馈的WiFi信息（RWM）
            "RWM" -> {
                onHardwareWifi(buffer)
            }

            "RWN" -> {
                onWifiNames(buffer)
            }

            // 用户名和密码 RN
            "RN" -> {
                onCredentials(buffer)
            }
        }
    }

    // 心跳信息反馈 STA
    private fun onHeartbeatInfo(buffer: StringBuffer) {
        // Posts every decoded field unfiltered; the handlers down to onLocalHeartbeatTime follow
        // this same shape, differing only in the LiveData they feed.
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   硬件反馈的心跳信息 ${orginData.toString()}")
        heartbeatInfo.postValue(orginData)
    }

    // 开锁信息反馈 LC
    private fun onUnlockInfo(data: List<String>) {
        q.i("BLUE_LOG   硬件反馈的 开锁信息 ${data.toString()}")
        unlockInfo.postValue(data)

    }


    // 用户名和密码 RN
    private fun onCredentials(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   用户名和密码 ${orginData.size}")
        credentials.postValue(orginData)
    }

    // IP地址反馈 RA1-RAB
    private fun onIpAddress(data: List<String>) {
        q.i("BLUE_LOG   IP地址 $data")
        ipAddress.postValue(data)
    }

    // 读取wifi名称 RWN
    private fun onWifiNames(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   读取wifi名称 ${orginData.toString()}")
        wifiNameList.postValue(orginData)
    }

    // 硬件反馈的WiFi信息 RWM
    private fun onHardwareWifi(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   硬件反馈的WIFI ${CodecHelper.decode(buffer.toString().trim())}")
        hardwareWifi.postValue(orginData)
    }

    private fun onBleReset(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   蓝牙重启 ${orginData.toString()}")
        bleRestart.postValue(orginData)
    }
    var deviceSerial: String? = null
        private set

    /**
     * The list is posted before the size check, so observers see even short replies; only replies
     * with at least three fields update the serial and status.
     */
    private fun onDeviceInfo(data: List<String>) {
        q.i("BLUE_LOG    硬件反馈的设备信息 ${data.toString()}")
        deviceInfo.postValue(data)
        if (data.size > 2) {
            deviceSerial = data[1]
            deviceStatus = data[2]
            // Serials shorter than 20 characters are stored but never start a handshake, which
            // keeps the substring calls in buildHandshakeCommand in range.
            if (!deviceSerial.isNullOrEmpty() && deviceSerial!!.length >= 20) {
                // The handshake is built inside the delayed block, so its timestamp is taken one
                // second after the ID reply, and data[2] picks the online or fixed-date branch.
                mainHandler?.postDelayed( {
                   sendCommand(buildHandshakeCommand(deviceSerial!!,data[2]))
                } , 1000)
            }
        }
    }


    // 服务Port反馈 RSP
    private fun onServicePort(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   服务Port ${orginData.toString()}")
        servicePort.postValue(orginData)
    }

    // 读取锁状态反馈 RST
    private fun onLockState(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   锁的状态的心跳时间 ${orginData.toString()}")
        readLockHeartbeatTime.postValue(orginData)
    }

    // 读取蓝牙心跳时间 RBT
    private fun onLocalHeartbeatTime(buffer: StringBuffer) {
        val orginData = CodecHelper.decode(buffer.toString().trim()).replace(",", "*").split("*")
        q.i("BLUE_LOG   读取蓝牙心跳时间 ${orginData.toString()}")
        heartbeatTime.postValue(orginData)
    }

    /**
     * 通知启用
     */
    fun enableNotify(device: BleDevice) {
        // Called from onReady through the main handler; replies arrive only after this succeeds,
        // since onNotifyData is reached only through onChanged.
        q.i("BLUE_LOG   blueNotify:---------- $bleManager")
        bleManager?.enableNotifyByUuid(
            device,
            true,
            UUID.fromString(SERVICE_UUID),
            UUID.fromString(CHARACTERISTIC_UUID),
            object : cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback<BleDevice>() {
                // Every notified value goes straight to the frame parser; there is no buffering
                // across notifications, so each notification must hold a whole frame.
                override fun onChanged(device: BleDevice, characteristic: BluetoothGattCharacteristic) {
                    // 接收数据信息
                    onNotifyData(characteristic.value)
                }

                override fun onNotifySuccess(bleDevice: BleDevice) {
                    super.onNotifySuccess(bleDevice)
                    q.i("BLUE_LOG   app连接设备成功---唤醒----onNotifySuccess: ${bleDevice.getBleName()}")
                    // This first write starts the exchange; the reply tagged ID drives the rest
                    // through onDeviceInfo.
                    sendCommand("3C0749442A30F9")
                }
            }
        )
    }

    /**
     * A new instance is created for each write. A failure shows a short toast as well as a log
     * line, and success is only logged.
     */
    class WriteCallback : BleWriteCallback<BleDevice>() {
        override fun onWriteFailed(device: BleDevice, errorCode: Int) {
            super.onWriteFailed(device, errorCode)
            ToastUtils.showShort("写入命令失败")
            q.i("BLUE_LOG   App下发指令 onWriteFailed  $errorCode")
        }

        override fun onWriteSuccess(device: BleDevice, characteristic: BluetoothGattCharacteristic?) {
            q.i("BLUE_LOG   App下发指令 onWriteSuccess  ${cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(characteristic?.value)}")
        }
    }

    fun sendCommand(command: String) {
        q.i("BLUE_LOG   sendCommond-------  $command bleDevice $bleDevice")
        // Writes issued before connectDevice, or with no device stored, are dropped after logging.
        if (bleDevice == null) {
            q.i("BLUE_LOG   bleDevice 为null ")
            return
        }
        // 将 16 进制字符串转换为字节数组

        val byteArray = cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexStr2Bytes(command)
        // The command must be an even-length hex string, since hexStr2Bytes converts it pair by
        // pair, and it is written to the same characteristic used for notifications.
        bleManager?.writeByUuid(
            bleDevice!!,
            byteArray,
            UUID.fromString(SERVICE_UUID),
            UUID.fromString(CHARACTERISTIC_UUID),
            WriteCallback()
        )
    }

    /**
     * Disconnects if a device is stored, detaches the connect callback and stops the heartbeat;
     * bleDevice stays set, so later sendCommand calls still try to write.
     */
    fun resetBle(){
        bleDevice?.let {
            q.i("BLUE_LOG--------resetBLE 断开连接-- ")
            bleManager?.disconnect(bleDevice)
        }
        bleManager?.cancelCallback(connectCallback)
        timer?.cancel()
    }


}
