/*
 * Drives a Bluetooth device test screen: each button or row sends either a fixed hex command or a
 * prefix plus hex-encoded input through BlueCommondViewModel.sendCommand, and each LiveData reply
 * clears the loading flag and updates a row or shows a toast. createViewModel and initViews must
 * have run before initData, which connects to the device from the intent, creates the main-thread
 * Handler and then binds the listeners. Long values are split into parts posted on that Handler at
 * 500 or 1000 ms steps, so their order rests on the delays. onStop resets the link and onDestroy
 * drops queued sends.
 */
package com.zalraren.fusion.mall_repair

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import com.allen.library.SuperTextView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils as q
import com.zalraren.fusion.mall_repair.base.BaseActivity
import com.zalraren.fusion.mall_repair.ble.CodecHelper
import com.zalraren.fusion.mall_repair.databinding.BlueUtilActivityBinding
import com.zalraren.fusion.mall_repair.viewmodel.BlueCommondViewModel
import kt.util.baseline.BaseViewModel

/**
 * Its lateinit fields are filled by the base activity's hooks, so no listener or observer may run
 * before createViewModel, initViews and initData have each assigned theirs.
 */
class BlueUtilActivity : BaseActivity() {
    /**
     * Inflated in initViews; every listener and observer reads it, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: BlueUtilActivityBinding
    /**
     * Assigned in createViewModel and returned to the base activity; every command on this screen
     * goes out through its sendCommand and every reply arrives as one of its LiveData values.
     */
    private lateinit var blueCommondViewModel: BlueCommondViewModel
    /**
     * Main-looper Handler created in initData; it stays null before that, and getHandler and
     * postCommand then schedule nothing.
     */
    private var mainHandler: Handler? = null
    /**
     * Device read from the intent extra "bleDevice"; it is null when the extra is absent, and is
     * passed to connectDevice either way.
     */
    private var bleDevice: cn.com.heaton.blelibrary.ble.model.BleDevice? = null
    /**
     * Collects the IP reply text piece by piece: the read IP row replaces it with an empty buffer
     * and the ipAddress observer appends to it.
     */
    private lateinit var ipBuffer: StringBuffer

    /**
     * Wires each button and row to its command. Write buttons validate their edit box first and
     * show a toast instead of sending on bad input; most sends set loading to true, which the
     * matching observer clears. Buttons go through ClickUtils.applySingleDebouncing so a quick
     * second tap is ignored, while the SuperTextView read rows have no debouncing and send once
     * per tap.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun bindClickListeners() {
        // Handshake needs the device serial held by the view model; while it is null the tap does
        // nothing. Unlike the other actions it never sets loading, though the handshakeInfo
        // observer still clears it.
        ClickUtils.applySingleDebouncing(binding.sbBlueHand, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val serial: String? = blueCommondViewModel.deviceSerial
                if (serial != null) {
                    val initHandCommond =
                        blueCommondViewModel.buildHandshakeCommand(
                            serial,
                            blueCommondViewModel.deviceStatus
                        )
                    // The handshake command is built by the view model from the serial and
                    // deviceStatus; this screen only sends what it returns.
                    blueCommondViewModel.sendCommand(initHandCommond)
                }
            }
        })
        // Fixed command with no input; the unlockInfo observer reports the outcome.
        ClickUtils.applySingleDebouncing(binding.sbBlueOpenLock, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C074C432A3048")
            }
        })
        // The bleRestart observer reports the outcome and resets the link when the reply carries a
        // value.
        ClickUtils.applySingleDebouncing(binding.sbBlueRestart, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C0A52455345542A30")
            }
        })
        // Fixed read command; the deviceInfo observer fills both this row and the write ID box.
        binding.stReadId.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C0749442A30F9")
            }
        })
        // The wifiNameList observer fills this row.
        binding.stWifiName.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C0852574E2A3030")
            }
        })
        // The hardwareWifi observer is the one that writes to this row.
        binding.stWifiPsd.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C0852574D2A30C0")
            }
        })
        binding.stReadIp.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                // A fresh buffer per read, so the pieces the ipAddress observer appends build up
                // only from this request onward.
                ipBuffer = StringBuffer()
                blueCommondViewModel.sendCommand("3C0752412A30EF")
            }
        })
        // The servicePort observer fills this row.
        binding.stReadPort.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C085253502A3051")
            }
        })
        // The credentials observer fills this row with name and password joined by " * ".
        binding.stReadUsername.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C07524E2A30DF")
            }
        })
        // Filled by the readLockHeartbeatTime observer, not by heartbeatTime.
        binding.stReadSendHeartTime.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C085253542A3010")
            }
        })
        // Filled by the heartbeatTime observer.
        binding.stReadBlueHeartTime.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C085242542A3015")
            }
        })

        // Filled by the heartbeatInfo observer with lock, network and signal lines.
        binding.stReadLockState.setOnSuperTextViewClickListener(object : SuperTextView.OnSuperTextViewClickListener {
            public override fun onClickListener() {
                blueCommondViewModel.loading.setValue(true)
                blueCommondViewModel.sendCommand("3C085354412A303D")
            }
        })

        // Writes a 20-character ID as two commands of 10 characters each; the second follows 1000
        // ms after the first.
        ClickUtils.applySingleDebouncing(binding.btnWriteId, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val id: String = binding.etWriteId.getText().toString()
                // Emptiness is tested before length, so an empty box shows "cannot be empty"
                // rather than the 20-character message.
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.showShort("不能为空")
                    return
                } else if (id.length != 20) {
                    ToastUtils.showShort("id号需要20位")
                    return
                } else {
                    // For example an ID of ABCDEFGHIJ0123456789 gives ABCDEFGHIJ for the first
                    // command and 0123456789 for the second.
                    val sd1Part: String = id.substring(0, 10)
                    val sd2Part: String = id.substring(10)

                    q.i("BLUE_LOG    SD1 " + sd1Part + "    SD2 " + sd2Part + "   ")
                    blueCommondViewModel.loading.setValue(true)

                    val commondSD1: String = CodecHelper.stringToHex(sd1Part)
                    blueCommondViewModel.sendCommand("3C115344312A" + commondSD1)
                    // mainHandler is set in initData before this listener is bound; if it were
                    // null only the first part would go out and loading would stay on.
                    val handler: Handler? = getHandler()
                    if (handler != null) {
                        handler.postDelayed(object : Runnable {
                            public override fun run() {
                                // The second part is encoded inside the Runnable, when it runs,
                                // not when it is posted.
                                val commondSD2: String = CodecHelper.stringToHex(sd2Part)
                                blueCommondViewModel.sendCommand("3C115344322A" + commondSD2)
                            }
                        }, 1000)
                    }
                }
            }
        })

        // Sends the Bluetooth heartbeat time, left-padded with zeros to at least three characters
        // before encoding.
        ClickUtils.applySingleDebouncing(binding.btnWriteBlueHearttime, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val htTime: String = binding.etWriteBlueHearttime.getText().toString()
                if (!TextUtils.isEmpty(htTime)) {
                    // For example "5" becomes "005" and "60" becomes "060"; four or more
                    // characters pass unchanged.
                    val lenMax: String = padLeft(htTime, 3)
                    val commond: String = CodecHelper.stringToHex(lenMax)
                    q.i("BLUE_LOG    蓝牙心跳时间： " + padLeft(commond, 3))
                    blueCommondViewModel.loading.setValue(true)
                    blueCommondViewModel.sendCommand("3C0942542A" + commond)
                } else {
                    ToastUtils.showShort("不能为空")
                }
            }
        })

        // Writes a server address: the box text plus a fixed path and query, split into
        // 10-character parts by sendChunks.
        ClickUtils.applySingleDebouncing(binding.btnWriteIp, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val deviceId: String? = blueCommondViewModel.deviceSerial
                // Returns with only a log line, no toast and no loading, when the view model has
                // no device serial.
                if (deviceId == null) {
                    q.i("BLUE_LOG   deviceId为空.....")
                    return
                } else {
                    val qrCodeUrl: String = binding.etWriteIp.getText().toString()

                    // The appended path and query are 87 characters, so with the 110 limit below
                    // the box may hold at most 23.
                    val wifiIp: String = qrCodeUrl + "/outapi/common/mqtt/getIpAddress?deviceId=12345678901357924682&timestamp=20181221185526"
                    q.i("写入wifiIP " + wifiIp)
                    // 11 parts of 10 characters (SA1..SAB) hold at most 110.
                    if (wifiIp.length > 110) {
                        ToastUtils.showShort("IP地址过长")
                    } else if (!TextUtils.isEmpty(qrCodeUrl)) {
                        blueCommondViewModel.loading.setValue(true)
                        // Loading stays on until the sabLiveData observer reports, which can be
                        // several seconds given the 500 ms spacing of the parts.
                        sendChunks(wifiIp)
                    } else {
                        ToastUtils.showShort("不能为空")
                    }
                }
            }
        })

        ClickUtils.applySingleDebouncing(binding.btnWritePort, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val port: String? = binding.etWritePort.getText().toString()
                if (!TextUtils.isEmpty(port)) {
                    var portStr: String = port!!
                    // Left-pads the port to four characters: "80" becomes "0080" and "443" becomes
                    // "0443"; four or more digits are sent as typed.
                    when (port.length) {
                        1 -> portStr = "000" + portStr
                        2 -> portStr = "00" + portStr
                        3 -> portStr = "0" + portStr
                    }

                    val commond: String = CodecHelper.stringToHex(portStr)
                    q.i("BLUE_LOG   " + commond)
                    blueCommondViewModel.loading.setValue(true)
                    blueCommondViewModel.sendCommand("3C0A53502A" + commond)
                } else {
                    ToastUtils.showShort("不能为空")
                }
            }
        })

        // Writes a 4-character user name and a 4 to 8 character password together in one command.
        ClickUtils.applySingleDebouncing(binding.btnWriteUserName, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val userName: String = binding.etWriteUserName.getText().toString()
                val userPsd: String = binding.etWriteUserPsd.getText().toString()
                val sbUserNamePsd: StringBuffer = StringBuffer()
                // Checks run in order: name empty, password empty, name length, password length;
                // the first failure shows its toast and returns.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showShort("用户名不能为空")
                    return
                } else if (TextUtils.isEmpty(userPsd)) {
                    ToastUtils.showShort("密码不能为空")
                    return
                } else if (userName.length != 4) {
                    ToastUtils.showShort("用户名长度需要4位")
                    return
                } else if (userPsd.length < 4 || userPsd.length > 8) {
                    ToastUtils.showShort("密码在长度4-8位之间")
                    return
                } else {
                    // The payload is the encoded name, a 2A separator, the encoded password and a
                    // closing 2A, appended after the fixed prefix.
                    sbUserNamePsd.append(CodecHelper.stringToHex(userName))
                    sbUserNamePsd.append("2A")
                    sbUserNamePsd.append(CodecHelper.stringToHex(userPsd))
                    sbUserNamePsd.append("2A")
                    q.i("BLUE_LOG    用户名和密码 3C14534E2A" + sbUserNamePsd.toString())
                    blueCommondViewModel.loading.setValue(true)
                    blueCommondViewModel.sendCommand("3C14534E2A" + sbUserNamePsd.toString())
                }
            }
        })

        // Sends the publish heartbeat, left-padded to three characters by this when block: "7" to
        // "007" and "45" to "045"; longer values go unchanged.
        ClickUtils.applySingleDebouncing(binding.btnWritePublishHearttime, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val hearttime: String = binding.etWritePublishHearttime.getText().toString()
                if (!TextUtils.isEmpty(hearttime)) {
                    var hearttimeStr: String = hearttime
                    when (hearttime.length) {
                        1 -> hearttimeStr = "00" + hearttimeStr
                        2 -> hearttimeStr = "0" + hearttimeStr
                    }

                    val commond: String = CodecHelper.stringToHex(hearttimeStr)
                    q.i("BLUE_LOG   " + commond)
                    blueCommondViewModel.loading.setValue(true)
                    blueCommondViewModel.sendCommand("3C0953542A" + commond)
                } else {
                    ToastUtils.showShort("不能为空")
                }
            }
        })


        // Only emptiness is checked here; the encoded password is followed by a closing 2A.
        ClickUtils.applySingleDebouncing(binding.btnWriteWifiPsd, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val psd: String = binding.etWriteWifiPsd.getText().toString()
                if (!TextUtils.isEmpty(psd)) {
                    val commond: String = CodecHelper.stringToHex(psd)

                    q.i("BLUE_LOG   " + commond)
                    blueCommondViewModel.loading.setValue(true)
                    blueCommondViewModel.sendCommand("3C11574D2A" + commond + "2A")
                } else {
                    ToastUtils.showShort("不能为空")
                }
            }
        })


        // Sends the Wi-Fi name as three numbered part commands at 0, 500 and 1000 ms, with unused
        // parts filled with zeros.
        ClickUtils.applySingleDebouncing(binding.btnWriteWifiName, object : View.OnClickListener {
            public override fun onClick(view: View?) {
                val wifiName: String = binding.etWriteWifiName.getText().toString()

                // The name must be 4–31 characters: three parts of 10, except that a 31-character
                // name leaves 11 for the third part, whose length byte then counts one more.
                if (TextUtils.isEmpty(wifiName)) {
                    ToastUtils.showShort("不能为空")
                    return
                } else if (wifiName.length < 4) {
                    ToastUtils.showShort("wifi名称不能小于4位")
                    return
                } else if (wifiName.length > 31) {
                    ToastUtils.showShort("wifi名称不能超过31位")
                    return
                } else {
                    blueCommondViewModel.loading.setValue(true)
                    // The name goes out in up to three parts of 10 characters each
                    if (wifiName.length <= 10) {
                        val commondPortion1: String = CodecHelper.stringToHex(wifiName)
                        val paddedCommondPortion1: String = padRight(commondPortion1, 20)
                        blueCommondViewModel.sendCommand("3C11574E312A" + paddedCommondPortion1)

                        val handler: Handler? = getHandler()
                        if (handler != null) {
                            handler.postDelayed(object : Runnable {
                                public override fun run() {
                                    blueCommondViewModel.sendCommand("3C11574E322A" + padRight("", 20))
                                }
                            }, 500)
                        }

                        val handler1: Handler? = getHandler()
                        if (handler1 != null) {
                            handler1.postDelayed(object : Runnable {
                                public override fun run() {
                                    blueCommondViewModel.sendCommand("3C11574E332A" + padRight("", 20))
                                }
                            }, 1000)
                        }
                    } else if (wifiName.length > 20) {
                        val commondPortion1: String = CodecHelper.stringToHex(wifiName.substring(0, 10))
                        blueCommondViewModel.sendCommand("3C11574E312A" + padRight(commondPortion1, 20) )

                        val handler: Handler? = getHandler()
                        if (handler != null) {
                            handler.postDelayed(object : Runnable {
                                public override fun run() {
                                    val commondPortion2: String = CodecHelper.stringToHex(wifiName.substring(10, 20))
                                    blueCommondViewModel.sendCommand("3C11574E322A" + padRight(commondPortion2, 20) )
                                }
                            }, 500)
                        }

                        val handler1: Handler? = getHandler()
                        if (handler1 != null) {
                            handler1.postDelayed(object : Runnable {
                                public override fun run() {
                                    // padRight only ever lengthens a string, so an 11-character
                                    // tail keeps its full encoding rather than being cut to 20
                                    // digits.
                                    val commondPortion3: String = padRight(CodecHelper.stringToHex(wifiName.substring(20)), 20)
                                    // The length byte counts 3C, itself, "WN3*", the part and the
                                    // checksum: 0x11 for 10 characters, 0x12 for 11.
                                    val length: String = String.format("%02X", 7 + commondPortion3.length / 2)
                                    blueCommondViewModel.sendCommand("3C" + length + "574E332A" + commondPortion3)
                                }
                            }, 1000)
                        }
                    } else {
                        val commondPortion1: String = CodecHelper.stringToHex(wifiName.substring(0, 10))
                        val paddedCommondPortion1: String = padRight(commondPortion1, 20)
                        blueCommondViewModel.sendCommand("3C11574E312A" + paddedCommondPortion1 )

                        val handler: Handler? = getHandler()
                        if (handler != null) {
                            handler.postDelayed(object : Runnable {
                                public override fun run() {
                                    // substring(10) takes 1 to 10 characters here, padded to the
                                    // same width as part 1.
                                    val commondPortion2: String = CodecHelper.stringToHex(wifiName.substring(10))
                                    blueCommondViewModel.sendCommand("3C11574E322A" + padRight(commondPortion2, 20))
                                }
                            }, 500)
                        }

                        val handler1: Handler? = getHandler()
                        if (handler1 != null) {
                            handler1.postDelayed(object : Runnable {
                                public override fun run() {
                                    blueCommondViewModel.sendCommand("3C11574E332A" + padRight("", 20) )
                                }
                            }, 1000)
                        }
                    }
                }
            }
        })
    }

    // Splits the text into 10-character parts and sends them as 11 numbered commands, 500 ms apart
    private fun sendChunks(url: String) {
        // For a 95-character address splitString returns nine 10-character parts and one of 5, so
        // the branch for 10 runs.
        val data: MutableList<String> = splitString(url, 10)
        // Each branch fills the slots in order. An empty list, or more than 11 parts (over 110
        // characters, which the write IP button refuses), matches no branch and nothing is sent.
        when (data.size) {
            // Slots not covered by the text are still sent as zeros, so each branch sends all 11
            // slots in slot order 0 to 10.
            1 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))
                postCommand(1, "3C115341322A" + padRight("", 20))
                postCommand(2, "3C115341332A" + padRight("", 20))
                postCommand(3, "3C115341342A" + padRight("", 20))
                postCommand(4, "3C115341352A" + padRight("", 20))
                postCommand(5, "3C115341362A" + padRight("", 20))
                postCommand(6, "3C115341372A" + padRight("", 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            2 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))
                postCommand(2, "3C115341332A" + padRight("", 20))
                postCommand(3, "3C115341342A" + padRight("", 20))
                postCommand(4, "3C115341352A" + padRight("", 20))
                postCommand(5, "3C115341362A" + padRight("", 20))
                postCommand(6, "3C115341372A" + padRight("", 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            3 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20) )

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20) )

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20) )
                postCommand(3, "3C115341342A" + padRight("", 20) )
                postCommand(4, "3C115341352A" + padRight("", 20) )
                postCommand(5, "3C115341362A" + padRight("", 20) )
                postCommand(6, "3C115341372A" + padRight("", 20) )
                postCommand(7, "3C115341382A" + padRight("", 20) )
                postCommand(8, "3C115341392A" + padRight("", 20) )
                postCommand(9, "3C115341412A" + padRight("", 20) )
                postCommand(10, "3C115341422A" + padRight("", 20) )
            }
            4 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20) )

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20) )

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20) )

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20) )
                postCommand(4, "3C115341352A" + padRight("", 20))
                postCommand(5, "3C115341362A" + padRight("", 20))
                postCommand(6, "3C115341372A" + padRight("", 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            5 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20) )
                postCommand(5, "3C115341362A" + padRight("", 20))
                postCommand(6, "3C115341372A" + padRight("", 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            6 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20) )

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20) )

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20) )

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20) )

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20) )

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20) )
                postCommand(6, "3C115341372A" + padRight("", 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            7 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20))

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20))

                val commodn7: String = CodecHelper.stringToHex(data.get(6))
                postCommand(6, "3C115341372A" + padRight(commodn7, 20))
                postCommand(7, "3C115341382A" + padRight("", 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            8 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20))

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20))

                val commodn7: String = CodecHelper.stringToHex(data.get(6))
                postCommand(6, "3C115341372A" + padRight(commodn7, 20))

                val commodn8: String = CodecHelper.stringToHex(data.get(7))
                postCommand(7, "3C115341382A" + padRight(commodn8, 20))
                postCommand(8, "3C115341392A" + padRight("", 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            9 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20))

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20))

                val commodn7: String = CodecHelper.stringToHex(data.get(6))
                postCommand(6, "3C115341372A" + padRight(commodn7, 20))

                val commodn8: String = CodecHelper.stringToHex(data.get(7))
                postCommand(7, "3C115341382A" + padRight(commodn8, 20))

                val commodn9: String = CodecHelper.stringToHex(data.get(8))
                postCommand(8, "3C115341392A" + padRight(commodn9, 20))
                postCommand(9, "3C115341412A" + padRight("", 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            10 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20))

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20))

                val commodn7: String = CodecHelper.stringToHex(data.get(6))
                postCommand(6, "3C115341372A" + padRight(commodn7, 20))

                val commodn8: String = CodecHelper.stringToHex(data.get(7))
                postCommand(7, "3C115341382A" + padRight(commodn8, 20))

                val commodn9: String = CodecHelper.stringToHex(data.get(8))
                postCommand(8, "3C115341392A" + padRight(commodn9, 20))

                val commodn10: String = CodecHelper.stringToHex(data.get(9))
                postCommand(9, "3C115341412A" + padRight(commodn10, 20))
                postCommand(10, "3C115341422A" + padRight("", 20))
            }
            // Exactly 110 characters: every slot carries text, and slot 10, posted for 5000 ms,
            // holds the final part.
            11 -> {
                val commodn1: String = CodecHelper.stringToHex(data.get(0))
                postCommand(0, "3C115341312A" + padRight(commodn1, 20))

                val commodn2: String = CodecHelper.stringToHex(data.get(1))
                postCommand(1, "3C115341322A" + padRight(commodn2, 20))

                val commodn3: String = CodecHelper.stringToHex(data.get(2))
                postCommand(2, "3C115341332A" + padRight(commodn3, 20))

                val commodn4: String = CodecHelper.stringToHex(data.get(3))
                postCommand(3, "3C115341342A" + padRight(commodn4, 20))

                val commodn5: String = CodecHelper.stringToHex(data.get(4))
                postCommand(4, "3C115341352A" + padRight(commodn5, 20))

                val commodn6: String = CodecHelper.stringToHex(data.get(5))
                postCommand(5, "3C115341362A" + padRight(commodn6, 20))

                val commodn7: String = CodecHelper.stringToHex(data.get(6))
                postCommand(6, "3C115341372A" + padRight(commodn7, 20))

                val commodn8: String = CodecHelper.stringToHex(data.get(7))
                postCommand(7, "3C115341382A" + padRight(commodn8, 20))

                val commodn9: String = CodecHelper.stringToHex(data.get(8))
                postCommand(8, "3C115341392A" + padRight(commodn9, 20))

                val commodn10: String = CodecHelper.stringToHex(data.get(9))
                postCommand(9, "3C115341412A" + padRight(commodn10, 20))

                val commodn11: String = CodecHelper.stringToHex(data.get(10))
                postCommand(10, "3C115341422A" + padRight(commodn11, 20))
            }
        }
    }

    /**
     * Uses blueCommondViewModel and binding, so it relies on createViewModel and initViews having
     * run first.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initData() {
        // Set before any listener exists so the ipAddress observer can append even when a reply
        // arrives before the read IP row is tapped.
        ipBuffer = StringBuffer()

        // Created before bindClickListeners, since the write listeners fetch it through getHandler
        // when tapped.
        mainHandler = Handler(Looper.getMainLooper())
        // getParcelableExtra yields null when the extra is absent; that null is logged and passed
        // on to connectDevice.
        bleDevice = getIntent().getParcelableExtra<cn.com.heaton.blelibrary.ble.model.BleDevice>("bleDevice")
        q.i("BLUE_LOG  bleDevice -- " + bleDevice.toString())
        blueCommondViewModel.connectDevice(bleDevice)

        bindClickListeners()
    }

    /**
     * Inflates the view binding and makes its root the content view; binding must be set before
     * any listener or observer touches it.
     */
    override fun initViews() {
        binding = BlueUtilActivityBinding.inflate(getLayoutInflater())
        setContentView(binding.getRoot())
    }

    /**
     * Gets the view model from getViewModelProvider2, keeps it in the field and returns the same
     * object, so this screen and the base activity work with one instance.
     */
    override fun createViewModel(): BaseViewModel {
        blueCommondViewModel =
            getViewModelProvider2().get(BlueCommondViewModel::class.java)
        return blueCommondViewModel
    }

    /**
     * Every observer is bound to this activity's lifecycle. All but connectionState set loading to
     * false first, so any reply ends the spinner even when it is empty or a failure. List
     * observers use !!, so a null value throws NullPointerException, and read fixed indexes, so a
     * shorter list throws IndexOutOfBoundsException.
     */
    override fun observeViewModel() {
        super.observeViewModel()

        // Element 1 of each non-empty list is appended, so the row shows every piece received
        // since the last read IP tap, joined together.
        blueCommondViewModel.ipAddress.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    ipBuffer.append(list.get(1))
                    binding.stReadIp.setRightString(ipBuffer.toString())
                }
            }
        })

        // An empty or null state leaves the title as set in onToolbarReady; otherwise the state
        // appears in brackets after it.
        blueCommondViewModel.connectionState.observe(this, object : Observer<String?> {
            public override fun onChanged(state: String?) {
                if (!TextUtils.isEmpty(state)) {
                    titleBar.setTitle("蓝牙功能测试[" + state + "]")
                }
            }
        })

        // Element 2 equal to "1" means success; anything else, including null, shows the failure
        // toast. An empty list shows nothing.
        blueCommondViewModel.handshakeInfo.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    if ("1" == list.get(2)) {
                        ToastUtils.showShort("握手成功")
                    } else {
                        ToastUtils.showShort("握手失败")
                    }
                }
            }
        })

        // Same rule as the handshake: "1" at index 2 is success, anything else failure, and an
        // empty list is silent.
        blueCommondViewModel.unlockInfo
            .observe(this, object : Observer<List<String?>?> {
                public override fun onChanged(list: List<String?>?) {
                    blueCommondViewModel.loading.setValue(false)
                    if (!list!!.isEmpty()) {
                        if ("1" == list.get(2)) {
                            ToastUtils.showShort("蓝牙开锁成功")
                        } else {
                            ToastUtils.showShort("蓝牙开锁失败")
                        }
                    }
                }
            })

        // Index 2 "1" shows the lock as open, anything else closed; index 3 "1" shows network
        // present, anything else absent; index 4 is shown as is for signal strength. Needs at
        // least five elements.
        blueCommondViewModel.heartbeatInfo.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    var lockState: String = ""
                    val index2: String? = list.get(2)
                    if ("1" == index2) {
                        lockState = "开"
                    } else {
                        lockState = "关"
                    }
                    var netWorkState: String = ""
                    val index3: String? = list.get(3)
                    if ("1" == index3) {
                        netWorkState = "有"
                    } else {
                        netWorkState = "无"
                    }

                    val netWorkSignal: String? = list.get(4)

                    binding.stReadLockState.setRightString("锁状态: " + lockState + " \n 网络：" + netWorkState + " \n 网络信号强度：" + netWorkSignal)
                }
            }
        })

        // Unlike the handshake and unlock observers, an empty list here counts as failure and
        // shows a toast.
        blueCommondViewModel.heartbeatTime.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    binding.stReadBlueHeartTime.setRightString(list.get(2))
                    ToastUtils.showShort("读取心跳成功")
                } else {
                    ToastUtils.showShort("读取心跳失败")
                }
            }
        })

        // Index 2 holds the name; an empty list shows the failure toast.
        blueCommondViewModel.wifiNameList.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    binding.stWifiName.setRightString(list.get(2))
                    ToastUtils.showShort("读取wifi名称成功")
                } else {
                    ToastUtils.showShort("读取wifi名称失败")
                }
            }
        })

        // A non-empty index 2 counts as success and calls resetBle before the toast; a null at
        // index 2 throws from !!.
        blueCommondViewModel.bleRestart.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    if (list.get(2)!!.length > 0) {
                        blueCommondViewModel.resetBle()

                        ToastUtils.showShort("蓝牙重启成功")
                    } else {
                        ToastUtils.showShort("蓝牙重启失败")
                    }
                }
            }
        })

        // Index 1 is copied into both the row and the write ID box, so a read ID can be edited and
        // written back.
        blueCommondViewModel.deviceInfo.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    binding.stReadId.setRightString(list.get(1))
                    binding.etWriteId.setText(list.get(1))
                    ToastUtils.showShort("读取id成功")
                } else {
                    ToastUtils.showShort("读取id失败")
                }
            }
        })

        // Success needs a non-empty index 2; an empty list shows no toast at all.
        blueCommondViewModel.hardwareWifi.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    if (list.get(2)!!.length > 0) {
                        binding.stWifiPsd.setRightString(list.get(2))
                        ToastUtils.showShort("读取wifi密码成功")
                    } else {
                        ToastUtils.showShort("读取wifi密码失败")
                    }
                }
            }
        })

        // Same rule as the Wi-Fi password reply, shown on the port row.
        blueCommondViewModel.servicePort.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    if (list.get(2)!!.length > 0) {
                        binding.stReadPort.setRightString(list.get(2))
                        ToastUtils.showShort("读取wifi端口成功")
                    } else {
                        ToastUtils.showShort("读取wifi端口失败")
                    }
                }
            }
        })

        // Shows index 1 and index 2 joined by " * ".
        blueCommondViewModel.credentials.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    binding.stReadUsername.setRightString(list.get(1) + " * " + list.get(2))
                    ToastUtils.showShort("读取用户名密码成功")
                } else {
                    ToastUtils.showShort("读取用户名密码失败")
                }
            }
        })

        // Fills the send heartbeat row, not the Bluetooth heartbeat row.
        blueCommondViewModel.readLockHeartbeatTime.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(list: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (!list!!.isEmpty()) {
                    binding.stReadSendHeartTime.setRightString(list.get(2))
                    ToastUtils.showShort("读取锁心跳成功")
                } else {
                    ToastUtils.showShort("读取锁心跳失败")
                }
            }
        })

        // Write results arrive as a single string: exactly "1" is success, anything else including
        // null is failure. The five observers below follow the same rule.
        blueCommondViewModel.writeWifiName.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入wifi名称成功")
                } else {
                    ToastUtils.showShort("写入wifi名称失败")
                }
            }
        })

        blueCommondViewModel.writeWifiPassword.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入wifi密码成功")
                } else {
                    ToastUtils.showShort("写入wifi密码失败")
                }
            }
        })

        blueCommondViewModel.writeServicePort.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入Port成功")
                } else {
                    ToastUtils.showShort("写入Port失败")
                }
            }
        })

        blueCommondViewModel.writeLockState.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入锁的心跳成功")
                } else {
                    ToastUtils.showShort("写入锁的心跳失败")
                }
            }
        })

        blueCommondViewModel.writeUserPass.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入用户名成功")
                } else {
                    ToastUtils.showShort("写入用户名失败")
                }
            }
        })

        blueCommondViewModel.writeBluetoothHeartbeat.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if ("1" == result) {
                    ToastUtils.showShort("写入牙心跳成功")
                } else {
                    ToastUtils.showShort("写入牙心跳失败")
                }
            }
        })

        // Replies to the first ID part clear loading silently; only a reply whose index 0 is "SD2"
        // shows a toast, with index 2 "1" meaning success.
        blueCommondViewModel.writeDeviceId.observe(this, object : Observer<List<String?>?> {
            public override fun onChanged(result: List<String?>?) {
                blueCommondViewModel.loading.setValue(false)
                if (("SD2" == result!!.get(0))) {
                    if (("1" == result.get(2))) {
                        ToastUtils.showShort("写入Id成功")
                    } else {
                        ToastUtils.showShort("写入Id失败")
                    }
                }
            }
        })

        // Success only when the value is "SAB", the last of the SA1..SAB parts; any other value
        // shows the failure toast.
        blueCommondViewModel.sabLiveData.observe(this, object : Observer<String?> {
            public override fun onChanged(result: String?) {
                blueCommondViewModel.loading.setValue(false)
                if (("SAB" == result)) {
                    ToastUtils.showShort("写入Ip成功")
                } else {
                    ToastUtils.showShort("写入Ip失败")
                }
            }
        })
    }

    /**
     * Sets the base title that connectionState later extends and makes the left menu close the
     * screen.
     */
    override fun onToolbarReady() {
        super.onToolbarReady()

        titleBar.setTitle("蓝牙功能测试")
        titleBar.setLeftMenuClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                this@BlueUtilActivity.finish()
            }
        })
    }

    // Appends "00" until the string reaches at least n characters
    fun padRight(str: String, n: Int): String {
        // Appends two characters at a time, so an odd gap overshoots: padRight("ABC", 6) gives
        // "ABC00" then "ABC0000". padRight("", 20) loops 10 times and gives 20 zeros.
        var updateS: String = str
        var len: Int = updateS.length

        while (len < n) {
            updateS = StringBuffer().append(updateS).append("00").toString()

            len = updateS.length
        }
        return updateS
    }

    // Prepends "0" until the string reaches at least n characters
    fun padLeft(str: String, n: Int): String {
        // padLeft("7", 3) gives "07" then "007"; a string already n characters or longer is
        // returned as is.
        var updateS: String = str
        var len: Int = updateS.length

        while (len < n) {
            updateS = StringBuffer().append("0").append(updateS).toString()
            len = updateS.length
        }
        return updateS
    }

    /**
     * Ceiling division: 95 characters with maxLength 10 gives 9 whole parts and remainder 5, so 10
     * parts; 90 gives exactly 9; an empty string gives 0 parts and an empty list. maxLength 0
     * throws ArithmeticException.
     */
    fun splitString(inputString: String, maxLength: Int): MutableList<String> {
        val numOfParts: Int = inputString.length / maxLength
        val remainder: Int = inputString.length % maxLength

        return splitChunks(inputString, maxLength, if (remainder == 0) numOfParts else (numOfParts + 1))
    }

    /**
     * Part i covers i*maxLength up to (i+1)*maxLength, with the last part cut short by
     * safeSubstring. A null str becomes the text "null" through toString, and a part starting past
     * the end would be added as "null" too, though counts from splitString never reach that.
     */
    fun splitChunks(str: String?, maxLength: Int, parts: Int): MutableList<String> {
        val result: MutableList<String> = ArrayList<String>()

        for (i in 0..<parts) {
            val start: Int = i * maxLength
            val end: Int = (i + 1) * maxLength
            result.add(safeSubstring(str.toString(), start, end).toString())
        }
        return result
    }

    /**
     * Null until initData has run.
     */
    fun getHandler(): Handler? {
        return mainHandler
    }

    /**
     * Each slot adds 500 ms, so slot 4 runs at 2000 ms.
     * The command is logged when posted, not when sent.
     */
    fun postCommand(slot: Int, commond: String) {
        q.i("写入wifiIP  每段commond  " + commond)

        // With no Handler yet the command is logged but never scheduled.
        val handler: Handler? = mainHandler
        handler?.postDelayed(object : Runnable {
            public override fun run() {
                blueCommondViewModel.sendCommand(commond)
            }
        }, (slot * 500).toLong())
    }

    // Substring that clamps the end to the string length; null when start is past the end
    fun safeSubstring(str: String, start: Int, end: Int): String? {
        // A start equal to the length returns an empty string, not null; a negative start still
        // throws from substring.
        if (start > str.length)
            return null
        return str.substring(start, if (end > str.length) str.length else end)
    }

    /**
     * Resets the link whenever the screen stops, not only when it is destroyed; posted sends are
     * removed only in onDestroy, so any still pending run after this reset.
     */
    protected override fun onStop() {
        super.onStop()
        blueCommondViewModel.resetBle()
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Delayed sends still pending go with the screen.
        mainHandler?.removeCallbacksAndMessages(null)
    }
}
