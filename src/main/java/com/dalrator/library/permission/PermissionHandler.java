/*
 * Checks runtime permissions for an activity or a fragment and reports the outcome through a
 * callback. checkPermissions filters out permissions that are already granted. If none remain, it
 * reports success at once; otherwise it notifies the callback, asks the system for the rest, and
 * remembers the request code and host. The host must then forward its onRequestPermissionsResult
 * to this object's method of the same name. That method splits the results into granted and denied
 * and tells whether any denial is permanent.
 */
package com.dalrator.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dalrator.library.utils.PropertiesParser;

import java.util.ArrayList;
import java.util.List;

/**
 *     权限请求器
 */
public class PermissionHandler
{
    private PermissionResultCallback resultCallback;
    private Activity activity;
    private Fragment fragment;
    private int requestCode;

    /**
     *    权限结果回调
     */
    public interface PermissionResultCallback
    {
        //请求权限（弹出请求权限对话框）
        void onRequestPermissions();
        //权限通过
        void onPermissionGranted(int requestCode);
        //权限拒绝
        void onPermissionDenied(int requestCode,boolean deniedForever,String... permissions);
    }

    public PermissionHandler(PermissionResultCallback resultCallback)
    {
        this.resultCallback = resultCallback;
    }

    /**
     *   请求检查权限
     */
    public void checkPermissions(Activity activity,int requestCode,String... permissions)
    {
        // An empty permissions list yields an empty array, so the call goes straight to
        // onPermissionGranted.
        String[] deniedPermissions = findDeniedPermissions(activity,permissions);
        this.activity = activity;

        if(deniedPermissions.length != 0)//权限不够
        {
            // The request code is saved only when a system request is actually made, and later
            // results are matched against it.
            this.requestCode = requestCode;
            resultCallback.onRequestPermissions();
            ActivityCompat.requestPermissions(activity,deniedPermissions,requestCode);//去请求权限
        }
        else//权限够
        {
            resultCallback.onPermissionGranted(requestCode);
        }
    }

    /**
     *   请求检查权限
     */
    public void checkPermissions(Fragment fragment,int requestCode,String... permissions)
    {
        // Denied permissions are checked against the fragment's activity. The request itself goes
        // through the fragment, so the results are delivered to the fragment.
        String[] deniedPermissions = findDeniedPermissions(fragment.getActivity(),permissions);

        this.fragment = fragment;

        if(deniedPermissions.length != 0)//权限不够
        {
            this.requestCode = requestCode;
            resultCallback.onRequestPermissions();
            fragment.requestPermissions(deniedPermissions,requestCode);//去请求权限
        }
        else//权限够
        {
            resultCallback.onPermissionGranted(requestCode);
        }
    }

    /**
     *   找到没有权限的权限
     */
    private String[] findDeniedPermissions(Context context,String[] permissions)
    {
        List<String> denied = new ArrayList<>();

        for(int i=0;i<permissions.length;i++)
        {
            String perm = permissions[i];

            if(ContextCompat.checkSelfPermission(context,perm) != PackageManager.PERMISSION_GRANTED)
            {
                denied.add(perm);
            }
        }
        return denied.toArray(new String[denied.size()]);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == this.requestCode && grantResults.length > 0)//只处理自己请求的；请求被打断时结果为空，当作取消
        {
            List<String> deniedPermissions = new ArrayList<>();//记录被拒绝的权限数组
            // Indexes line up, so grantResults[i] is the outcome for permissions[i]. For example,
            // CAMERA and RECORD_AUDIO with results granted and denied leave only RECORD_AUDIO in
            // the list.
            for (int i = 0; i < permissions.length; i++)//遍历某次请求的所有权限
            {
                String permission = permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    deniedPermissions.add(permission);
                }
            }
            //所有权限都同意了
            if (deniedPermissions.size() == 0)
            {
                resultCallback.onPermissionGranted(requestCode);
            }
            else//还有权限没有同意
            {
                //查看此次请求的权限中有多少被永久拒绝
                int deniedForeverCount = 0;
                for(int i=0;i<deniedPermissions.size();i++)
                {
                    // After a denial, a false rationale flag means the user chose not to be asked
                    // again. The activity is checked before the fragment, so if both were stored
                    // by earlier calls the activity is used. If neither is stored, no denial
                    // counts as permanent.
                    if(activity != null)
                    {
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(activity,deniedPermissions.get(i)))
                        {
                            deniedForeverCount++;
                        }
                    }
                    else if(fragment != null)
                    {
                        if(!fragment.shouldShowRequestPermissionRationale(deniedPermissions.get(i)))
                        {
                            deniedForeverCount++;
                        }
                    }
                }
                //这次请求的权限中，有任一被永久拒绝
                resultCallback.onPermissionDenied(requestCode,deniedForeverCount != 0,deniedPermissions.toArray(new String[deniedPermissions.size()]));
            }
        }
    }

    /**
     * Builds a numbered message from the value looked up for each permission name. For example,
     * two permissions give lines starting with 1. and 2. between the fixed opening and closing
     * text.
     */
    public String getAlertContent(String... permissions)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<permissions.length;i++)
        {
            sb.append((i+1)+".");
            sb.append(PropertiesParser.getValue(permissions[i]));
            sb.append("\n");
        }

        return "当前操作缺少必要的权限：\n"+sb+"请点击\"设置\"-\"权限\"打开所需权限。";
    }
}
