/*
 * Checks whether the install accessibility service is switched on, either through the live
 * accessibility manager or by parsing the secure settings, and opens the system accessibility
 * settings so the user can turn it on. One shared instance is created lazily, and the methods keep
 * no state, so they can be called in any order.
 */
package com.dalrator.as;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.dalrator.as.service.InstallAccessibilityService;

import java.util.List;

public class AutoInstallHelper {
    private static AutoInstallHelper instance;

    private AutoInstallHelper() {
    }

    public static AutoInstallHelper getInstance() {
        if (instance == null) {
            synchronized (AutoInstallHelper.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) instance = new AutoInstallHelper();
            }
        }
        return instance;
    }

    /**
     * 判断自动安装服务是否开启
     */
    @Deprecated
    public boolean isAutoInstallEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServiceList = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        boolean accessibilityServiceEnabled = false;
        for (AccessibilityServiceInfo info : accessibilityServiceList) {
            // Each enabled service id ends with the service class name, so a suffix match is used;
            // the result also requires the manager itself to be enabled.
            if (info.getId().endsWith(InstallAccessibilityService.class.getName())) {
                accessibilityServiceEnabled = true;
                break;
            }
        }
        return accessibilityServiceEnabled && manager.isEnabled();
    }

    /**
     * 使用查询系统辅助功能开启列表的方式判断我们的服务是否开启
     */
    public boolean isAutoInstallEnabledInSettings(Context context) {
        int accessibilityEnabled = 0;
        try {
            // If the setting is missing, the exception is swallowed and the value stays 0, so the
            // method returns false.
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            // The value is a colon-separated list of enabled service component names; a null value
            // means no service entry to match, and the method returns false.
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.endsWith(InstallAccessibilityService.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 打开设置页面
     */
    public void openAutoInstallSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The result comes back to the activity's onActivityResult under request code 8989; the
        // helper does not check the state again itself.
        activity.startActivityForResult(intent, 8989);
    }

}
