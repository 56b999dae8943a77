/*
 * Static helpers that read device and SIM identifiers, network hardware addresses, screen size and
 * Bluetooth state through Android system services, mostly turning failures into empty strings or
 * fixed values instead of exceptions. getUniqueDeviceId combines Build field lengths, the Android
 * ID, the Wi-Fi MAC and the Bluetooth address into a 15-character id derived from MD5. Below API
 * 23, getMacAddress queries WifiManager. When that gives the placeholder address, it falls back to
 * the wlan0 network interface and then to the sysfs file, switching Wi-Fi on around that read.
 * Screen size is cached in a static field after the first call.
 */
package com.renlaria.jupiter.toolbox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;

public class DeviceUtil {

  // ---------------------------------------------------------------------------------------------
  // 设备级别的编号
  // ---------------------------------------------------------------------------------------------

  public static String getSerial() {
    return Build.SERIAL;
  }

  /**
   * 获取device Id
   * 相当于 TelephonyManager.getDeviceId()
   */
  @SuppressLint("MissingPermission")
  public static String getImei(final Context context) {
    // Returns "" when the telephony call throws, for example without the needed permission;
    // otherwise whatever getDeviceId returns.
    String mImei = "";
    try {
      final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      mImei = telephonyManager.getDeviceId();
    } catch (Exception e) {
      mImei = "";
    }
    return mImei;
  }

  public static String getAndroidId(final Context context) {
    return Settings.Secure.getString(context.getContentResolver(),
      Settings.Secure.ANDROID_ID);
  }

  @SuppressLint("MissingPermission")
  public static String getBluetoothAddress(Context context) {
    // Returns the default adapter's address, or "" when there is no adapter, the address is empty
    // or the call throws.
    try {
      final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
      if (ba != null) {
        String mac = ba.getAddress();
        if (!TextUtils.isEmpty(mac)) {
          return mac;
        }
      }
    } catch (Exception e) {
    }
    return "";
  }

  @SuppressLint("MissingPermission")
  public static String getMacAddress(final Context context) {
    // From API 23 on, every lookup is skipped and the placeholder address is returned directly.
    if (Build.VERSION.SDK_INT < 23) {
      try {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // 系统返回占位地址 02:00:00:00:00:00 时，改从网卡接口读取，再不行读 /sys/class/net/wlan0/address
        if (wifiInfo != null && "02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
          String result = getWlanMacFromInterface();
          return result != null ? result : readWlanMacAddress(wifiManager);
        }
        // Outside the placeholder case, returns the reported address, or "" when none is given; an
        // exception is logged and falls through to the placeholder.
        return wifiInfo != null && wifiInfo.getMacAddress() != null ? wifiInfo.getMacAddress() : "";
      } catch (Exception e) {
        Logger.error("DeviceUtil", e);
      }
    }
    return "02:00:00:00:00:00";
  }

  // 读文件前需要开启wifi，读完后恢复原来的wifi状态
  @SuppressLint("MissingPermission")
  private static String readWlanMacAddress(final WifiManager wifiManager) throws IOException {
    String mac = null;
    int state = wifiManager.getWifiState();
    wifiManager.setWifiEnabled(true);
    final File fl = new File("/sys/class/net/wlan0/address");
    final FileInputStream fin = new FileInputStream(fl);
    mac = readStream(fin);
    fin.close();
    // Any earlier state other than WIFI_STATE_ENABLED, such as enabling or unknown, ends with
    // Wi-Fi switched off.
    boolean enabled = WifiManager.WIFI_STATE_ENABLED == state;
    wifiManager.setWifiEnabled(enabled);
    return mac;
  }

  // 读取 NetworkInterface 所有接口，选择名称为wlan0的接口，读取其mac地址
  private static String getWlanMacFromInterface() {
    try {
      // Returns at the first interface named wlan0 (case-insensitive): "" when it has no hardware
      // address, otherwise colon-separated uppercase hex; null when none matches or an exception
      // occurs.
      for (Iterator i = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); i.hasNext(); ) {
        NetworkInterface networkinterface = (NetworkInterface) i.next();
        if (!networkinterface.getName().equalsIgnoreCase("wlan0"))//获取wlan0的接口
        {
          continue;
        }
        byte[] macAddresses = networkinterface.getHardwareAddress();
        if (macAddresses == null) {
          return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte address : macAddresses) {
          // %02X prints a byte as its unsigned two-digit value, so bytes 0x0A and 0xBC give
          // "0A:BC:" before the trailing colon is removed.
          stringBuilder.append(String.format("%02X:", address));
        }
        if (stringBuilder.length() > 0) {
          stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
      }
    } catch (Exception e) {
    }
    return null;

  }

  private static String readStream(final InputStream is) throws IOException {
    String result;
    // Decodes the whole stream as UTF-8 in 2048-char chunks and closes it in finally; a null
    // stream yields the text "No Contents".
    if (is != null) {
      final Writer writer = new StringWriter();
      final char[] buffer = new char[2048];
      try {
        final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, n);
        }
      } finally {
        is.close();
      }
      result = writer.toString();
    } else {
      result = "No Contents";
    }

    return result;
  }

  private static Pair<Integer, Integer> screenSize;

  public static final Pair<Integer, Integer> getScreenSize(final Context context) {
    // Width and height in pixels from the first Context passed; later calls return the cached pair
    // even if the display metrics change, e.g. after rotation.
    if (screenSize == null) {
      final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      screenSize = new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }
    return screenSize;
  }

  @SuppressLint("MissingPermission")
  public static String getBluetoothState(final Context context) {
    String state = "off";

    try {
      final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // Order matters: no adapter gives "non-suppported", then both Bluetooth permissions denied
      // gives "unauthorized", otherwise "on" or "off"; an exception leaves "off".
      if (bluetoothAdapter == null) {
        return "non-suppported";
      }
      if (hasBluetoothPermission(context)) {
        return "unauthorized";
      }
      state = bluetoothAdapter.isEnabled() ? "on" : "off";
    } catch (Exception e) {
    }
    return state;
  }

  // 返回 true 表示 BLUETOOTH 与 BLUETOOTH_ADMIN 两项权限都未授予
  private static boolean hasBluetoothPermission(final Context context) {
    boolean result = false;
    final PackageManager packageManager = context.getPackageManager();
    try {
      final int permissionBT = packageManager.checkPermission(
        Manifest.permission.BLUETOOTH, context.getPackageName());
      int permissionBTA = packageManager.checkPermission(
        Manifest.permission.BLUETOOTH_ADMIN, context.getPackageName());
      // checkPermission returns PERMISSION_DENIED (-1) for a permission not granted, so two
      // negative results mean neither is granted.
      if (permissionBT < 0 && permissionBTA < 0) {
        result = true;
      }
    } catch (Exception e) {
    }
    return result;
  }

  @SuppressLint("MissingPermission")
  public static String getImsi(final Context context) {
    String imsi = "";
    try {
      final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      final String operator = telephonyManager.getSimOperator();
      // The subscriber id is only requested when a SIM operator code is present; otherwise, or on
      // exception, "" is returned.
      if (!TextUtils.isEmpty(operator)) {
        imsi = telephonyManager.getSubscriberId();
      }
    } catch (Exception e) {
      imsi = "";
    }
    return imsi;
  }

  @SuppressLint("MissingPermission")
  public static String getSimSerialNumber(final Context context) {
    String simSerialNumber = "";
    try {
      final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Returns "" when the telephony call throws.
      simSerialNumber = telephonyManager.getSimSerialNumber();
    } catch (Exception e) {
      simSerialNumber = "";
    }
    return simSerialNumber;
  }

  public static String getUniqueDeviceId(final Context context) {
    String uniqueDeviceId;

    try {
      // "17" followed by 13 digits, each the length of a Build field modulo 10; e.g. a BOARD of
      // "msm8998" (length 7) contributes "7", and a 12-character MODEL contributes "2".
      String m_szLongID = "17"
        + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
        + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
        + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
        + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
      String m_szAndroidID = getAndroidId(context);
      String m_szWLANMAC = getMacAddress(context);
      String m_szBTMAC = getBluetoothAddress(context);
      String m_szLongID2 = null;
      // m_szLongID2 starts as null, so += yields the text "null" followed by the parts, and a null
      // Android ID appears as "null"; changing this prefix or order changes every device's id.
      m_szLongID2 += m_szLongID + m_szAndroidID + m_szWLANMAC + m_szBTMAC;

      String m_szUniqueID = "";
      try {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(m_szLongID2.getBytes(), 0, m_szLongID2.length());
        byte p_md5Data[] = m.digest();
        // Each digest byte becomes two lowercase hex digits, with values up to 0xF padded by a
        // leading zero, e.g. 0x0A gives "0a"; the 16 MD5 bytes give 32 characters.
        for (int i = 0; i < p_md5Data.length; i++) {
          int b = (0xFF & p_md5Data[i]);
          if (b <= 0xF) {
            m_szUniqueID += "0";
          }
          m_szUniqueID += Integer.toHexString(b);
        }
      } catch (NoSuchAlgorithmException e) {
        Logger.error("DeviceUtil", "MD5 error.", e);
      }

      // Uppercased and cut to the first 15 of the 32 hex characters; if MD5 is unavailable the
      // result is the empty string.
      m_szUniqueID = m_szUniqueID.toUpperCase();
      if (m_szUniqueID.length() > 15) {
        m_szUniqueID = m_szUniqueID.substring(0, 15);
      }

      uniqueDeviceId = m_szUniqueID.trim();
    } catch (Exception e) {
      Logger.error("DeviceUtil", "Get unique device id error.", e);
      // Any exception escaping the steps above yields this fixed id for the call.
      uniqueDeviceId = "default_unique_device_id";
    }

    return uniqueDeviceId;
  }

  public static boolean hasCameraApp() {
    // True when at least one activity handles ACTION_IMAGE_CAPTURE under MATCH_DEFAULT_ONLY,
    // queried through the context from AppConfig2.getAppContext().
    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    return AppConfig2.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
  }
}
