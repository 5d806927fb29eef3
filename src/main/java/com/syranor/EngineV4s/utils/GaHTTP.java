/*
 * Runs HTTP requests that the caller tracks by an integer id and polls instead of waiting on
 * callbacks. openHTTP stores a request record in the static list, addPostDataHTTP collects fields,
 * and requestHTTP or downloadHTTP starts the AsyncHttpClient call on the UI thread. The response
 * handlers write the body and the m_done and m_failed flags back into the record, which updateHTTP
 * and getHTTP read. closeHTTP removes the record and can check an MD5 digest and save the body to
 * app storage. httpProtocol is a separate blocking POST that does not use the list.
 */
package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.syranor.EngineV4s.GaApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GaHTTP
{
	/**
	 * Chosen per request in openHTTP: NORMAL sends form fields through RequestParams, WCF sends a
	 * JSON object as application/json.
	 */
	public static final int HTTP_TYPE__NORMAL		= 0;
	public static final int HTTP_TYPE__WCF			= 1;
	
	public int				m_type					= HTTP_TYPE__NORMAL;
	public AsyncHttpClient	m_client				= null;
	public boolean			m_started				= false;
	/**
	 * Set by the response callbacks and read by requestSyncHTTP's wait loop, which may run on
	 * another thread, so it is volatile.
	 */
	public volatile boolean	m_done					= false;
	public boolean			m_failed				= false;
	public String			m_response				= "";
	/**
	 * Filled by downloadHTTP's binary handler; getHTTP and closeHTTP use it in place of m_response
	 * when it is non-null.
	 */
	public byte[]			m_responseBin			= null;
	public String			m_url;
	/**
	 * closeHTTP writes a file only when GaUtil.isNull is false for this path, and checks a digest
	 * only when the same holds for m_md5.
	 */
	public String			m_savePath				= "";
	public String			m_md5					= "";
	/**
	 * Milliseconds; passed to the client only when positive, and requestSyncHTTP waits 10000 ms
	 * when it is zero.
	 */
	public int				m_timeout;
	RequestParams			m_params;
	public JSONObject		m_paramsJson;
	/**
	 * Blocking form POST of param as the field "data"; returns the response bytes, or the bytes of
	 * "FALSE" if the URL is malformed or the exchange throws, because str_return keeps that value
	 * until reading finishes.
	 */
	public static byte[] httpProtocol(String url, byte[] param, int timeout)
	{   
        // Decoded with the platform default charset.
        String str_param = new String(param);
		URL url_c = null;
		String str_return = "FALSE";

		try
		{
			url_c = new URL(url);
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			return str_return.getBytes();
		}

		HttpURLConnection httpConnection = null;
		try
		{
			// 애플리케이션이 서버와 통신하기 위하여 // URL 접속을 함
			httpConnection = (HttpURLConnection) url_c.openConnection();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			// The same millisecond value limits both connecting and each read.
			httpConnection.setConnectTimeout(timeout);
			httpConnection.setReadTimeout(timeout);

			// 타임아웃 시간설정
			httpConnection.setDefaultUseCaches(false);
			// 캐시사용 안함
			httpConnection.setDoInput(true);
			// InputStream으로 서버로 부터 응답을 받겠다는 의미
			httpConnection.setDoOutput(true);
			// OutputStream 으로 POST 데이터를 넘겨주겠다는 의미
			httpConnection.setRequestMethod("POST");
			// POST 방식
			// HEADER 정보
			httpConnection.setRequestProperty("content-type",
					"application/x-www-form-urlencoded");

			/* 서버로 값 전송 */
			OutputStreamWriter outStream = new OutputStreamWriter(
					httpConnection.getOutputStream(), "UTF-8");

			PrintWriter writer = new PrintWriter(outStream);
			// A raw '+' in a form-encoded body decodes as a space, so every '+' is sent as '!' and
			// the reply is mapped back at the end, e.g. "a+b" goes out as data=a!b.
			str_param = "data=" + str_param.replace('+', '!') + "&encoding_type=1&security_type=1";
			writer.write(str_param);
			writer.flush();

			InputStreamReader inputReader = new InputStreamReader(
					httpConnection.getInputStream(), "UTF-8");
			BufferedReader reader = new BufferedReader(inputReader);
			StringBuilder builder = new StringBuilder();
			String str;
			// readLine drops line terminators, so a multi-line reply is joined with no newlines.
			while ((str = reader.readLine()) != null)
			{
				// 서버에서 라인단위로 보내줄 것이므로 라인단위로 읽는다
				builder.append(str);
			}
			str_return = builder.toString();
			str_return = str_return.replace('!', '+');
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			// If the connection could not be opened, httpConnection is still null here.
			if (httpConnection != null) httpConnection.disconnect();
		}
		return str_return.getBytes();
	}
	
	
	/**
	 * Live requests keyed by the id openHTTP returns; an entry stays until closeHTTP removes it.
	 */
	public static SparseArray<GaHTTP> _mHTTPRequestList = new SparseArray<GaHTTP>();
	
	/**
	 * Returns the client's hashCode as the id; SparseArray.put replaces any entry already stored
	 * under the same key.
	 */
	public static int openHTTP(String url, int timeout, int type)
	{
		GaHTTP httpReq = new GaHTTP();
		httpReq.m_type = type;
		httpReq.m_client = new AsyncHttpClient();
		httpReq.m_started = false;
		httpReq.m_done = false;
		httpReq.m_response = "";
		httpReq.m_url = url;
		httpReq.m_timeout = timeout;
		// Zero or a negative value leaves the client's default timeout in place.
		if(timeout > 0) httpReq.m_client.setTimeout(timeout);
		
		int requestId = httpReq.m_client.hashCode();
		_mHTTPRequestList.put(requestId, httpReq);
		return requestId;
	}

	/**
	 * Unknown ids are ignored. The value is decoded with the default charset; for WCF it is also
	 * URL-encoded before it goes into the JSON object, so "a b&c" is stored as "a+b%26c".
	 */
	public static void addPostDataHTTP(int requestId, String key, byte[] value)
	{
		GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		
		if(httpReq != null)
		{
			switch(httpReq.m_type)
			{
			case HTTP_TYPE__NORMAL:
				if(httpReq.m_params == null)
				{
					httpReq.m_params = new RequestParams();
				}
				httpReq.m_params.put(key, new String(value));
				break;
			case HTTP_TYPE__WCF:
				if(httpReq.m_paramsJson == null)
				{
					httpReq.m_paramsJson = new JSONObject();
				}
				
				try
				{
					httpReq.m_paramsJson.put(key, new String(URLEncoder.encode(new String(value))));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Returns at once; the POST starts later on the UI thread, and the result appears only through
	 * the handler's updates to the record.
	 */
	public static void requestHTTP(final int requestId)
	{
		GaApp._myActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final GaHTTP httpReq = _mHTTPRequestList.get(requestId);
				
				if(httpReq != null && httpReq.m_started == false)
				{
					AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(String content)
						{
							// Looked up again by id, so a request closed before its reply arrives
							// is left untouched.
							GaHTTP httpReq = _mHTTPRequestList.get(requestId);
							if(httpReq != null)
							{
								httpReq.m_response = content;
								httpReq.m_done = true;
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content)
						{
							GaHTTP httpReq = _mHTTPRequestList.get(requestId);
							if(httpReq != null)
							{
								// The error body is kept, but getHTTP still returns null because
								// m_failed is set.
								httpReq.m_response = content;
								httpReq.m_failed = true;
								httpReq.m_done = true;
							}
						}
					};
					
					switch(httpReq.m_type)
					{
					case HTTP_TYPE__NORMAL:
						if(httpReq.m_params == null)
						{
							httpReq.m_client.post(httpReq.m_url, handler);
						}else
						{
							httpReq.m_client.post(httpReq.m_url, httpReq.m_params, handler);
						}
						break;
					case HTTP_TYPE__WCF:
						try
						{
							// A WCF request with no added fields posts an empty JSON object.
							StringEntity stringEntity = new StringEntity((httpReq.m_paramsJson == null ? new JSONObject() : httpReq.m_paramsJson).toString());
							httpReq.m_client.post(null, httpReq.m_url, stringEntity, "application/json", handler);
						} catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Blocks the caller, sleeping in 100 ms steps until the reply or the budget runs out; with a
	 * 250 ms timeout the budget goes 150, 50, -50, so about 300 ms pass. The result is read
	 * afterwards with getHTTP.
	 */
	public static void requestSyncHTTP(int requestId)
	{
		GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		
		if(httpReq != null)
		{
			requestHTTP(requestId);
			
			int time_out = httpReq.m_timeout;
			if(time_out == 0)
			{
				time_out = 10*1000;
			}
			
			while(httpReq.m_done == false && time_out > 0)
			{
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					// Restores the interrupt flag that catching the exception cleared, then stops
					// waiting.
					Thread.currentThread().interrupt();
					break;
				}
				time_out -= 100;
			}
			
			// The time is out once the counter reaches zero with no answer.
			if(time_out <= 0 && httpReq.m_done == false)
			{
				Log.e("SH", "requestSyncHTTP - time out !!");
			}
		}
	}
	
	/**
	 * 0 means the id is unknown (never opened or already closed), 1 still waiting, 2 finished with
	 * either success or failure.
	 */
	public static int updateHTTP(int requestId)
	{
		GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		
		if(httpReq == null)
		{
			return 0;
		}else if(httpReq.m_done == false)
		{
			return 1;
		}
		
		return 2;
	}

	/**
	 * Yields 32 lowercase hex digits; adding 0x100 keeps a leading zero, so byte 0x0a becomes
	 * "10a" and then "0a". The string is hashed in the default charset; returns null if MD5 is
	 * unavailable.
	 */
	public static String getMD5(String str)
	{
		try
		{
			MessageDigest md;

			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++)
			{
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			String MD5 = sb.toString();

			return MD5;
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();

			return null;
		}
	}
	

	/**
	 * Same digest and hex form as the String overload, taken over raw bytes.
	 */
	public static String getMD5(byte[] data)
	{
		try
		{
			MessageDigest md;

			md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++)
			{
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			String MD5 = sb.toString();

			return MD5;
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Null unless the request finished without failure; the record stays in the list until
	 * closeHTTP.
	 */
	public static byte[] getHTTP(int requestId)
	{
		GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		byte[] responseBin = null;
		
		if(httpReq != null && httpReq.m_done == true && httpReq.m_failed == false)
		{
			if(httpReq.m_responseBin != null)
			{
				responseBin = httpReq.m_responseBin;
			}else
			{
				responseBin = httpReq.m_response.getBytes();
			}
		}
		
		return responseBin;
	}
	
	/**
	 * Returns 0 if the id is unknown or the request failed, 1 if it succeeded, -1 on an MD5
	 * mismatch, and -2 if there is no data or writing fails. The request is removed from the list.
	 */
	public static int closeHTTP(int requestId)
	{
		GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		int result = 0;
		
		if(httpReq != null)
		{
			// A failed request is dropped with result 0.
			if(httpReq.m_failed == true)
			{
				_mHTTPRequestList.remove(requestId);
			}else
			{
				// Removed before the checks, so every later return, including -1, leaves the id
				// unknown.
				_mHTTPRequestList.remove(requestId);
				result = 1;
				if(GaUtil.isNull(httpReq.m_md5) == false)
				{
					String check_md5 = null;
					if(httpReq.m_responseBin != null)
					{
						check_md5 = getMD5(httpReq.m_responseBin);
					}else if(GaUtil.isNull(httpReq.m_response) == false)
					{
						check_md5 = getMD5(httpReq.m_response);
					}
					
					// equals is case-sensitive and getMD5 yields lowercase, so the expected digest
					// must be lowercase hex; a mismatch returns -1 before any file is written.
					if(httpReq.m_md5 == check_md5 || (check_md5 != null && check_md5.equals(httpReq.m_md5)))
					{
						// OK
					}else
					{
						// MISMATCH MD5
						return -1;
					}
				}
				
				if(GaUtil.isNull(httpReq.m_savePath) == false)
				{
					FileOutputStream output = null;
					byte[] outByte = null;
					
					if(httpReq.m_responseBin != null)
					{
						outByte = httpReq.m_responseBin;
					}else if(GaUtil.isNull(httpReq.m_response) == false)
					{
						outByte = httpReq.m_response.getBytes();
					}else
					{
						// Nothing is written in this case, and the result stays -2.
						result = -2;
					}
					
					String fileFullPath = GaApp._myActivity.getFilesDir()+File.separator+httpReq.m_savePath;

					if(outByte != null)
					{
						try
						{
							// a leading "!" writes to the full path instead of through openFileOutput
							if(httpReq.m_savePath.startsWith("!"))
							{
								output = new FileOutputStream(fileFullPath);
							}else
							{
								// MODE_PRIVATE replaces any existing file of that name inside the
								// app's files directory.
								output = GaApp._myActivity.openFileOutput(httpReq.m_savePath, Context.MODE_PRIVATE);
							}
							
							try
							{
								output.write(outByte);
							}catch (IOException e)
							{
								Log.e("SH", "http download write failed !! - " +  httpReq.m_savePath + " from : " + httpReq.m_url);
								e.printStackTrace();
								result = -2;
							}
						}catch (FileNotFoundException e)
						{
							Log.e("SH", "http download open failed !! - " +  httpReq.m_savePath + " from : " + httpReq.m_url);
							e.printStackTrace();
							result = -2;
						}
						
						// Reached even after a failed write, so the stream is released in both
						// cases.
						if(output != null)
						{
							try
							{
								output.close();
								output.flush();
							}catch (IOException e)
							{
								Log.e("SH", "http download close failed !! - " +  httpReq.m_savePath + " from : " + httpReq.m_url);
								e.printStackTrace();
							}
						}
					}
				}
				
				Log.e("SH", "closeHTTP  result - " + result);
			}
		}
		
		return result;
	}
	
	/**
	 * Opens a NORMAL request, records the save path and expected MD5, and starts a binary GET on
	 * the UI thread. The caller polls updateHTTP and then calls closeHTTP, which checks the digest
	 * and saves the file. Returns the id, or 0 if the record was not found.
	 */
	public static int downloadHTTP(String url, String savePath, String md5, int timeout)
	{
		int requestId = openHTTP(url, timeout, HTTP_TYPE__NORMAL);
		Log.i("downloadHTTP", "downloadHTTP - " + savePath);
		final GaHTTP httpReq = _mHTTPRequestList.get(requestId);
		
		if(httpReq != null)
		{
			httpReq.m_savePath = savePath;
			httpReq.m_md5 = md5;
			final int _requestId = requestId;
			
			GaApp._myActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					final GaHTTP httpReq = _mHTTPRequestList.get(_requestId);
					
					if(httpReq != null && httpReq.m_started == false)
					{
						// The ".*" pattern allows any Content-Type, so the handler does not reject
						// a reply because of its type.
						AsyncHttpResponseHandler handler = new BinaryHttpResponseHandler(new String[] { ".*" })
						{
							@Override
							public void onSuccess(byte[] binaryData)
							{
								GaHTTP httpReq = _mHTTPRequestList.get(_requestId);
								
								if(httpReq != null)
								{
									httpReq.m_responseBin = binaryData;
									// Clears the failure flag explicitly so a success always reads
									// as such in getHTTP and closeHTTP.
									httpReq.m_failed = false;
									httpReq.m_done = true;
								}
							}
							
							@Override
							public void onFailure(Throwable error, String content)
							{
								GaHTTP httpReq = _mHTTPRequestList.get(_requestId);
								Log.e("downloadHTTP", "downloadHTTP - run : failed !! " + _requestId + " / " + httpReq + " / " + (httpReq != null && httpReq.m_started));
								if(httpReq != null)
								{
									httpReq.m_response = content;
									httpReq.m_failed = true;
									httpReq.m_done = true;
								}
							}
						};
						
						if(httpReq.m_params == null)
						{
							httpReq.m_client.get(httpReq.m_url, handler);
						}else
						{
							httpReq.m_client.get(httpReq.m_url, httpReq.m_params, handler);
						}
					}
				}
			});
		}else
		{
			requestId = 0;
		}
		
		return requestId;
	}
}
