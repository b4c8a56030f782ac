/*
 * Sends one POST carrying a SOAPACTION header and returns the response body as a string, or
 * whatever text was read before a failure.
 */
package com.sellarel.mcloud.util;

import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {

	public static String sendPost(String url, String sendStr,String SOAPACTION) {
		String result = "";
		PrintWriter ut = null;
		BufferedReader in = null;
		try {

			Log.i("httpUtil", "configure_ER sendPost " + url + "\n");
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			Log.i("httpUtil", "configure_ER openConnection " + url + "\n");
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");

			conn.setRequestProperty("SOAPACTION", SOAPACTION);
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			ut = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			ut.print(sendStr);
			// flush输出流的缓冲
			ut.flush();
			Log.v("httpUtil", "configure_ER ut.flush() ");
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			Log.v("httpUtil", "configure_ER InputStreamReader ");
			String line;
			// Lines are joined with no separator, because readLine strips line endings; both the
			// request and the response use the platform default charset.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			// Any failure is only printed, including an HTTP error status that makes
			// getInputStream throw, so callers get an empty or partial string rather than an
			// exception.
			System.out.println("zeg 发送 POST 请求出现异常！" + e);
			e.printStackTrace();
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			// Only the reader's close can throw IOException here, and that is printed and ignored.
			try {
				if (ut != null) {
					ut.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

}
