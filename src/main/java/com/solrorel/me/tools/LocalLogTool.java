/*
 * Appends debug messages to a device log file off the calling thread. log() picks external storage
 * when mounted, otherwise an app-private directory, makes sure the folder and file exist, then
 * hands the message to a Handler on a shared thread pool. Handlers lock on the file and append
 * each line of the message with a CRLF ending. Nothing is written unless ConfigurationTools
 * reports a debug build.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.os.Environment;

import com.solrorel.me.MainApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalLogTool{
	private static LocalLogTool mLetvLogTool = null;
	private final String FILE_NAME = "deviceLog.log";
	private File file = null;

	private final int POOL_SIZE = 3; // 单个CPU线程池大小
	/**
	 * Pool size scales with cores: 4 processors give 12 worker threads.
	 */
	private int cpuNums = Runtime.getRuntime().availableProcessors();
	private ExecutorService executor = Executors.newFixedThreadPool(cpuNums * POOL_SIZE);

	public LocalLogTool() {}

	/**
	 * Lazily created shared instance; synchronized so two first calls cannot create two instances.
	 */
	public static synchronized LocalLogTool getInstance() {
		if (mLetvLogTool == null) {
			mLetvLogTool = new LocalLogTool();
		}
		return mLetvLogTool;
	}

	public void log(String logMsg) {
		if (ConfigurationTools.isDebug()) {
			String file_path;

			// SD卡未挂载时写入应用目录
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file_path = MainApplication.getAppContext().getDir("update", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE)
										   .getPath();
			} else {
				file_path = Environment.getExternalStorageDirectory().getPath();
			}

			// The log lands at the storage root under ivy/deviceLog/deviceLog.log.
			File logDir = new File(file_path + "/ivy/deviceLog/");

			if (!logDir.exists()) {
				logDir.mkdirs();
			}

			file = new File(logDir, FILE_NAME);

			try {
				if (!file.exists()) {
					file.createNewFile();
				}

				Handler loggerHandler = new Handler(logMsg);
				executor.execute(loggerHandler); // 运行线程
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class Handler implements Runnable {
		private String data;

		public Handler(String s) {
			data = s;
		}

		@Override
		public void run() {
			synchronized (file) {
				BufferedReader br = null;

				try {
					br = new BufferedReader(new StringReader(data));
					FileWriter fw = new FileWriter(file, true);
					String s;

					// readLine splits on any line ending, so a message "a\nb" is stored as two
					// CRLF-terminated lines.
					while ((s = br.readLine()) != null) {
						fw.write(s);
						fw.write("\r\n");
					}

					br.close();
					fw.flush();
					fw.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
