/*
 * Shows each AppsData entry as a row with its text and an icon taken from that entry's own package
 * resources. getView reuses the recycled row or inflates app_list_row, creates a restricted
 * context for the item's package and loads the drawable by the item's resource id. If the package
 * cannot be found or the drawable cannot be loaded, the icon is cleared and only the text is
 * shown.
 */
package jp.brabevo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * アプリリスト表示用
 * 
 *
 */
public class AppsCustomAdapter extends ArrayAdapter<AppsData> {

	private LayoutInflater layoutInflater_;
	private Context c;

	public AppsCustomAdapter(Context context, int textViewResourceId,List<AppsData> objects) {
		super(context, textViewResourceId, objects);
		c = context;
		layoutInflater_ = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppsData item = getItem(position);

		if(convertView == null){
			convertView = layoutInflater_.inflate(R.layout.app_list_row, null);
		}

		Context ctx = null;
		try {
			// The restricted package context is used only to reach that package's Resources.
			// NameNotFoundException leaves ctx null, which the check below handles.
			ctx = c.createPackageContext(item.getPackageName(), Context.CONTEXT_RESTRICTED);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// パッケージが見つからない場合はアイコンを設定しない
		if(ctx == null){
			// When the package is missing, the row shows the name without an icon.
			((ImageView)convertView.findViewById(R.id.img)).setImageDrawable(null);
			((TextView)convertView.findViewById(R.id.text)).setText(item.getText());
			return convertView;
		}
		Resources res = ctx.getResources();

		ImageView imageView = (ImageView)convertView.findViewById(R.id.img);
		TextView textView = (TextView)convertView.findViewById(R.id.text);

		try {

			imageView.setImageDrawable(res.getDrawable(item.getResourceId()));
			textView.setText(item.getText());

		} catch (Exception e) {
			// The icon must be cleared here because convertView may be a recycled row that still
			// holds another item's icon.
			imageView.setImageDrawable(null);
			textView.setText(item.getText());
		}

		return convertView;
	}

}
