/*
 * Loads one bitmap in the background and shows it in an ImageView: from the given URL or, when the
 * URL is empty, from the drawable resource named egame_default_avatar in the app package.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.InputStream;

public class GetIconTask extends AsyncTask<String, Integer, Bitmap> {
	private static final String TAG = "GetIconTask";
	private ImageView imageView;
	private String url;
	private Context context;

	public GetIconTask(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}
	
	public GetIconTask(ImageView imageView, String url,Context ctx) {
		this.imageView = imageView;
		this.url = url;
		this.context = ctx;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		try {
			// The fallback reads context, which only the three-argument constructor sets; with the
			// two-argument one an empty URL throws, is logged and yields null.
			if (!TextUtils.isEmpty(url)) {
				bitmap = HttpConnect.getHttpBitmap(url);
			} else {
				InputStream is = context
						.getResources()
						.openRawResource(
								context.getResources().getIdentifier(
										"egame_default_avatar", "drawable",
										context.getPackageName()));
				BitmapDrawable bitmapDrawable = new BitmapDrawable(is);
				is.close();
				bitmap = bitmapDrawable.getBitmap();
			}

		} catch (Exception e) {
			Trace.w(TAG,e.getLocalizedMessage());
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// A null bitmap leaves the view unchanged; after one successful set the view reference is
		// dropped.
		if (bitmap != null) {
			try {
				imageView.setImageBitmap(bitmap);
				imageView = null;
			} catch (Exception e) {
			}
		}
	}
}
