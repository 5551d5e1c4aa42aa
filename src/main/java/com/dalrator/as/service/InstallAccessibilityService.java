package com.dalrator.as.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 自动安装：安装器的窗口出现时，按文字点它的“安装”“下一步”“完成”等按钮
 */
public class InstallAccessibilityService extends AccessibilityService {

    private static final List<String> BUTTON_TEXTS = Arrays.asList("安装", "下一步", "完成", "确定",
            "Install", "Next", "Done", "OK");

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            pressButtons(root);
        }
    }

    private void pressButtons(AccessibilityNodeInfo node) {
        if (node.isEnabled() && node.isClickable() && BUTTON_TEXTS.contains(String.valueOf(node.getText()))) {
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null) {
                pressButtons(child);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}
