/*
 * Shows an app's drawable resources in a grid. Drawables are resolved through the Resources of a
 * separate context, while row layouts are inflated from this adapter's own context. For each cell,
 * getView looks up the resource id stored under "drawable_id", reads the resource's string value
 * and chooses a display by its ending. XML resources get a fixed icon and "xml-file". Anything not
 * ending in png, jpg or gif gets a generic icon and "-x-". Images are decoded downsampled to about
 * 90 pixels, with their original size shown as width x height. The parent must be a GridView.
 */
package jp.co.alneto.android.packageexplorer.activity.packageinfo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.alneto.android.packageexplorer.R;

public class DrawableAdapter extends SimpleAdapter{

	private Context context;

	private LayoutInflater inflater;
	/**
	 * Set from ctx, so drawable ids resolve against ctx's resources while layouts inflate from
	 * context.
	 */
	private Resources resources=null;
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param data drawable情報の一覧
	 * @param resource 行のレイアウト
	 * @param from データマップの要素
	 * @param to レイアウト内のビューのID
	 * @param ctx リソースの取得元のコンテキスト
	 */
	public DrawableAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, Context ctx) {
		super(context, data, resource, from, to);
		this.context = context;
		resources = ctx.getResources();


	}

	/* (非 Javadoc)
	 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawableRowHolder holder;
		// A row is inflated only when no view is offered for reuse; a reused view already carries
		// its holder as its tag.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.packageinfo_drawable_list_row, parent, false);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.drawable);
			TextView textView = (TextView) convertView.findViewById(R.id.drawable_xy);
			holder = new DrawableRowHolder();
			holder.imageView = imageView;
			holder.textView = textView;
			convertView.setTag(holder);
		} else {
			holder = (DrawableRowHolder) convertView.getTag();
		}

		GridView gridView = (GridView) parent;
		@SuppressWarnings("unchecked")
		Map<String, Integer> map = (Map<String, Integer>) gridView.getItemAtPosition(position);

		int drawableId=map.get("drawable_id");
		// The .xml check runs first, so an XML resource never reaches the bitmap decoder.
		if (resources != null && resources.getString(drawableId).endsWith(".xml")) {
			// xmlファイルの場合はxml-fileとして表示する
			holder.imageView.setImageResource(R.drawable.icon_xml);
			holder.textView.setText("xml-file");
		} else {
			try{
				if(!(resources.getString(drawableId).endsWith(".png") || resources.getString(drawableId).endsWith(".jpg") || resources.getString(drawableId).endsWith(".gif")))
				{
					//画像ファイル　以外のファイルは「-x-」で表示する
					holder.imageView.setImageResource(R.drawable.icon_etc);
					holder.textView.setText("-x-");
				}
				else
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the bounds into outWidth and outHeight, without
					// allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(resources, drawableId, options);
					int imgWidth = options.outWidth;
					int imgHeight = options.outHeight;
					// 90px程度に収まるように縮小率を計算
					options.inSampleSize = Math.max(options.outWidth / 90 + 1, options.outHeight / 90 + 1);
					options.inJustDecodeBounds = false;
					// The second pass decodes the pixels at that sample size; imgWidth and
					// imgHeight keep the full size from the first pass for the label.
					Bitmap bmp = BitmapFactory.decodeResource(resources, drawableId, options);
					//デコードできない場合はnullとなるので
					//Resources#getDrawableを使って処理する
					holder.imageView.setImageBitmap(bmp);
					if (bmp != null) {
						// 正常に取得できている場合は画像を表示
						holder.imageView.setImageBitmap(bmp);
						holder.textView.setText(imgWidth+"x"+imgHeight);
					} else {
						// エラーの場合は-x-表示
						holder.imageView.setImageDrawable(resources.getDrawable(drawableId));
						holder.textView.setText("-x-");
					}
				}
			}catch(Resources.NotFoundException e){
				// A resource that can't be found shows this app's own icon and the text NotFound.
				holder.imageView.setImageResource(R.drawable.icon);
				holder.textView.setText("NotFound");
			}catch(ClassCastException e){
				// 何もしない
			}
			catch(StackOverflowError e)
			{
				// 何もしない
			}
			catch(NullPointerException e)
			{
				// 何もしない
			}
		}

		// After one of the silently caught errors, the cell keeps the image and text it already
		// had, which for a recycled view belong to an earlier item.
		return convertView;
	}

}
