package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the file picker library, which no registry here serves: starts PickerActivity for a
 * result. It always picks a single file.
 */
public class LFilePicker {
	private Activity activity;
	private int requestCode;
	private String title;
	private String[] fileFilter;
	private String backgroundColor;

	public LFilePicker withActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public LFilePicker withRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public LFilePicker withTitle(String title) {
		this.title = title;
		return this;
	}

	/** Only single choice is offered, so false is the only mode there is. */
	public LFilePicker withMutilyMode(boolean multiMode) {
		return this;
	}

	public LFilePicker withFileFilter(String[] fileFilter) {
		this.fileFilter = fileFilter;
		return this;
	}

	public LFilePicker withBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public void start() {
		Intent intent = new Intent(activity, PickerActivity.class)
				.putExtra(PickerActivity.TITLE, title)
				.putExtra(PickerActivity.FILTER, fileFilter)
				.putExtra(PickerActivity.COLOR, backgroundColor);
		activity.startActivityForResult(intent, requestCode);
	}
}
