package unnamed;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志类，提供调试和打印日志
 */
public class Logger
{
	/**
	 * 默认TAG
	 */
	private static final String DEFAULT_TAG = "nvshen";

	/**
	 * 备用TAG
	 */

	private static final String ALT_TAG = "DevAlpha";
	
	/**
	 * 是否开启调试模式
	 */
	private static boolean debugEnabled = false;
	
	/**
	 * 设置是否开启调试
	 * @param isDebug	是否开启调试模式
	 */
	public static void setDebug(boolean isDebug)
	{
		// This switch is process-wide and starts as false. Until it is set to true, every method
		// except forever prints nothing.
		debugEnabled = isDebug;
	}

	/**
	 * 打印调试日志
	 * @param tag    TAG
	 * @param msg       打印信息
	 */
	public static void d(String tag, String msg)
	{
		// Null or empty messages are dropped even in debug mode.
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.d(tag, msg);
		}
	}
	
	/**
	 * 打印Error日志
	 * @param tag    TAG
	 * @param msg       打印信息
	 */
	public static void e(String tag, String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.e(tag, msg);
		}
	}
	
	/**
	 * 打印Info日志
	 * @param tag    TAG
	 * @param msg       打印信息
	 */
	public static void i(String tag, String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.i(tag, msg);
		}
	}
	
	/**
	 * 打印verbose日志
	 * @param tag    TAG
	 * @param msg       打印信息
	 */
	public static void v(String tag, String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.v(tag, msg);
		}
	}
	
	/**
	 * 打印warning日志
	 * @param tag    TAG
	 * @param msg       打印信息
	 */
	public static void w(String tag, String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.w(tag, msg);
		}
	}
	
	/**
	 * 打印日志
	 * @param msg   打印信息
	 */
	public static void d(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.d(DEFAULT_TAG, msg);
		}
	}
	
	/**
	 * 打印Error日志
	 * @param msg   打印信息
	 */
	public static void e(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.e(DEFAULT_TAG, msg);
		}
	}
	
	/**
	 * 打印Info日志
	 * @param msg   打印信息
	 */
	public static void i(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.i(DEFAULT_TAG, msg);
		}
	}

	/**
	 * 打印Info日志
	 * @param msg   打印信息
	 */
	public static void i_MrFu(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			// Writes under ALT_TAG instead of DEFAULT_TAG.
			Log.i(ALT_TAG, msg);
		}
	}
	/**
	 * 打印verbose日志
	 * @param msg   打印信息
	 */
	public static void v(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.v(DEFAULT_TAG, msg);
		}
	}
	
	/**
	 * 打印warning日志
	 * @param msg   打印信息
	 */
	public static void w(String msg)
	{
		if(debugEnabled && !TextUtils.isEmpty(msg))
		{
			Log.w(DEFAULT_TAG, msg);
		}
	}
	/**
	 * 不加条件，总会打印的日志方法
	 * @param msg   打印信息
	 */
	public static void forever(String msg){
		// Ignores the debug switch but still skips null or empty messages.
		if(!TextUtils.isEmpty(msg)){
			Log.d(DEFAULT_TAG, msg);
		}
	}
	
	/**
	 * 不加条件，总会打印的日志方法
	 * @param msg   打印信息
	 */
	public static void forever(String tag,String msg){
		// Logs at debug level under the caller's tag, whatever the switch says.
		if(!TextUtils.isEmpty(msg)){
			Log.d(tag, msg);
		}
	}
	
	/**
	 * 使用单独TAG的调试日志方法
	 * @param msg   打印信息
	 */
	public static void d_sailor(String msg)
	{
		if (debugEnabled && !TextUtils.isEmpty(msg))
		{
			// Uses its own literal tag, separate from both tag constants.
			Log.d("DevBeta", msg);
		}
	}

	/**
	 * 打印调试日志，同 d(tag, msg)
	 */
	public static void debug(String tag, String msg)
	{
		d(tag, msg);
	}

	/**
	 * 打印Info日志，同 i(msg)
	 */
	public static void info(String msg)
	{
		i(msg);
	}
}
