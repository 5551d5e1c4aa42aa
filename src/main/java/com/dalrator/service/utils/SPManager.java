/*
 * Keeps small pieces of app state in one private SharedPreferences file named after the package:
 * the pending download, the current ad image and video lists, and the current charge countdown
 * bean. Each value is stored as a Gson JSON string, and every write uses commit(), so it is
 * written synchronously before the method returns.
 */
package com.dalrator.service.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrator.library.BaseApplication;
import com.dalrator.service.apis.bean.AdBean;
import com.dalrator.service.apis.bean.ChargeEnableBean;
import com.dalrator.service.widget.download.DownloadFileBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SharePreferences
 */
public class SPManager {

    /**
     * Created lazily with double-checked locking; BaseApplication must already have an instance
     * when getInstance is first called, since the constructor opens the preferences through it.
     */
    private static SPManager instance = null;
    private SharedPreferences sharedPreferences;

    private SPManager() {
        sharedPreferences = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }

    public static SPManager getInstance() {
        if (instance == null) {
            synchronized (SPManager.class) {
                if (instance == null) {
                    instance = new SPManager();
                }
            }
        }
        return instance;
    }

   public DownloadFileBean getDownloadingFile() {
      String downloadFile = sharedPreferences.getString("downloading_file", "");
      // An empty string marks no pending download, so this returns null after
      // saveDownloadingFile(null) or before anything was saved.
      return TextUtils.isEmpty(downloadFile) ? null : new Gson().fromJson(downloadFile, DownloadFileBean.class);
   }

   public void saveDownloadingFile(DownloadFileBean bean) {
      if (bean == null) {
         sharedPreferences.edit().putString("downloading_file", "").commit();
      } else {
         sharedPreferences.edit().putString("downloading_file", new Gson().toJson(bean)).commit();
      }
   }


    public List<AdBean> getAdVideos() {
		// The "[]" default makes a never-saved list come back empty rather than null, and
		// saveAdVideos(null) stores "[]" too; the image list below follows the same rules.
		String adVideos = sharedPreferences.getString("current_ad_videos", "[]");
		return new Gson().fromJson(adVideos, new TypeToken<ArrayList<AdBean>>() {
		}.getType());
	}

	public void saveAdVideos(List<AdBean> lists) {
		if (lists == null) {
			lists = Collections.emptyList();
		}
		sharedPreferences.edit().putString("current_ad_videos", new Gson().toJson(lists)).commit();
	}

	public List<AdBean> getAdImages() {
		String adImages = sharedPreferences.getString("current_ad_images", "[]");
		return new Gson().fromJson(adImages, new TypeToken<ArrayList<AdBean>>() {
		}.getType());
	}

	public void saveAdImages(List<AdBean> lists) {
		if (lists == null) {
			lists = Collections.emptyList();
		}
		sharedPreferences.edit().putString("current_ad_images", new Gson().toJson(lists)).commit();
	}
    public ChargeEnableBean getCurrentChargeBean() {
      // The "{}" default yields a ChargeEnableBean with default field values instead of null when
      // nothing was saved.
      String chargeBean = sharedPreferences.getString("current_count_down_bean", "{}");
      return new Gson().fromJson(chargeBean, ChargeEnableBean.class);
   }

   public void setCurrentChargeBean(ChargeEnableBean chargeEnableBean) {
      sharedPreferences.edit().putString("current_count_down_bean", new Gson().toJson(chargeEnableBean)).commit();
   }

}
