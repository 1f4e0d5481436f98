/*
 * Lists rows "#1" up to the unlocked index plus one for the difficulty in the "diff" extra,
 * scrolled to the newest row. Picking a row finishes with RESULT_OK, returning that diff and the
 * row position as "levelIndex". For example, a stored locked value of 2 shows #1 to #3, and
 * tapping the third row returns index 2.
 */
package biz.valdelix.phitdroid.seventh;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the playable levels of the difficulty in the extra "diff". */
public class Levels extends ListActivity {
	private int diff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		diff = getIntent().getIntExtra("diff", 0);
		String[] s = new String[LevelProvider.getLocked(this, diff) + 1];
		for (int i = 0; i < s.length; i++) {
			s[i] = "#" + (i + 1);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, s));
		getListView().setSelection(s.length - 1);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("diff", diff).putExtra("levelIndex", position));
		finish();
	}
}
