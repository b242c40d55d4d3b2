/*
 * Downloads a set of images on a background thread, keyed by integer. doInBackground goes through
 * urlMap's keys and calls getUrlBitmap for each one. getUrlBitmap first asks ImageFileManager for
 * a stored copy of the URL. If there is none, it fetches the URL with GET, decodes the image and
 * saves it. onPostExecute passes the finished map to the subclass's onGetHttpImageResponse;
 * showLog and onDownload are empty hooks a subclass can override.
 */
package basic.connect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import object.ImageFileManager;

abstract public class GetHttpImageMap extends AsyncTask<Void, Void, TreeMap<Integer, Bitmap>>
{
	ImageFileManager imageFileManager;
	public TreeMap<Integer, String> urlMap; //網址列表

	//建構子
	public GetHttpImageMap(Activity activity, TreeMap<Integer, String> urlMap)
	{
		this.urlMap = urlMap;
		this.imageFileManager = new ImageFileManager(activity);
	}

	//當開始抓圖之前
	@Override
	protected void onPreExecute()
	{
	}

	//抓圖
	@Override
	protected TreeMap<Integer, Bitmap> doInBackground(Void... args)
	{
		TreeMap<Integer, Bitmap> map = new TreeMap<>();
		// Keys are copied into a list, so the loop does not iterate urlMap's live key view.
		List<Integer> keys = new ArrayList<Integer>(urlMap.keySet());
		try
		{
			for (Integer key : keys)
			{
				// A failed download still puts its key in the map, with a null value.
				map.put(key, getUrlBitmap(key, urlMap.get(key)));
			}
		}
		catch (Exception e)
		{
			String result = e.toString();
			showLog(result);
		}
		// If an exception leaves the loop, the map holds only the keys handled before it.
		return map;
	}

	//當抓完圖之後
	@Override
	protected void onPostExecute(TreeMap<Integer, Bitmap> responseMap)
	{
		onGetHttpImageResponse(responseMap);
	}

	//從網址抓取圖片
	public Bitmap getUrlBitmap(int key, String url)
	{
		HttpURLConnection con;
		InputStream inputStream;
		Bitmap bitmap = null; //圖片

		try
		{
			// A stored file skips the network, but onDownload still fires with the same message.
			boolean hasFile = imageFileManager.hasFile(url); //檢查是否有圖片
			if (hasFile) {
				onDownload(key, "download url:" + url);
				return imageFileManager.getBitmap(url);
			}

			URL urls = new URL(url); //產生網址物件
			con = (HttpURLConnection) urls.openConnection(); //打開網址連線 request
			con.setRequestMethod("GET"); //設定連線方式
			con.connect(); //開始連線
			int responseCode = con.getResponseCode(); //得到回應代碼
			// Any status other than 200 falls through to return null, and nothing is saved.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = con.getInputStream(); //取得資料
				bitmap = BitmapFactory.decodeStream(inputStream); //轉換檔案型態
				onDownload(key, "download url:" + url);
				inputStream.close(); //關閉輸入流
				// The URL is the storage key, so a later call with the same URL reads this saved
				// file.
				imageFileManager.saveImageFile(url, bitmap); //將抓到的圖片存入手機
				return bitmap;
			}
		}
		catch (MalformedURLException e)
		{
			String result = e.toString();
			showLog(result);
		}
		catch (IOException e)
		{
			String result = e.toString();
			showLog(result);
		}
		catch (Exception e)
		{
			String result = e.toString();
			showLog(result);
		}
		return null;
	}

	public void showLog(String result)
	{
	}

	public void onDownload(int key, String result)
	{
	}

	//需設置 收到 response 之後的function
	abstract public void onGetHttpImageResponse(TreeMap<Integer, Bitmap> responseMap);
}
