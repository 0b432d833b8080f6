/*
 * Dialog fragment that shows one drawable resource at large size, with its file name, width and
 * height. newInstance puts the caller's package name into the arguments and keeps the caller's
 * Resources in a static field. When that field is empty, onCreateView builds a package context
 * from the stored name. It decodes the bitmap in two passes with a size-dependent sample size and
 * fills the text views. The bundle given to newInstance must carry the resource id under
 * "drawable".
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alneto.android.packageexplorer.R;

public  class DrawableDetailDialog extends android.support.v4.app.DialogFragment{

	private static Resources resources = null;
	/**
	 * Resources sit in a static field, so the last ctx passed decides what every instance decodes
	 * from. ctx's package name goes into the arguments, so a dialog restored after the process
	 * was killed reads them again.
	 */
	static DrawableDetailDialog newInstance(Bundle bundle, Context ctx) {
		DrawableDetailDialog instance = new DrawableDetailDialog();
		// This writes into the caller's own bundle, which then becomes the fragment's arguments.
		bundle.putString("packagename", ctx.getPackageName());
		instance.setArguments(bundle);
		resources = ctx.getResources();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawable_detail_dialog, container, false);
		int drawableId = getArguments().getInt("drawable");
		try {
			if (resources == null) {
				// Runs only when no Resources were kept; an unknown package name ends in the
				// NameNotFoundException handler.
				resources = getActivity().createPackageContext(getArguments().getString("packagename"), Context.CONTEXT_RESTRICTED).getResources();
			}
			ImageView imgDetailDrawable = (ImageView) view.findViewById(R.id.imgDetailDrawable);
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, drawableId, options);
			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;
			// The thresholds are checked in ascending order, so the largest match wins: 900 gives
			// 2, 2500 gives 4 and 3200 gives 8, while anything under 800 on both sides decodes at
			// full size.
			if (imgWidth >= 800 || imgHeight >= 800) {
				options.inSampleSize = 2;
			}
			if (imgWidth >= 2000 || imgHeight >= 2000) {
				options.inSampleSize = 4;
			}
			if (imgWidth >= 3000 || imgHeight >= 3000) {
				options.inSampleSize = 8;
			}
			options.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeResource(resources, drawableId, options);
			// bmp is null when decoding fails, and the image view then shows nothing.
			imgDetailDrawable.setImageBitmap(bmp);

			// The resource's string value is shown as the file name.
			String fileName = resources.getString(drawableId);
			TextView txtDetailDrawable_FileName = (TextView)view.findViewById(R.id.txtDetailDrawable_FileName);
			txtDetailDrawable_FileName.setText(fileName);

			TextView txtDetailDrawable_width = (TextView)view.findViewById(R.id.txtDetailDrawable_width);
			TextView txtDetailDrawable_height = (TextView)view.findViewById(R.id.txtDetailDrawable_height);
			if (bmp != null) {
				// Width and height come from the bounds pass, so they are the original dimensions
				// even when the bitmap was downsampled.
				txtDetailDrawable_width.setText(String.valueOf(imgWidth));
				txtDetailDrawable_height.setText(String.valueOf(imgHeight));
			} else {
				// エラーの場合は-表示
				txtDetailDrawable_width.setText("-");
				txtDetailDrawable_height.setText("-");
			}
		} catch (Resources.NotFoundException e) {
			// 何もしない
		} catch (PackageManager.NameNotFoundException e) {
			// 何もしない
		}

		// When a resource or package can't be found, the layout is returned with whatever was
		// filled before the failure.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a title-less dialog with the Holo dialog theme; setStyle has to run here, before
		// the dialog is created.
		this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
	}

	}
