/*
 * Creating this activity starts one background download task with the five URLs read from string
 * resources.
 */
package coloring.ABC.eng.free;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL order matters: ads picture, menu picture, menu text, sale text, then the delay.
		new DownloadImageTask(this, getString(R.string.AdsBitmapUrl), getString(R.string.MenuBitmapUrl),
				getString(R.string.MenuTextUrl), getString(R.string.MenuSaleTextUrl),
				getString(R.string.InterstitialDelayUrl)).execute();
	}
}
