/*
 * Produces a device identifier, preferring hardware MAC addresses and otherwise a cached or
 * derived id. getOrCreateUniqueId checks, in order, the static uniqueId, the default
 * SharedPreferences, and a unique.txt file under the public Documents directory. If none yields a
 * value, it tries the IMEI, the Android ID and Build.SERIAL, and last a random UUID that is
 * written to that file. The result is then saved to preferences. Each load step assigns the shared
 * static uniqueId only while it is still empty, so the first source that succeeds wins and later
 * steps return immediately. The MAC helpers read /sys/class/net files directly, through a cat
 * subprocess, or via WifiManager or NetworkInterface.
 */
package com.aldaza.apphelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class UniqueIDUtil {

    public static String uniqueId;
    public static String uniqueIdPrefKey = "unique_id";
    /**
     * This is computed once at class load. Reads and writes both use
     * storageDir/packageName/unique.txt.
     */
    public static String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    public static String uniqueFileName = "unique.txt";

    /**
     * 获取唯一ID<br/>
     * (1)从内存、SharedPreferences、SD卡中获取本地唯一ID<br/>
     * (2)获取手机IMEI串号<br/>
     * (3)获取AndroidID<br/>
     * (4)获取手机SerialNumber<br/>
     * (5)生成随机的UUID并写入SD卡<br/>
     * (6)把唯一ID放置到SharedPreferences中<br/>
     */
    public static String getOrCreateUniqueId(Context ctx) {
        if (!TextUtils.isEmpty(uniqueId)) {
            LogUtils.log("getUniqueID: 内存中获取" + uniqueId);
            //如果内存中有唯一ID，则直接返回
            return uniqueId;
        }
        //从本地配置文件中获取唯一ID，如果有获取到的唯一ID，则直接返回
        uniqueId = PreferenceManager.getDefaultSharedPreferences(ctx).getString(uniqueIdPrefKey, "");
        if (!TextUtils.isEmpty(uniqueId)) {
            LogUtils.log("getUniqueID: SP中获取" + uniqueId);
            return uniqueId;
        }
        loadUniqueIdFromFile(ctx);
        //如果有获取到的唯一ID，则直接返回
        if (!TextUtils.isEmpty(uniqueId)) {
            LogUtils.log("getUniqueID: 外部存储中获取" + uniqueId);
            return uniqueId;
        }
        //从手机IMEI串号获取唯一ID
        loadDeviceId(ctx);
        //从AndroidId获取唯一ID
        loadAndroidId(ctx);
        //从手机SerialNumber获取唯一ID
        loadSerial();
        //如果始终没有获取到唯一ID，则通过随机算法生成
        saveUuidToFile(ctx);
        // Whichever source won is stored here, so a later process start returns at the preferences
        // check. Only a generated UUID is also written to the external file.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString(uniqueIdPrefKey, uniqueId);
        editor.apply();
        return uniqueId;
    }

    /**
     * 优先使用mac地址作为唯一ID
     */
    public static String getUniqueId(Context ctx, boolean separator) {
        String eth0Mac = readEth0Mac(separator);
        // Two fixed addresses are treated as no address; the code then falls through to wlan0 and
        // finally to getOrCreateUniqueId.
        if (eth0Mac != null && !eth0Mac.equals("02:00:00:00:00:00") && !eth0Mac.equals("00:00:00:00:00:00")) {
            return eth0Mac;
        }
        if (readWlan0Mac(separator) != null && !readWlan0Mac(separator).equals("02:00:00:00:00:00")
                && !readWlan0Mac(separator).equals("00:00:00:00:00:00")) {
            return readWlan0Mac(separator);
        }
        return getOrCreateUniqueId(ctx);
    }

    /**
     * 生成随机UUID并写入外部存储
     */
    public static void saveUuidToFile(Context ctx) {
        // This returns without writing when an earlier source already set uniqueId, so the file
        // only ever holds a generated UUID.
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }
        //通过系统算法生成UUID
        uniqueId = UUID.randomUUID().toString();
        LogUtils.log("getUniqueID: UUID生成成功" + uniqueId);
        String packageName = ctx.getApplicationContext().getPackageName();
        File saveDir = new File(storageDir + File.separator + packageName);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        File file = new File(saveDir, uniqueFileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening a FileOutputStream truncates the file, so it holds only the latest UUID.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(uniqueId.getBytes());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                fos.flush();
                fos.close();
            } catch (Throwable t) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                throw t;
            }
        } catch (Throwable t) {
            // 写入失败时忽略
        }
    }


    /**
     * 从本地文件中获取唯一id
     */
    public static void loadUniqueIdFromFile(Context ctx) {
        String packageName = ctx.getApplicationContext().getPackageName();
        File file = new File(storageDir + File.separator + packageName + File.separator + uniqueFileName);
        if (!file.exists())
            return;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The buffer is sized from the file length, and the bytes are decoded with the
                // platform default charset. Any failure leaves uniqueId unchanged, so the caller
                // moves on to the next source.
                byte[] buf = new byte[(int) file.length()];
                fis.read(buf);
                uniqueId = new String(buf);
                fis.close();
            } catch (IOException e) {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * 从手机IMEI串号获取唯一id
     */
    public static void loadDeviceId(Context ctx) {
        // The IMEI is only tried up to API 27 (O_MR1); any exception from the telephony call is
        // printed and leaves uniqueId empty.
        if (!TextUtils.isEmpty(uniqueId) || Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            //从手机IMEI串号获取唯一ID
            final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return;
            } else if ("unknown".equals(deviceId)) {
                return;
            } else {
                uniqueId = deviceId;
            }
            LogUtils.log("getUniqueID: DeviceId获取成功" + uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从AndroidId获取唯一id
     */
    public static void loadAndroidId(Context ctx) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }
        try {
            String androidId = Settings.Secure.getString(
                    ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                return;
            } else if ("9774d56d682e549c".equals(androidId)) {
                return;
            } else uniqueId = androidId;
            LogUtils.log("getUniqueID: AndroidID获取成功" + uniqueId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        // The WifiManager address is used unless it is empty or one of two fixed addresses.
        // Otherwise the wlan0 sysfs text is used, and if that is empty, the first interface whose
        // name contains "eth".
        String wifiMac = getWifiMacAddress(context);
        if (!TextUtils.isEmpty(wifiMac) && !wifiMac.equals("02:00:00:00:00:00") && !wifiMac.equals("00:00:00:00:00:00")) {
            return wifiMac;
        } else {
            if (!TextUtils.isEmpty(getWlanMac())) {
                return getWlanMac();
            } else {
                return getEthernetMac();
            }
        }
    }

    public static String getWlanMac() {
        String address = readFileText("/sys/class/net/wlan0/address");//固定目录获取
        // The text is cut to 17 characters, the length of "AA:BB:CC:DD:EE:FF", which drops a
        // trailing newline. Shorter text is returned whole, including "" when the read failed.
        if (address.length() < 17) {
            return address.toUpperCase();
        }
        return address.toUpperCase().substring(0, 17);
    }


    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiManager.setWifiEnabled(false);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiMac = "";
        if (wifiInfo != null) {
            // The device's own Wi-Fi address; getBSSID would be the access point's.
            wifiMac = wifiInfo.getMacAddress();
        }

        LogUtils.log(" currentBSSID获取成功" + wifiMac);


        return wifiMac;
    }

    /**
     * 从手机SerialNumber获取唯一id
     */
    public static void loadSerial() {
        if (!TextUtils.isEmpty(uniqueId)) {
            return;
        }
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial)) {
            return;
        } else uniqueId = serial;
        LogUtils.log("getUniqueID: SNID获取成功" + uniqueId);
    }


    public static String readWlan0Mac(boolean separator) {
        InputStreamReader ir = null;
        LineNumberReader input = null;
        String result = null;
        try {
            // The address is read through a cat subprocess, and only the first output line is
            // kept. With separator false the colons are removed, so "aa:bb:cc:dd:ee:ff" becomes
            // "aabbccddeeff". The method returns null on I/O failure or empty output.
            Process process = Runtime.getRuntime().exec(new String[]{"cat", "/sys/class/net/wlan0/address"});
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    result = separator ? line.trim() : line.trim().replace(":", "");
                    break;
                }
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    public static String getEthernetMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            NetworkInterface iface = null;
            for (NetworkInterface nif : all) {
                // The first interface whose name contains "eth" anywhere is taken, not necessarily
                // eth0.
                if (!nif.getName().contains("eth")) continue;
                iface = nif;
                break;
            }
            if (iface == null) {
                return null;
            }
            byte[] mac = iface.getHardwareAddress();
            if (mac == null) {
                return null;
            }

            StringBuilder buf = new StringBuilder();
            // Each byte becomes two upper-case hex digits plus a colon, and the trailing colon is
            // then dropped, so bytes 0x0A and 0x1B give "0A:1B"; an empty address gives "".
            for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
            if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

            return buf.toString();
        } catch (SocketException e) {
            // A SocketException from enumerating interfaces is rethrown unchecked, whereas the
            // other readers return null or "".
            throw new RuntimeException(e);
        }
    }

    public static String readEth0Mac(boolean separator) {
        String result = null;
        try {
            StringBuffer sb = new StringBuffer(100);
            char[] macContent = new char[1024];
            // The whole eth0 file is read and trimmed of its newline; the result stays null if the
            // file cannot be opened or read.
            BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            for (int count; (count = br.read(macContent)) != -1; ) {

                sb.append(String.valueOf(macContent, 0, count));
            }
            br.close();
            result = separator ? sb.toString().trim() : sb.toString().trim().replace(":", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The method returns the file's full text, or "" on any failure, so getWlanMac never receives
     * null.
     */
    public static String readFileText(String path) {
        String fallback = "";
        try {
            StringBuffer cbuf = new StringBuffer(1000);
            char[] macContent = new char[1024];
            BufferedReader br = new BufferedReader(new FileReader(path));
            for (int count; (count = br.read(macContent)) != -1; ) {

                cbuf.append(String.valueOf(macContent, 0, count));
            }
            br.close();
            LogUtils.log("MAC获取成功" + cbuf.toString());

            return cbuf.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return fallback;
    }
}
