/*
 * Checks each incoming push intent against a record of recently seen messages, drops repeats and
 * expired ones, and rebroadcasts the rest inside this app's own package. The record lives in a
 * static set of MsgCache entries, mirrored in a tab-separated file. The static initializer loads
 * the file, prunes old entries and rewrites it once. After that, onReceive consults the set and
 * appends one entry per new message. Every method that touches the set is static synchronized, so
 * they all share the class lock.
 */
package ctrip.android.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * 通知消息中心，对收到的消息查重、检查是否过期后，再转发给本App的接收者。
 *
 */
public class PushMsgCenter extends BroadcastReceiver {
	/**
	 * MsgID，查重使用
	 */
	public static final String PARAM_PUSH_MSG_MID = "PARAM_PUSH_MSG_MID";

	/**
	 * 过期时间。
	 */
	public static final String PARAM_PUSH_MSG_EXPIRED = "PARAM_PUSH_MSG_EXPIRED";

	/**
	 * 消息标题
	 */
	public static final String PARAM_PUSH_MSG_TITLE = "PARAM_PUSH_MSG_TITLE";

	/**
	 * 消息正文
	 */
	public static final String PARAM_PUSH_MSG_BODY = "PARAM_PUSH_MSG_BODY";

	/**
	 * 消息类型。
	 */
	public static final String PARAM_PUSH_MSG_TYPE = "PARAM_PUSH_MSG_TYPE";

	/**
	 * 扩展参数。
	 */
	public static final String PARAM_PUSH_MSG_EXT = "PARAM_PUSH_MSG_EXT";

	/**
	 * ACID，下划线之前的部分是appId。
	 */
	public static final String PARAM_PUSH_MSG_ACID = "PARAM_PUSH_MSG_ACID";

	/**
	 * 消息保存有效期。
	 */
	private static final int RECEIVED_MSG_EXPIRED_TIME = 72 * 3600 * 1000; // 72小时

	/**
	 * Applies only to content-based duplicate detection in findMsgInCache. An id match counts as a
	 * duplicate for as long as the entry stays in the set, which is up to 72 hours.
	 */
	private static final int RECEIVED_MSG_EXPIRED_TIME2 = 24 * 3600 * 1000; // 24小时

	/**
	 * 消息保存的最大数量。
	 */
	private static final int RECEIVED_MSG_MAX_COUNT = 100;

	/**
	 * Each line holds id, receive time in millis, the same time formatted, and content, separated
	 * by tabs. Loading reads only fields 0, 1 and 3.
	 */
	private static final String RECEIVED_CACHE_FILE = PushConfig.getPushFolder() + "/RECEIVED_CACHE_V1.txt";

	/**
	 * MsgCache defines no equals or hashCode here, so the set compares entries by identity and
	 * never merges entries that share an id.
	 */
	private static HashSet<MsgCache> receivedMsgCache = new HashSet<MsgCache>();

	private static class MsgCache
	{
		String id;
		/**
		 * Local receive time in millis, not the message's own expiry. Both age checks measure
		 * against it.
		 */
		long time;
		/**
		 * CR, LF and TAB are replaced with spaces so one entry always fits on one tab-separated
		 * line.
		 */
		String content;
	}

	/**
	 * Pruning runs after loading and before the rewrite, so the file drops entries older than 72
	 * hours as soon as the class is first used.
	 */
	static
	{
		loadReceivedMsgListFromFile();
		removeExpiredMsg();
		updateReceivedMsgListToFile();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PushLog.d("MsgCenter", "消息中心收到消息");
		if(intent != null)
		{
			String acid		  = intent.getStringExtra(PARAM_PUSH_MSG_ACID);
			String mid 		  = intent.getStringExtra(PARAM_PUSH_MSG_MID);
			String expired 	  = intent.getStringExtra(PARAM_PUSH_MSG_EXPIRED);
			String title 	  = intent.getStringExtra(PARAM_PUSH_MSG_TITLE);
			String body 	  = intent.getStringExtra(PARAM_PUSH_MSG_BODY);
			String ext 	  = intent.getStringExtra(PARAM_PUSH_MSG_EXT);

			// Examples: acid "12_abc" gives appId "12". "_abc" (index 0) and "abc" give "1". A
			// null acid makes indexOf throw; the exception is caught and appId stays "1".
			String appId = "1";
			try
			{
				int tag = acid.indexOf("_");
				if(tag > 0)
				{
					appId = acid.substring(0, tag);
				}
				else
				{
					appId = "1";
				}
			}
			catch(Exception ecp)
			{
				PushLog.d("MsgCenter", "未能从acid中解析出appId:" + acid);
			}

			PushLog.d("MsgCenter", "消息acid：" + acid);
			PushLog.d("MsgCenter", "消息appId：" + appId);
			PushLog.d("MsgCenter", "消息mid：" + mid);
			PushLog.d("MsgCenter", "消息expired：" + expired);
			PushLog.d("MsgCenter", "消息title：" + title);
			PushLog.d("MsgCenter", "消息body：" + body);
			PushLog.d("MsgCenter", "消息ext：" + ext);

			// A missing or unparsable expiry leaves expiredTime null, and the check below then
			// treats the message as expired.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date expiredTime = null;
			try
			{
				if (expired != null)
				{
					expiredTime = format.parse(expired);
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			// The duplicate check and the recording both happen before the expiry check, so an
			// expired message is still remembered and its repeats are reported as duplicates.
			if (!findMsgInCache(mid, body))
			{
				PushLog.d("MsgCenter", "新消息：ID=" + mid + ",MSG=" + body);

				appendReceivedMsgList(mid, body);
				if (null != expiredTime && expiredTime.getTime() >= System.currentTimeMillis())
				{
					Intent msgIntent = new Intent();
					String thisAppID = PushConfig.getAppID(context);

					// For app id "1" the message is forwarded whatever appId was parsed from acid.
					if("1".equals(thisAppID))
					{
						PushLog.d("MsgCenter", "主app，发往ctrip.android.view.push.receiver");
						msgIntent.setAction("ctrip.android.view.push.receiver");
					}
					else
					{
						if(thisAppID.equals(appId))
						{
							PushLog.d("MsgCenter", "发往ctrip.android.pushsdk.receiver." + thisAppID);
							msgIntent.setAction("ctrip.android.pushsdk.receiver." + thisAppID);
						}
						else
						{
							PushLog.d("MsgCenter", "非本App的消息，忽略。");
						}
					}

					if(intent.getExtras() != null)
					{
						msgIntent.putExtras(intent.getExtras());
					}

					// Limiting the broadcast to this package keeps the forwarded extras inside the
					// app.
					msgIntent.setPackage(context.getPackageName());
					context.sendBroadcast(msgIntent);
				}
				else
				{
					PushLog.d("MsgCenter", "过期消息：expired=" + expired);
				}
			}
			else
			{
				PushLog.d("MsgCenter", "重复消息：ID=" + mid + ",MSG=" + body);
			}
		}
		PushLog.d("MsgCenter", "===========================");

	}

	/**
	 * Normalizes content the same way appendReceivedMsgList stores it, so raw and stored bodies
	 * compare equal. Example: a body seen 23 hours ago under another id is a duplicate; at 25
	 * hours it is not. A null id or content returns false, so such messages are never treated as
	 * repeats.
	 */
	private static synchronized boolean findMsgInCache(String id, String content)
	{
		if(id == null || content == null) return false;
		content = content.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
		Iterator<MsgCache> iter = receivedMsgCache.iterator();
		long now = System.currentTimeMillis();
		while(iter.hasNext())
		{
			MsgCache mc = iter.next();
			if(id.equals(mc.id))
			{
				PushLog.d("MsgCenter", "CACHE中找到id：" + id);
				return true;
			}
			else if(content.equals(mc.content) && (now-mc.time) < RECEIVED_MSG_EXPIRED_TIME2)
			{
				PushLog.d("MsgCenter", "CACHE中找到内容：" + content);
				return true;
			}
		}
		return false;
	}

	/**
	 * 从文件中读取已收消息的列表
	 */
	private synchronized static void loadReceivedMsgListFromFile()
	{
		PushLog.d("MsgCenter", "从文件中读取已收消息列表");

		// If the file is missing, an empty one is created. If creation fails, the in-memory set is
		// also cleared.
		File std = new File(RECEIVED_CACHE_FILE);
		if(!std.exists())
		{
			try
			{
				boolean crtRet = std.createNewFile();
				if(!crtRet)
				{
					PushLog.d("MsgCenter", "读取cache文件：创建接收列表文件失败。");
					clearReceivedMsgCache();
					return;
				}
			}
			catch (IOException e)
			{
				PushLog.d("MsgCenter", "读取cache文件：创建接收列表文件失败。" + getStackTrace(e));
				clearReceivedMsgCache();
				return;
			}
		}

		BufferedReader input = null;
		try
		{
			input = new BufferedReader(new InputStreamReader(new FileInputStream(std), "UTF-8"));
			String strline = "";

			while ((strline = input.readLine()) != null)
			{
				try
				{
					// A line with fewer than four fields or a non-numeric time throws inside this
					// per-line try. Only that line is skipped.
					String[] parts = strline.split("\\t");
					MsgCache msg = new MsgCache();
					msg.id = parts[0];
					msg.time = Long.parseLong(parts[1]);
					msg.content = parts[3];
					receivedMsgCache.add(msg);
				}
				catch (Exception ex)
				{
					PushLog.d("MsgCenter", "cache行解析错误！" + strline);
					PushLog.d("MsgCenter", getStackTrace(ex));
				}

			}
		}
		catch (Exception e)
		{
			PushLog.d("MsgCenter", "读取消息cache列表文件失败。" + getStackTrace(e));
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}

	}

	private synchronized static void clearReceivedMsgCache()
	{
		PushLog.d("MsgCenter", "清空cache文件和内存列表");
		File file = new File(RECEIVED_CACHE_FILE);
		// The return value of delete is not checked, so a leftover file is possible and is not
		// reported.
		file.delete();
		receivedMsgCache.clear();
	}

	/**
	 * 清除已经超过保存期的消息
	 */
	private synchronized static boolean removeExpiredMsg()
	{
		PushLog.d("MsgCenter", "清除过期消息");

		boolean result = false;
		Iterator<MsgCache> it = receivedMsgCache.iterator();
		long now = System.currentTimeMillis();
		while(it.hasNext())
		{
			MsgCache item = it.next();
			if((now - item.time) > RECEIVED_MSG_EXPIRED_TIME)
			{
				it.remove();
				result = true;
			}
		}

		if(!result)
			PushLog.d("MsgCenter", "竟然一条都删不掉，泪流满面");

		return result;
	}

	/**
	 * 把消息列表写到文件中
	 */
	private synchronized static void updateReceivedMsgListToFile()
	{
		PushLog.d("MsgCenter", "更新已收消息列表到文件");

		File file = new File(RECEIVED_CACHE_FILE);

		// Makes up to three attempts. Each one deletes and recreates the file, then writes every
		// entry. A failure while creating or writing counts as one attempt.
		boolean writeFileError = true;
		int tryCount = 0;
		while (tryCount < 3 && writeFileError)
		{
			PushLog.d("MsgCenter", "尝试写入文件：第" + (tryCount+1) + "次");
			writeFileError = false;

			try
			{
				file.delete();
				file.createNewFile();
			}
			catch (IOException e)
			{
				PushLog.d("MsgCenter", "写入cache文件：创建接收列表文件失败。" + getStackTrace(e));
				writeFileError = true;
				tryCount++;
				continue;
			}

			BufferedWriter buff = null;
			try
			{
				// Append mode on a file that was just emptied, so the result is a full rewrite of
				// the set.
				buff = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));

				Iterator<MsgCache> iter = receivedMsgCache.iterator();
				while(iter.hasNext())
				{
					MsgCache item = iter.next();
					buff.write(item.id);
					buff.write(9);
					buff.write(Long.toString(item.time));
					buff.write(9);
					Date ld=new Date(item.time);
					// The formatted time is for people reading the file; loading ignores this
					// field.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String timestr = simpleDateFormat.format(ld);
					buff.write(timestr);
					buff.write(9);
					buff.write(item.content);
					buff.newLine();
					buff.flush(); // 清空缓冲区，写入磁盘
				}
			}
			catch (Exception e)
			{
				PushLog.d("MsgCenter", "写入消息cache列表文件失败。" + getStackTrace(e));
				writeFileError = true;
				tryCount ++;
			}
			finally
			{
				if (buff != null)
				{
					try
					{
						buff.close();
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * 追加消息到接收列表
	 * @param msgID 消息ID
	 * @param msgContent 消息内容
	 */
	private synchronized static void appendReceivedMsgList(String msgID, String msgContent)
	{
		long msgTime = System.currentTimeMillis();

		MsgCache newMsg = new MsgCache();
		newMsg.id = msgID;
		newMsg.content = msgContent == null ? "" : msgContent.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
		newMsg.time = msgTime;

		// Pruning starts only once the set holds more than 100 entries. If nothing is older than
		// 72 hours, nothing is removed and the new entry is still added.
		if(receivedMsgCache.size() > RECEIVED_MSG_MAX_COUNT)
		{
			boolean removed = removeExpiredMsg();
			if(removed)
			{
				updateReceivedMsgListToFile();
			}
		}

		// The entry joins the in-memory set before the file append, so a failed append is repaired
		// by rewriting the whole set, new entry included.
		receivedMsgCache.add(newMsg);
		PushLog.d("MsgCenter", "追加到文件。");

		BufferedWriter buff = null;
		File file = new File(RECEIVED_CACHE_FILE);
		try
		{
			buff = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			buff.write(newMsg.id);
			buff.write(9);
			buff.write(Long.toString(newMsg.time));
			buff.write(9);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String timestr = simpleDateFormat.format(new Date(newMsg.time));
			buff.write(timestr);
			buff.write(9);
			buff.write(newMsg.content);
			buff.newLine();
			buff.flush(); // 清空缓冲区，写入磁盘
		}
		catch (Exception e)
		{
			PushLog.d("MsgCenter", "追加消息cache列表文件失败。" + getStackTrace(e));
			updateReceivedMsgListToFile();
		}
		finally
		{
			if (buff != null)
			{
				try
				{
					buff.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Logs the exception, then prints its stack trace into memory and decodes the bytes with the
	 * platform default charset.
	 */
	private static String getStackTrace(Exception ex)
	{
		PushLog.d("MsgCenter", "异常信息！" + ex);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos, true);
		ex.printStackTrace(pw);
		pw.flush();
		return new String(baos.toByteArray());
	}
}
