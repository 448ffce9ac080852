package jp.brabevo.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A help pager page that shows one line of text, centred.
 */
public final class TestFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";

	public static TestFragment newInstance(String content) {
		TestFragment fragment = new TestFragment();
		// Arguments survive the fragment being re-created by the pager.
		Bundle args = new Bundle();
		args.putString(KEY_CONTENT, content);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(getArguments().getString(KEY_CONTENT));
		return text;
	}
}
