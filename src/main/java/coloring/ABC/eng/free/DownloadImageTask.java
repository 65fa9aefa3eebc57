/*
 * Fetches optional remote content in the background. A HEAD request first checks each of five URLs
 * for an HTTP 200, and only the resources that pass are then fetched in full. The two images are
 * decoded and saved as PNG files, and the two texts are saved as they are, all in the app's
 * private storage under names taken from string resources. The fifth resource is parsed as an
 * integer and written into the static counter fields of InterstitialAdSpyBuffer.
 */
package coloring.ABC.eng.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

	/**
	 * Each resource has three fields: its URL, the downloaded value, and a flag that the HEAD
	 * check sets and that gates the download.
	 */
	String ADSBitmapUrl = "";
	Bitmap ADSBitmap = null;
	Boolean ADSBitmapExist = false;

	String MenuBitmapUrl = "";
	Bitmap MenuBitmap = null;
	Boolean MenuBitmapExist = false;

	String MenuTextUrl = "";
	String MenuText = null;
	Boolean MenuTextExist = false;

	String MenuSalesTextUrl = "";
	String MenuSalesText = null;
	Boolean MenuSalesTextExist = false;

	String InterstitialDelayURL = "";
	String downloadedInterstitialDelayString = null;
	Boolean downloadedInterstitialDelayExist = false;

	private Context context;

	/**
	 * Only stores the context and the five URLs; no network work happens until the task is
	 * executed.
	 */
	public DownloadImageTask(Context context, String ADSBitmapURL, String MenuBitmapURL, String MenuTextURL, String MenuSalesTextURL, String InterstitialDelayURL) {
		this.context = context;
		this.ADSBitmapUrl = ADSBitmapURL;
		this.MenuBitmapUrl = MenuBitmapURL;
		this.MenuTextUrl = MenuTextURL;
		this.MenuSalesTextUrl = MenuSalesTextURL;
		this.InterstitialDelayURL = InterstitialDelayURL;
	}

	/**
	 * The varargs passed to execute are ignored and the result is always null, so callers read the
	 * outcome from the saved files and the static buffer fields.
	 */
	@Override
	protected Bitmap doInBackground(String... url) {
		// проверяем на существование всё что скачаем
		try {
			// setFollowRedirects is static, so it turns off redirects for every HttpURLConnection
			// opened later in the process; a resource that answers with a redirect such as 301
			// fails this check and is not downloaded.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(ADSBitmapUrl).openConnection();
			con.setRequestMethod("HEAD");
			// Only an exact 200 counts; on any exception the flag keeps its false default, so an
			// unreachable host or a malformed URL just skips that resource.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ADSBitmapExist = true;
			} else {
				ADSBitmapExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The remaining four checks repeat the same HEAD pattern, and each sets only its own flag.
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(MenuBitmapUrl).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				MenuBitmapExist = true;
			} else {
				MenuBitmapExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(MenuTextUrl).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				MenuTextExist = true;
			} else {
				MenuTextExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(MenuSalesTextUrl).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				MenuSalesTextExist = true;
			} else {
				MenuSalesTextExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(InterstitialDelayURL).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				downloadedInterstitialDelayExist = true;
			} else {
				downloadedInterstitialDelayExist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

		// скачиваем то, что существует
		InputStream input = null;

		if (ADSBitmapExist) {
			try {
				URL urlConn = new URL(ADSBitmapUrl);
				URLConnection con = urlConn.openConnection();
				input = con.getInputStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ADSBitmap = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Saving happens only for a decoded bitmap, so a failed or non-image download leaves
			// any file already saved under that name untouched.
			if (ADSBitmap != null) {
				// сохраняем скачанное
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The image is re-encoded as PNG, a lossless format that ignores the quality
				// argument 100, and is held fully in memory before it is written.
				ADSBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				try {
					// MODE_PRIVATE replaces any existing file of that name with the new bytes.
					FileOutputStream fos = context.openFileOutput(context.getString(R.string.OffAdsBitmapFilename),
							Context.MODE_PRIVATE);
					fos.write(bytes.toByteArray());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Same pipeline as the first image, saved under its own resource-named file.
		if (MenuBitmapExist) {
			try {
				URL urlConn = new URL(MenuBitmapUrl);
				URLConnection con = urlConn.openConnection();
				input = con.getInputStream();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			MenuBitmap = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (MenuBitmap != null) {
				// сохраняем скачанное
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				MenuBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				try {
					FileOutputStream fos = context.openFileOutput(context
							.getString(R.string.OffMenuBitmapFilename),
							Context.MODE_PRIVATE);
					fos.write(bytes.toByteArray());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		if (MenuTextExist) {
			try {
				// The texts are fetched with the Apache client instead of HttpURLConnection; the
				// body is read whatever the GET status is, since only the earlier HEAD check
				// filters responses.
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(MenuTextUrl);
				HttpResponse response = client.execute(request);
				// With no charset argument, EntityUtils uses the charset the response declares or
				// a library default; the next two downloads pass UTF-8 as the fallback instead.
				MenuText = EntityUtils.toString(response.getEntity());
				client.getConnectionManager().shutdown();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (MenuText != null) {
				// сохраняем скачанное
				try {
					FileOutputStream fos = context.openFileOutput(context.getString(R.string.OffMenuTextFilename),
							Context.MODE_PRIVATE);
					// getBytes with no argument encodes with the platform default charset, which
					// can differ from the charset the text was decoded with.
					fos.write(MenuText.getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (MenuSalesTextExist) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpURLConnection.setFollowRedirects(false);
				HttpGet request = new HttpGet(MenuSalesTextUrl);
				HttpResponse response = client.execute(request);
				MenuSalesText = EntityUtils.toString(response.getEntity(), "UTF-8");
				client.getConnectionManager().shutdown();
				Log.d("AsyncTask говорит", "отклик: " + response.getStatusLine().getStatusCode());

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (MenuSalesText != null) {
				// сохраняем скачанное
				try {
					FileOutputStream fos = context.openFileOutput(context.getString(R.string.OffMenuSaleTextFilename),
							Context.MODE_PRIVATE);
					fos.write(MenuSalesText.getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		if (downloadedInterstitialDelayExist) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpURLConnection.setFollowRedirects(false);
				HttpGet request = new HttpGet(InterstitialDelayURL);
				HttpResponse response = client.execute(request);
				downloadedInterstitialDelayString = EntityUtils.toString(response.getEntity(), "UTF-8");
				client.getConnectionManager().shutdown();

				Log.d("AsyncTask говорит", "отклик: " + response.getStatusLine().getStatusCode());

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The delay text must be a bare integer: "20" sets both buffer fields to 20, while
			// "20\n" or "20.0" makes parseInt throw and leaves the earlier values (15 by default)
			// in place.
			if (downloadedInterstitialDelayString != null) {
				try {
					InterstitialAdSpyBuffer.downloadedInterstitialDelay = Integer
							.parseInt(downloadedInterstitialDelayString);
					// Both fields hold the same downloaded value after a successful parse.
					InterstitialAdSpyBuffer.CounterLimit = InterstitialAdSpyBuffer.downloadedInterstitialDelay;
					Log.d("qqq AsyncTask говорит", "downloadedInterstitialDelay: "
							+ InterstitialAdSpyBuffer.downloadedInterstitialDelay);
				} catch (NumberFormatException e) {
				}

			}

		}

		return null;

	}

	/**
	 * Never receives values, since doInBackground never calls publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Gets the null result on the UI thread and only calls the superclass, so nothing on screen
	 * changes when the downloads finish.
	 */
	@Override
	protected void onPostExecute(final Bitmap bmp) {
		super.onPostExecute(bmp);
	}

}
