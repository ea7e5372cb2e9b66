/*
 * Keeps a local copy of web resources up to date in the background by asking a server for web
 * versions and installing each newer one. onCreate starts one worker thread that runs a Looper,
 * and every later step is posted to mHandler so it runs on that thread. A server check feeds
 * versionCompare, which builds uplist. consumeUpList downloads the head item, and unCompress
 * unpacks it into a .webver<ver> directory before moving on to the next item. With nothing
 * pending, the check repeats every 30 minutes; failed requests and downloads retry after delays.
 */
package com.talbeto.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.WebVerApi;
import com.talbeto.common.apis.entity.WebVerItem;
import com.talbeto.common.apis.entity.WebVerResult;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.CompressFileUtil;
import com.talbeto.common.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 异步更新web资源
 */
public class WebUpdateService extends Service {
	private static final String TAG = WebUpdateService.class.getSimpleName();

	private Context mContext;
	private Handler mHandler;
	/**
	 * Root directory holding downloaded archives, temp files and the unpacked .webver<ver>
	 * directories.
	 */
	private String mSdPath;
	/**
	 * Cleared by onDestroy; beginLoop enters Looper.loop only while it is still true.
	 */
	private volatile boolean running = false;
	/**
	 * Server check attempts since the last scheduled 30-minute check; past 20 the chain is not
	 * rescheduled.
	 */
	private volatile int retry_count = 0;
	/**
	 * Download attempts for the current head item; it sets the backoff, e.g. after the second
	 * failed try the next comes (2*10+10)*1000 = 30 s later.
	 */
	private volatile int down_count = 0;
	/**
	 * Updates still to install; only index 0 is worked on, and it is removed only after it
	 * unpacks.
	 */
	private volatile List<WebVerItem> uplist;
	
	public WebUpdateService() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		try {
			mContext = this;
			mSdPath = AppApplication.getInstance().getRootDir();
			running = true;
			ExecutorService threadpool = Executors.newSingleThreadExecutor();
			threadpool.submit(new Runnable() {
				@Override
				public void run() {
					beginLoop();
				}
			});
			// shutdown still lets the submitted task run; the thread ends when Looper.loop
			// returns.
			threadpool.shutdown();
		} catch (Exception e) {
			Logger.error(TAG, "onCreate:" + e.getMessage());
		}
	}
	
	@Override
	public void onDestroy() {
		running = false;
		// Quitting makes Looper.loop return in beginLoop and drops runnables still queued;
		// mHandler may still be null if the worker has not created it.
		if (mHandler != null) mHandler.getLooper().quit();
		super.onDestroy();
	}
	
	private String getMaxSdVer() {//返回 ver值，如 .webver3.0.1 返回3.0.1
		File root = new File(mSdPath);
		File[] files = root.listFiles();
		if (files != null && files.length > 0) {
			List<String> svlist = new ArrayList<>();
			for(File f : files) {
				if (f.isDirectory() && f.getName().startsWith(".webver")) {
					svlist.add(f.getName());
				}
			}
			if (svlist.size() > 0) {
				String[] svs = new String[svlist.size()];
				svs = svlist.toArray(svs);
				// Sorts on the text after the 7-character ".webver" prefix, so ".webver3.0.10"
				// ends up after ".webver3.0.9" and the last element is the highest.
				Arrays.sort(svs, (a, b) -> compareVer(a.substring(7), b.substring(7)));
				return svs[svs.length - 1].substring(7);
			}
		}
		return "";
	}
	
	public static int compareVer(String a, String b) {//各段为数字时按数值比较，如 1.0.10 > 1.0.9
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			// A missing segment counts as an empty string, so "1.0" sorts below "1.0.1".
			String x = i < as.length ? as[i] : "", y = i < bs.length ? bs[i] : "";
			// Unless both segments are all digits, string order is used; BigInteger avoids
			// overflow on long digit runs.
			int c = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
			if (c != 0) return c;
		}
		return 0;
	}
	
	private void getPatchFile(final WebVerItem item) {
		down_count++;
		Logger.error(TAG, "getPatchFile, try count:" + down_count);
		// Each attempt saves to a new random file name, so a retry never writes into an earlier
		// partial download.
		final String path = AppApplication.getInstance().getRootDir() + "/" + UUID.randomUUID();
		RequestParams requestParams = new RequestParams(item.getUrl());
		requestParams.setSaveFilePath(path);
		requestParams.setAutoRename(false);
		Callback.ProgressCallback<File> callback = new Callback.ProgressCallback<File>() {
			@Override
			public void onSuccess(File result) {
				Logger.error(TAG, "下载成功:" + item.getUrl());
				// The result goes back through mHandler so it is handled on the loop thread with
				// the other state changes.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handlePathDownloadResult(true, path, item);
					}
				}, 1);
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Logger.error(TAG, "下载失败:" + ex.getMessage());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handlePathDownloadResult(false, path, item);
					}
				}, 1);
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Logger.error(TAG, "取消下载");
			}
			
			@Override
			public void onFinished() {
				Logger.error(TAG, "结束下载");
			}
			
			@Override
			public void onWaiting() {
				Logger.error(TAG, "等待下载");
			}
			
			@Override
			public void onStarted() {
				Logger.error(TAG, "开始下载");
			}
			
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Logger.error(TAG, "正在下载中......");
			}
		};
		Logger.error(TAG, "getPatchFile, call x download");
		x.http().get(requestParams, callback);
	}
	
	private void unCompress(String filepath, WebVerItem item) {
		// The gzip layer becomes a .tar, the tar is unpacked into a temp directory, and that
		// directory is renamed to .webver<ver> only after full extraction.
		String spath = mSdPath + "/.tmp" + System.currentTimeMillis() + ".tar";
		String tmppath = mSdPath + "/.tmp" + System.currentTimeMillis();
		String dirpath = mSdPath + "/.webver" + item.getVer();
		File f1 = new File(filepath);
		File f2 = new File(spath);
		
		try (InputStream ins = new BufferedInputStream(new FileInputStream(filepath));
		     OutputStream out = new BufferedOutputStream(new FileOutputStream(spath))) {
			//解压gz文件
			CompressFileUtil.gzipDecompression(ins, out);
			// Closed here so the .tar is fully flushed before tarDecompression reads it.
			out.close();
			ins.close();

			//解压tar文件
			File tmpdir = new File(tmppath);
			tmpdir.mkdirs();
			CompressFileUtil.tarDecompression(spath, tmppath);
			//检查目录是否存在
			File f = new File(dirpath);
			if (f.exists()) {
				Logger.error(TAG, "dest dir already exist:" + dirpath);
			}
			//临时目录改名为真实目录名
			if (!f.exists()) {
				tmpdir.renameTo(f);
			}
			//删除文件
			f1.delete();
			f2.delete();
			//清除工作列表当前项
			if (uplist != null && uplist.size() > 0) {uplist.remove(0);}
			//获取下个项
			consumeUpList();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "uncompress file error:" + e.getMessage());
			// The head stays in uplist, so the same item is downloaded again; down_count was reset
			// on success, so this wait is usually 10 s.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					consumeUpList();
				}
			}, (down_count * 10 + 10) * 1000);
		} finally {
			// Runs on both paths so the archive and .tar do not stay behind.
			try { f1.delete(); f2.delete(); } catch (Exception e) { }
		}
	}
	
	private void handlePathDownloadResult(boolean r, String filePath, final WebVerItem inItem) {
		Logger.error(TAG, "handlePathDownloadResult, result:" + r);
		if (uplist == null || uplist.size() <= 0) {
			return;
		} else {
			WebVerItem it = uplist.get(0);
			// A result for an item that is no longer the head is ignored, e.g. after
			// versionCompare replaced uplist.
			if (!it.getVer().equals(inItem.getVer())) {//不是同一项
				return;
			}
		}
		if (r) {
			down_count = 0;
			Logger.error(TAG, "handlePathDownloadResult, will unCompress file:" + filePath);
			unCompress(filePath, inItem);
		} else {
			Logger.error(TAG, "handlePathDownloadResult, will retry download later");//后续会重试
			// down_count is not reset, so each retry of the same item waits 10 s longer than the
			// one before.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getPatchFile(inItem);
				}
			}, (down_count * 10 + 10) * 1000);
		}
	}
	
	private void consumeUpList() {//按照次序消费此列表，消费完之前，是不检查服务器更新的,并且消费顺序从0到n
		if (uplist == null || uplist.size() == 0) {
			Logger.error(TAG, "uplist empty, will check with server later");
			// Resetting gives the next check a fresh 20-attempt budget.
			retry_count = 0;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startFromGetServerWebVer();
				}
			}, 30 * 60 * 1000);//30分钟后再重试
			return;
		}
		WebVerItem item = uplist.get(0);
		down_count = 0;
		getPatchFile(item);
	}
	
	private String getLocalVer() {
		String asver = AppApplication.runtimeConfig.getWebver();
		Logger.error(TAG, "asset ver:" + asver);
		String sdver = getMaxSdVer();
		Logger.error(TAG, "sd ver:" + sdver);
		// Takes the higher of the asset version and the highest unpacked one, e.g. assets 3.0.1
		// and sd 3.0.2 gives 3.0.2.
		return compareVer(sdver, asver) > 0 ? sdver : asver;
	}
	
	private void versionCompare(WebVerResult wr) {
		Logger.error(TAG, "versionCompare:" + (wr == null ? "empty" : JSON.toJSONString(wr)));
		// Replaces any earlier list; items keep the server's order and are not sorted.
		uplist = new ArrayList<>();
		if (wr != null && wr.getList() != null && wr.getList().size() > 0) {
			String curver = getLocalVer();
			for (WebVerItem item : wr.getList()) {
				// Every newer item is queued, so with local 3.0.1 and server items 3.0.2 and
				// 3.0.3, both are installed one after the other.
				if (compareVer(curver, item.getVer()) < 0) {//如果服务器的有版本更新
					uplist.add(item);
				}
			}
		}
		Logger.error(TAG, "uplist:" + (wr == null ? "empty" : JSON.toJSONString(uplist)));
		if (uplist.size() > 0) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					consumeUpList();
				}
			}, 1);
		} else {//没有需要处理的更新，启动检查定时器
			retry_count = 0;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startFromGetServerWebVer();
				}
			}, 30 * 60 * 1000);//半小时
		}
	}
	
	private void startFromGetServerWebVer() {//从服务器获取web开发版本是否比本地版本大，如果比本地大，则会下载升级包
		retry_count++;
		Logger.error(TAG, "startFromGetServerWebVer, trycount:" + retry_count);
		// The 21st straight attempt returns without posting anything, so no further check is
		// scheduled from here.
		if (retry_count > 20) {
			return;
		}

		new WebVerApi(CommonUtils.getSoftwareVersionName(mContext), getLocalVer()).sendRequest(new Response() {
			@Override
			public void onSuccess(ResponseResult webver) {
				// Any code other than 200 is retried after 5 s, like a request error.
				if (webver.getCode() == 200) {
					Logger.error(TAG, "----------WebVerApi:succeed");
					// versionCompare treats a null result as no updates.
					final WebVerResult wr = (WebVerResult) webver.getData();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							versionCompare(wr);
						}
					}, 1);
				} else {
					Logger.error(TAG, "----------WebVerApi:succeed with error");
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startFromGetServerWebVer();
						}
					}, 5 * 1000);
				}
			}
			@Override
			public void onError(Integer code, String message) {
				Logger.error(TAG, "----------WebVerApi:" + message);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startFromGetServerWebVer();
					}
				}, 5 * 1000);
			}
		});
	}
	
	private void beginLoop() {//启动检查循环
		try {
			// Makes the executor thread a looper thread so mHandler's runnables run on it.
			Looper.prepare();
			mHandler = new Handler(Looper.myLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startFromGetServerWebVer();//从服务器获取web开发版本是否比本地版本大，如果比本地大，则会下载升级包
				}
			}, 100);
			// Blocks here, running each posted step, until onDestroy quits the looper.
			if (running) Looper.loop();
		} catch (Exception e) {
			Logger.error(TAG, "beginLoopWebUpdate:" + e.getMessage());
		}
	}
}
