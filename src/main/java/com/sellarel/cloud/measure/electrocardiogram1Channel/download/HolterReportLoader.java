/*
 * downloadReport queues the request on the shared manager and returns at once. On completion the
 * listener parses the saved file and passes the conclusion text to the stored ReportCallback with
 * state 0; on failure it passes state -1 with an empty string. The callback field is overwritten
 * by each call, so a later downloadReport on the same instance redirects results from an earlier
 * one. Parsing yields an empty string whenever the file or an element is missing or the parse
 * fails.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.download;

import android.net.Uri;
import android.os.Environment;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Downloads an XML report into sellarel/dcg on external storage and hands back the text of its
 * first HolterReport/Stats/Conclusion element.
 */
public class HolterReportLoader {

	/**
	 * Holds the id returned for the latest queued request.
	 */
	private int taskId;
	private ReportCallback callback;

	/**
	 * Shared by every request this instance queues, so all of them report through the current
	 * callback.
	 */
	private DownloadStatusListenerV1 listener = new DownloadStatusListenerV1() {

		@Override
		public void onDownloadComplete(DownloadRequest downloadRequest) {
			System.out.println("ok...");
			// Parsing runs inside the completion callback, before the result is delivered.
			deliverConclusion(downloadRequest.getDestinationURI().getPath());
		}

		@Override
		public void onDownloadFailed(DownloadRequest downloadRequest, int statusCode, String error) {
			// Relies on downloadReport having stored a callback.
			callback.onResult(-1, "");

		}

		@Override
		public void onProgress(DownloadRequest downloadRequest, long fileSize, long fileOffset,
				int progress) {

			// Progress values are ignored; parsing happens once the download completes.
		}

	};

	/**
	 * Even an empty conclusion is reported with state 0; only a failed download gives -1.
	 */
	private void deliverConclusion(String path) {
		String result = parseConclusion(path);
		if (callback != null) {
			callback.onResult(0, result);
		}
	}

	/**
	 * Static, so every loader instance shares this one ThinDownloadManager.
	 */
	private static ThinDownloadManager downloader = new ThinDownloadManager();

	public void downloadReport(String url, String name, ReportCallback callback) {
		this.callback = callback;
		String foldPath = Environment.getExternalStorageDirectory()
				+ File.separator + "sellarel" + File.separator + "dcg";
		// The file name is name plus ".xml"; for example, name "r1" is saved as
		// .../sellarel/dcg/r1.xml.
		String filePath = foldPath + File.separator + name + ".xml";
		File file = new File(filePath);
		// When no file exists yet, the delete has nothing to remove and the parent folders are
		// created; an existing file skips this step.
		if (!file.exists() && !file.isDirectory()) {
			file.delete();
			file.getParentFile().mkdirs();
		}
		try {
			DownloadRequest downloadTask = new DownloadRequest(Uri.parse(url))
					.setDestinationURI(Uri.parse(filePath)).setDownloadContext("downloadxml")
					.setRetryPolicy(new DefaultRetryPolicy()).setStatusListener(listener);
			taskId = downloader.add(downloadTask);
		} catch (Exception e) {
			// Errors while building or queuing are only printed, and no callback fires.
			e.printStackTrace();
		}

	}

	private String parseConclusion(String path) {
		File f = new File(path);
		// A missing file gives the same empty string as a missing element.
		if (!f.exists()) {
			return "";
		}
		String result = "";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// 禁止DOCTYPE声明，避免解析外部实体
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// 解析器不支持该特性时沿用默认配置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;

			doc = db.parse(f);

			// Merges adjacent text nodes in the tree before the lookup.
			doc.getDocumentElement().normalize();

			// getElementsByTagName searches all descendants in document order, so each step takes
			// the first match at any depth, not only a direct child.
			NodeList vessel = doc.getElementsByTagName("HolterReport");

			if (vessel.getLength() > 0) {
				Node node = vessel.item(0);

				if (node.getNodeType() == Node.ELEMENT_NODE) {

					Element element = (Element) node;
					NodeList items = element.getElementsByTagName("Stats");
					if (items.getLength() > 0) {
						Node item = items.item(0);
						if (item.getNodeType() == Node.ELEMENT_NODE) {
							Element title = (Element) item;
							NodeList conclusion = title
									.getElementsByTagName("Conclusion");
							if (conclusion.getLength() > 0) {
								Node conclusionNode = conclusion.item(0);
								if (conclusionNode.getNodeType() == Node.ELEMENT_NODE) {
									// getTextContent joins the text of this element and all its
									// descendants.
									result = conclusionNode.getTextContent();
								}
							}
						}
					}

				}
			}
		} catch (ParserConfigurationException e) {
			// Parse errors are printed and the empty default is returned; unchecked exceptions are
			// not caught here.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

}
