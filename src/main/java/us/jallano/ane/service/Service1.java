/*
 * Runs a counter that reschedules itself on a Handler. One second after creation, and every second
 * after that, it adds one to the count, logs it and writes it to counter.txt in external storage.
 * onDestroy removes the pending callback, which ends the loop.
 */
package us.jallano.ane.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Service1 extends Service implements Runnable
{
	public static final String TAG = Service1.class.getName();
	private int _counter = 0;
	private Handler _objHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		_objHandler.postDelayed(this, 1000);

		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		_objHandler.removeCallbacks(this);
		super.onDestroy();
	}

	public void run()
	{
		_counter++;

		Log.i("HIPPO", "Counter:" + Integer.toString(_counter));

		File sdcard = Environment.getExternalStorageDirectory();
		File counterFile = new File(sdcard, "counter.txt");

		try
		{
			// FileWriter without append truncates the file, so it only ever holds the latest
			// count, such as "3" after the third tick.
			FileWriter writer = new FileWriter(counterFile);
			try
			{
				writer.write(Integer.toString(_counter));
				writer.flush();
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		_objHandler.postDelayed(this, 1000);
	}
}
