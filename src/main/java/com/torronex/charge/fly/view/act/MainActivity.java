/*
 * Runs a screen of picture, video, payment and instruction panels and reacts to device readings
 * sent over EventBus. While the screen is kept on, a five-second poll asks Initializer to check
 * permissions until its success listener sets initFlag. Only then is the content shown, the
 * fragments added, the panels sized and dimming scheduled. Panel sizes are worked out from the
 * current orientation whenever the requested orientation is SENSOR. The video fragment's
 * fullscreen toggle switches to sensor landscape, where the video fills the screen and the pay and
 * picture panels are hidden.
 */
package com.torronex.charge.fly.view.act;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.torronex.charge.fly.BaseApp;
import com.torronex.charge.fly.R;
import com.torronex.charge.fly.service.DeviceStatusService;
import com.torronex.charge.fly.utils.WindowLightManager;
import com.torronex.charge.fly.view.frg.AdPicFragment;
import com.torronex.charge.fly.view.frg.AdVideoFragment;
import com.torronex.charge.fly.view.frg.AliPayFragment;
import com.torronex.charge.fly.view.frg.InstructionFragment;
import com.torronex.charge.fly.widget.DeviceUpdateHandler;
import com.dalrator.library.base.BaseActivity;
import com.dalrator.library.utils.DisplayUtils;
import com.dalrator.library.utils.FileUtils;
import com.dalrator.service.event.FileDownloadFinishEvent;
import com.dalrator.service.utils.InfoUploadUtils;
import com.dalrator.service.utils.SPManager;
import com.dalrator.service.widget.download.DownloadFileService;
import com.dalrator.usb.ExitEvent;
import com.dalrator.usb.ReadDataEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The video fragment reports its fullscreen toggle through onFSIBClick, which switches between the
 * two orientation modes below.
 */
public class MainActivity extends BaseActivity implements AdVideoFragment.OnFSIBClickListener
{
	private FrameLayout flAdPic;
	private FrameLayout flAdVideo;
	private FrameLayout flPay;
	private FrameLayout flInstruction;
	private FrameLayout flContent;
	private AdPicFragment adPicFragment;
	/**
	 * Stays null when no ad videos are stored, so every use checks for null first.
	 */
	private AdVideoFragment adVideoFragment;
	/**
	 * Created on the first layout pass and reused after that, so the same instance survives
	 * orientation changes.
	 */
	private AliPayFragment aliPayFragment;
	private InstructionFragment instructionFragment;

	private long lastBackTime;
	private Initializer initializer;

	private Disposable disposable;
	/**
	 * Set only by the Initializer success listener and read by each polling tick; once it is true,
	 * the next tick disposes the poll.
	 */
	private boolean initFlag = false;

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_main;
	}

	@Override
	protected void _onCreate(@Nullable Bundle savedInstanceState)
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		EventBus.getDefault().register(this);
		// The listener is registered after startInitting, but ticks are delivered on the main
		// thread, which is still busy in _onCreate, so the listener is in place before the first
		// check runs.
		initializer = new Initializer(this);
		findViews();
		startInitting();
		initializer.setOnInitializedSuccessListener(new Initializer.OnInitializedSuccessListener()
		{
			@Override
			public void onInitializedSuccess()
			{
				initFlag = true;
				WindowLightManager.getInstance().scheduleToDim(MainActivity.this);
				setViewsData();
			}
		});
	}

	public void startInitting()
	{
		// Emits at 0, 5, 10 seconds and so on, repeating the permission check until initialisation
		// succeeds. The field is assigned before any tick can reach the main thread, so disposing
		// it inside accept is not done on a null reference.
		disposable = Observable.interval(0, 5, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>()
				{
					@Override
					public void accept(Long aLong) throws Exception
					{
						if (!initFlag)
						{
							initializer.checkDangerPermissions();
						}
						else
						{
							disposable.dispose();
						}
					}
				});
	}

	private void setViewsData()
	{
		// Hidden in findViews, so nothing shows until initialisation has succeeded.
		flContent.setVisibility(View.VISIBLE);
		addAdPicFragment();
		addAdVideoFragment();
		addInstructionFragment();
		adaptViewDimensions();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		initializer.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		initializer.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews()
	{
		flAdPic = findViewById(R.id.flAdPic);
		flAdVideo = findViewById(R.id.flAdVideo);
		flPay = findViewById(R.id.flPay);
		flInstruction = findViewById(R.id.flInstruction);
		flContent = findViewById(R.id.flContent);
		flContent.setVisibility(View.GONE);
	}

	private void addAdVideoFragment()
	{
		// Without stored ad videos the video container is left empty and adVideoFragment stays
		// null.
		if (!SPManager.getInstance().getAdVideos().isEmpty())
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.flAdVideo,
					adVideoFragment = new AdVideoFragment()).commitAllowingStateLoss();
			adVideoFragment.setOnFSIBClickListener(this);
		}
	}

	private void addAdPicFragment()
	{
		// Uses add rather than replace; it runs once, from the success listener.
		getSupportFragmentManager().beginTransaction().add(R.id.flAdPic,
				adPicFragment = new AdPicFragment()).commitAllowingStateLoss();
	}

	/**
	 * Called at the end of each layout pass, so the pay view is rebuilt for every orientation.
	 */
	private void addPayFragment()
	{
		if (aliPayFragment == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.flPay,
					aliPayFragment = new AliPayFragment()).commitAllowingStateLoss();
		else // 同一个实例重建视图（换横竖布局），支付中的状态留下
			getSupportFragmentManager().beginTransaction().detach(aliPayFragment)
					.attach(aliPayFragment).commitAllowingStateLoss();
	}

	private void addInstructionFragment()
	{
		getSupportFragmentManager().beginTransaction().add(R.id.flInstruction,
				instructionFragment = InstructionFragment.newInstance(
						BaseApp.getInstance().getDeviceInfo().getDescription())).commitAllowingStateLoss();
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Each touch restarts the dimming countdown that the success listener first scheduled.
		WindowLightManager.getInstance().scheduleToDim(this);
	}

	@Override
	public void onBackPressed()
	{
		// Back in fullscreen landscape leaves fullscreen and tells the video fragment. In sensor
		// mode it sends the task to the background instead of finishing. Any other requested
		// orientation ignores Back.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
		{
			toSensor();
			if (adVideoFragment != null)
				adVideoFragment.onSwitchedBetweenFullScreenAndNotFullScreen();
		}
		else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			moveTaskToBack(false);
		}

	}

	@Override
	public void onFSIBClick(boolean isFullscreen)
	{
		// true means the user asked for fullscreen, so sensor landscape is entered.
		if (!isFullscreen)
			toSensor();
		else
			toSensorLandscape();
	}

	private void toSensor()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		flPay.setVisibility(View.VISIBLE);
		flAdPic.setVisibility(View.VISIBLE);
		flAdVideo.setBackgroundResource(R.drawable.ic_bg_shadow);
		// Recomputes the margins and sizes that toSensorLandscape set to zero and full-screen
		// values; the status bar flag is cleared inside that pass.
		adaptViewDimensions();
	}

	private void toSensorLandscape()
	{
		flAdVideo.setBackgroundColor(Color.BLACK);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		flPay.setVisibility(View.GONE);
		flAdPic.setVisibility(View.GONE);
		fullscreen(true);
		// Deferred with post so it runs after the orientation request and visibility changes
		// above. Margins and content padding are cleared so the video frame takes the full screen
		// width and height.
		flAdVideo.post(new Runnable()
		{
			@Override
			public void run()
			{
				LayoutParams lpVideo = (LayoutParams) flAdVideo.getLayoutParams();
				lpVideo.leftMargin = 0;
				lpVideo.rightMargin = 0;
				lpVideo.topMargin = 0;
				lpVideo.bottomMargin = 0;
				flContent.setPadding(0, 0, 0, 0);
				lpVideo.width = DisplayUtils.getScreenWidth();
				lpVideo.height = DisplayUtils.getScreenHeight();
				flAdVideo.setLayoutParams(lpVideo);
				if (adVideoFragment != null)
					adVideoFragment.onVideoAreaSizeChanged(lpVideo.width, lpVideo.height);
			}
		});
	}

	private void fullscreen(boolean enable)
	{
		if (enable)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		adaptViewDimensions();
	}

	private void adaptViewDimensions()
	{
		int screenOrientation = getResources().getConfiguration().orientation;
		// In sensor landscape the fullscreen video layout from toSensorLandscape is kept, so no
		// panel sizes are recomputed.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			adaptViewDimensions(screenOrientation);
	}

	/**
	 * Landscape example at 1280x800 with a 24 px status bar and an instruction top margin of 0:
	 * instruction 38 high plus 3 margin, so picture top is 41. Picture height is 800-41+3-24=738
	 * and width is 521. Video width is 1280-6-521+10=763 and height is 429. Pay height is
	 * 800-41+5-429+18-24=329.
	 */
	private void adaptViewDimensions(int screenOrientation)
	{
		LayoutParams lpPic = (FrameLayout.LayoutParams) flAdPic.getLayoutParams();
		LayoutParams lpVideo = (FrameLayout.LayoutParams) flAdVideo.getLayoutParams();
		LayoutParams lpPay = (FrameLayout.LayoutParams) flPay.getLayoutParams();
		LayoutParams lpInstruction = (FrameLayout.LayoutParams) flInstruction.getLayoutParams();
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)//横向
		{
			flContent.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
			lpInstruction.bottomMargin = 3 * DisplayUtils.getScreenHeight() / 800;
			lpInstruction.height = 38 * DisplayUtils.getScreenHeight() / 800;
			lpInstruction.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lpPic.topMargin = lpInstruction.topMargin + lpInstruction.height + lpInstruction.bottomMargin;
			lpPic.height = DisplayUtils.getScreenHeight() - lpPic.topMargin
					+ 3 * DisplayUtils.getScreenHeight() / 800 - DisplayUtils.getStatusBarHeight();
			// 210:297 is the width-to-height ratio of an A4 sheet, kept for the picture panel in
			// both orientations.
			lpPic.width = lpPic.height * 210 / 297;
			lpPic.leftMargin = 3 * DisplayUtils.getScreenWidth() / 1280;
			lpVideo.width = DisplayUtils.getScreenWidth() - lpPic.leftMargin * 2 - lpPic.width
					+ 10 * DisplayUtils.getScreenWidth() / 1280;
			// Video height follows a 16:9 ratio from the width; the negative margins push it
			// slightly past the bottom-right edge.
			lpVideo.height = (int) (lpVideo.width * 9.0f / 16.0f);
			lpVideo.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lpVideo.bottomMargin = -5;
			lpVideo.rightMargin = -2;

			lpPay.width = lpVideo.width;
			lpPay.gravity = Gravity.RIGHT;
			lpPay.topMargin = lpInstruction.topMargin + lpInstruction.height + lpInstruction.bottomMargin;
			lpPay.height = DisplayUtils.getScreenHeight() - lpPay.topMargin - lpVideo.bottomMargin - lpVideo.height
					+ 18 * DisplayUtils.getScreenHeight() / 800 - DisplayUtils.getStatusBarHeight();
			lpPay.rightMargin = -2;
			// Puts the status bar back after a fullscreen video session, matching the top padding
			// set on flContent.
			fullscreen(false);
		}
		else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT)//竖向
		{
			flContent.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
			// Portrait example at 800x1280 with a 24 px status bar: video 798 wide and 448 high.
			// Picture height is 1280-24-3-38-448+2=769 and width is 543. Pay width is
			// 800-6-543+3=254, with pay height equal to picture height.
			lpVideo.width = DisplayUtils.getScreenWidth() * 798 / 800;
			lpVideo.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			lpVideo.height = lpVideo.width * 9 / 16;

			lpVideo.bottomMargin = -2;
			lpVideo.leftMargin = 2;
			lpVideo.rightMargin = 0;
			lpInstruction.height = 38 * DisplayUtils.getScreenHeight() / 1280;
			lpInstruction.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			lpInstruction.bottomMargin = 3 * DisplayUtils.getScreenHeight() / 1280;
			lpPic.height = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight()
					- lpInstruction.bottomMargin - lpInstruction.topMargin - lpInstruction.height - lpVideo.height
					- lpVideo.bottomMargin;
			lpPic.width = lpPic.height * 210 / 297;
			lpPic.gravity = Gravity.TOP;
			lpPic.leftMargin = 3 * DisplayUtils.getScreenWidth() / 800;
			lpPic.topMargin = lpInstruction.topMargin + lpInstruction.height + lpInstruction.bottomMargin;

			lpPay.height = lpPic.height;
			lpPay.gravity = Gravity.RIGHT;
			lpPay.width = DisplayUtils.getScreenWidth() - lpPic.leftMargin * 2 - lpPic.width
					+ (int) (3 * DisplayUtils.getScreenWidth() / 800.0f);
			lpPay.rightMargin = 0;
			lpPay.topMargin = lpInstruction.topMargin + lpInstruction.height + lpInstruction.bottomMargin;

			fullscreen(false);
		}
		addPayFragment();
		flAdPic.setLayoutParams(lpPic);
		flAdVideo.setLayoutParams(lpVideo);
		flPay.setLayoutParams(lpPay);
		// Lets the player resize to the new area; skipped when no video fragment was added.
		if (adVideoFragment != null)
			adVideoFragment.onVideoAreaSizeChanged(lpVideo.width, lpVideo.height);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReadSomething(ReadDataEvent event)
	{
		// Return type "04" carries the charge level and charging flag. State 1 is sent below 20,
		// else state 2 (for example 19 gives 1 and 20 gives 2). The charging flag is then passed
		// to DeviceStatusService.
		if (event.getReturnType().equals("04"))
		{
			InfoUploadUtils.uploadDeviceInfo(this, BaseApp.getInstance().getDeviceInfo(), event.getElectricOfDevice());

					if (event.getElectricOfDevice() < 20)
						InfoUploadUtils.uploadState(BaseApp.getInstance().getDeviceInfo(), 1);
					else
						InfoUploadUtils.uploadState(BaseApp.getInstance().getDeviceInfo(), 2);
					startService(new Intent(this, DeviceStatusService.class)
							.putExtra(DeviceStatusService.EXTRA_DEVICE_CHARGING, event.isDeviceCharging()));
		}
		if (event.getReturnType().equals("05"))
		{
			// For return type "05", state 3 is uploaded only when the temperature is 60 or more;
			// lower readings send nothing.
			if (event.getTempOfDevice() >= 60)
			{
				InfoUploadUtils.uploadState(BaseApp.getInstance().getDeviceInfo(), 3);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceDownloadFinish(FileDownloadFinishEvent event)
	{
		// init is called before each update, so the handler always holds this activity when the
		// downloaded file is applied.
		DeviceUpdateHandler.getInstance().init(this);
		DeviceUpdateHandler.getInstance().updateDevice(
				FileUtils.getCachePath(DownloadFileService.FILENAME_OF_DEVICE_SAVED_LOCALLY));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onExitWhenUsbPermissionDenied(ExitEvent event)
	{
		// Finishing leads to onDestroy, which also calls BaseApp exit.
		this.finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the poll when the activity is destroyed before initialisation succeeded, so no
		// later tick reaches the initializer.
		if (disposable != null && !disposable.isDisposed())
			disposable.dispose();
		// Unregistering here matches the registration in _onCreate, so no more events are
		// delivered to this activity.
		EventBus.getDefault().unregister(this);
		BaseApp.getInstance().exit();
	}
}
