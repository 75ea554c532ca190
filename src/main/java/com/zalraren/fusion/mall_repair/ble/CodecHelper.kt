/*
 * Converts between bytes, hex strings and bracketed hex lists for BLE data, and derives values
 * from a device id and a time. deriveKey and addTimeOffset return bracketed, comma-separated
 * strings, and xorDeviceTime strips the brackets, splits them again and XORs them pair by pair
 * with the id split by splitHexPairs. No member keeps state between calls.
 */
package com.zalraren.fusion.mall_repair.ble

import android.util.Base64
import com.blankj.utilcode.util.LogUtils
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

object CodecHelper {
    private val hexDigits = arrayOf(
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "A", "B", "C", "D", "E", "F"
    )

    @JvmStatic
    fun bytesToHex(b: ByteArray?): String? {
        return if (b == null) null else bytesRangeToHex(b, 0, b.size)
    }

    fun bytesRangeToHex(b: ByteArray?, offset: Int, length: Int): String? {
        if (b == null) {
            return null
        }
        var hs = ""
        var stmp: String
        // Reads b[offset] through b[offset + length - 1]; a range past the array end throws
        // ArrayIndexOutOfBoundsException, and length 0 gives an empty string.
        val n = offset + length
        for (i in offset until n) {
            stmp = byteToHex(b[i])
            hs += stmp
        }
        return hs
    }

    /**
     * Maps a signed byte to two upper-case hex digits by shifting negatives into 0..255; for -1,
     * result is 255, l is 15 and r is 15, giving "FF".
     */
    fun byteToHex(b: Byte): String {
        var result = b.toInt()
        if (result < 0) {
            result += 256
        }
        val l = result / 16
        val r = result % 16
        return hexDigits[l] + hexDigits[r]
    }

    fun splitHexPairs(content: String): String {
        var result = ""
        // Puts a space before every even index, so "A1B2C" becomes " A1 B2 C"; the loop below
        // trims characters up to space from both ends, giving "A1 B2 C".
        for (index in content.indices) {
            result += if (index % 2 == 0) " ${content.substring(index, index + 1)}" else content.substring(
                index,
                index + 1
            )
        }
        var startIndex = 0
        var endIndex = result.length - 1
        var isStartIndexPlus = false
        while (startIndex <= endIndex) {
            val index = if (!isStartIndexPlus) startIndex else endIndex
            val match = result[index] <= ' '
            if (!isStartIndexPlus) {
                if (!match) {
                    isStartIndexPlus = true
                } else {
                    startIndex++
                }
            } else {
                if (!match) break
                endIndex--
            }
        }
        return result.subSequence(startIndex, endIndex + 1).toString()
    }

    fun decode(hex: String): String {
        val stringBuilder = StringBuilder()
        var temp: String
        var i = 0
        // Reads two hex digits at a time and appends each value as a char, so "4142" gives "AB"; a
        // trailing odd digit is ignored and a non-hex pair throws NumberFormatException.
        while (i < hex.length - 1) {
            temp = hex.substring(i, i + 2)
            val decimal = temp.toInt(16)
            stringBuilder.append(decimal.toChar())
            i += 2
        }
        return stringBuilder.toString()
    }

    fun stringToHex(str: String): String {
        val charArray = str.toCharArray()
        val stringBuffer = java.lang.StringBuffer()
        for (char in charArray) {
            // Digits are lower-case and unpadded, so a char below 16 yields one digit.
            stringBuffer.append(Integer.toHexString(char.code))
        }
        return stringBuffer.toString()
    }
    fun xorDeviceTime(deviceId: String, time: String): String {
        val  lastFiveBytes = splitHexPairs(deviceId).split(" ")
        LogUtils.i("BLUE_LOG    设备id 5个字节 ${ lastFiveBytes.last()} time ${time}")
        var timeList = time.replace("[", "").replace("]", "").split(",")
        // idList is built from lastFiveBytes, so the loop runs once per id pair and timeList needs
        // at least that many entries or indexing throws.
        var idList = lastFiveBytes.toString().replace("[", "").replace("]", "").split(",")
        var xorList = mutableListOf<String>()
        // 对每个时间进行处理
        for (a in idList.indices) {
            var content1 = timeList[a].trim().toInt(16)
            var content2 = lastFiveBytes[a].trim().toInt(16)
            // Both sides are read as hex; with time "[1A, 2B]" and id "0F10", 1A xor 0F is 15 and
            // 2B xor 10 is 3B, giving "[15, 3B]". A byte XOR is at most FF, so one leading "0"
            // always pads to two digits.
            var result = content1 xor content2
            var newresult = Integer.toHexString(result)
            var resultB = if (newresult.length != 2) {
                "0" + newresult
            } else {
                Integer.toHexString(result)
            }
            xorList.add(resultB.uppercase(Locale.getDefault()))
        }
        LogUtils.i("BLUE_LOG    设备id a11-a15--  5个字节异或结果 ${xorList.toString()}")

        return xorList.toString()
    }

    fun md5(str: String, upperCase: Boolean, length: Int): String? {
        var md5Message: String? = null
        try {
            val md: MessageDigest = MessageDigest.getInstance("md5")
            // 64 returns Base64 of the raw digest, ending in a newline under Base64.DEFAULT; 16
            // returns hex characters 8 to 23; any other length gives all 32 hex digits. On failure
            // the stack trace is printed and null is returned.
            if (length == 64) {
                val value = String(Base64.encode(md.digest(str.toByteArray(Charset.forName("utf-8"))), Base64.DEFAULT))
                md5Message = if (upperCase) value.uppercase(Locale.getDefault()) else value
            } else {
                md.update(str.toByteArray())
                val b = md.digest()
                var i: Int
                val buf = StringBuilder()
                for (offset in b.indices) {
                    i = b[offset].toInt()
                    if (i < 0) i += 256
                    if (i < 16) buf.append("0")
                    buf.append(Integer.toHexString(i))
                }
                var result = buf.toString()
                md5Message = when (length) {
                    16 -> {
                        if (upperCase) result.substring(8, 24)
                            .uppercase(Locale.getDefault()) else result.substring(
                            8,
                            24
                        )
                    }
                    else -> {
                        if (upperCase) result.uppercase(Locale.getDefault()) else result
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return md5Message
    }


    // 返回第一个值
    fun normalizeList(s: String): String {
        if (s.isEmpty()) return s

        // 移除可能存在的方括号并按逗号分割字符串
        val cleanData = s.replace("[", "").replace("]", "")
            .split(",")

        // 输出第一个值
        return cleanData.first().toString()
    }

    // The 16-digit upper-case MD5 of data as a bracketed list of its hex pairs, "[1A, 2B, ...]",
    // so xorDeviceTime has a byte for each ID byte.
    fun deriveKey(data: String): String {
        val md5 = md5(data, true, 16) ?: ""
        return splitHexPairs(md5).split(" ").toString()
    }

    fun addTimeOffset(second: String, data: List<String>): String {
        LogUtils.i("BLUE_LOG    时间戳的原始数据  data ${ data.toString()} second ${second}");
        val resultList = mutableListOf<String>()
        data.forEach {
            // Each entry and second are parsed as decimal and the sum written as unpadded
            // upper-case hex, so data ["10", "20"] with second "5" gives "[F, 19]".
            val result = Integer.toHexString(it.toInt() + second.toInt()).uppercase(Locale.getDefault())
            resultList.add(result)
        }
        LogUtils.i("BLUE_LOG    时间戳的算出来前5字节 ${resultList.toString()}")
        return resultList.toString()
    }




}
