package com.leon.lfilepickerlibrary;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the file picker library's screen: lists the folders and files of a folder, starting
 * at external storage (files only with the given endings when a filter is given), opens a folder
 * when tapped and returns a tapped file's path under Constant.RESULT_INFO.
 */
public class PickerActivity extends ListActivity {
	static final String TITLE = "title";
	static final String FILTER = "filter";
	static final String COLOR = "color";
	private String[] fileFilter;
	private File folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(TITLE));
		getListView().setBackgroundColor(Color.parseColor(getIntent().getStringExtra(COLOR)));
		fileFilter = getIntent().getStringArrayExtra(FILTER);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		this.folder = folder;
		ArrayList<String> names = new ArrayList<>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() || accepts(file.getName())) {
					names.add(file.getName());
				}
			}
		}
		Collections.sort(names);
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepts(String name) {
		if (fileFilter == null) {
			return true;
		}
		for (String ending : fileFilter) {
			if (name.toLowerCase().endsWith(ending)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File chosen = new File(folder, (String) list.getItemAtPosition(position));
		if (chosen.isDirectory()) {
			show(chosen);
			return;
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(chosen.getAbsolutePath());
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constant.RESULT_INFO, paths));
		finish();
	}
}
