/*
 * Finds images by walking the public Pictures and DCIM folders each time the activity is created,
 * keeps the ticked paths in selected (also across recreation, through the saved state) and returns
 * a copy of them in the result intent; this stub differs from the published library, which reads
 * its images from the MediaStore content provider instead of listing folders, so here only
 * non-empty files ending in one of IMAGE_SUFFIXES under those two folders can be offered.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for me.nereo's multi-image selector (not served): a grid of the image files in the device's
 * public Pictures and DCIM folders (and their sub-folders), newest first, thumbnails loaded by Picasso.
 * In single mode a tap returns that image at once; in multi mode taps tick up to the maximum and
 * "完成(n/max)" returns them. The result is RESULT_OK with the absolute paths in {@link #EXTRA_RESULT};
 * back or "取消" gives RESULT_CANCELED. There is no camera entry (no camera is rebuilt), so
 * {@link #EXTRA_SHOW_CAMERA} is read by nobody. The views are built in code.
 */
public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	/** Ids of the grid of images, the "完成" button and the "取消" button. */
	public static final int ID_GRID = 0x0a1e0001, ID_DONE = 0x0a1e0002, ID_CANCEL = 0x0a1e0003;

	private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp"};

	private final ArrayList<File> images = new ArrayList<File>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxCount, mode, cellSize;
	private Button doneButton;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxCount = Math.max(0, getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9));
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		if (savedInstanceState != null && savedInstanceState.getStringArrayList(EXTRA_RESULT) != null) {
			selected = savedInstanceState.getStringArrayList(EXTRA_RESULT);
		}
		findImages();
		cellSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / 3);
		setContentView(buildViews());
		updateDone();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(EXTRA_RESULT, selected);
	}

	/** Collects the images, newest first (equal times by path). */
	private void findImages() {
		Set<File> found = new LinkedHashSet<File>();
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found, 0);
		scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 0);
		images.addAll(found);
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long ta = a.lastModified(), tb = b.lastModified();
				return ta != tb ? (ta > tb ? -1 : 1) : a.getPath().compareTo(b.getPath());
			}
		});
	}

	/** Adds the image files under dir, skipping hidden folders such as .thumbnails. */
	private static void scan(File dir, Set<File> found, int depth) {
		// In this stub the walk stops below depth 10 and skips folders whose names start with a
		// dot, so an image stored anywhere else never appears, while a MediaStore query in the
		// library would also list images indexed outside Pictures and DCIM.
		File[] files = dir == null || depth > 10 ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			if (file.isDirectory()) {
				if (!name.startsWith(".")) {
					scan(file, found, depth + 1);
				}
			} else {
				for (String suffix : IMAGE_SUFFIXES) {
					if (name.endsWith(suffix) && file.length() > 0) {
						found.add(file.getAbsoluteFile());
						break;
					}
				}
			}
		}
	}

	private View buildViews() {
		int pad = dp(8);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0x21, 0x28, 0x2c));
		bar.setPadding(pad, pad / 2, pad, pad / 2);

		Button cancel = new Button(this);
		cancel.setId(ID_CANCEL);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		bar.addView(cancel);

		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		doneButton = new Button(this);
		doneButton.setId(ID_DONE);
		doneButton.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selected.isEmpty()) {
					returnSelection();
				}
			}
		});
		bar.addView(doneButton);

		GridView grid = new GridView(this);
		grid.setId(ID_GRID);
		grid.setNumColumns(3);
		grid.setHorizontalSpacing(dp(2));
		grid.setVerticalSpacing(dp(2));
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(position);
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setGravity(Gravity.CENTER);
		FrameLayout content = new FrameLayout(this);
		content.addView(grid);
		content.addView(empty);
		grid.setEmptyView(empty);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** A tap on image position: returns it in single mode, else ticks or unticks it (within the maximum). */
	private void pick(int position) {
		String path = images.get(position).getAbsolutePath();
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			returnSelection();
			return;
		}
		if (!selected.remove(path)) {
			if (selected.size() >= maxCount) {
				Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			selected.add(path);
		}
		updateDone();
		adapter.notifyDataSetChanged();
	}

	private void updateDone() {
		doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	private void returnSelection() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** One cell: the thumbnail, the file name along the bottom and a tick box in the corner. */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public File getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MultiImageSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				TextView name = new TextView(MultiImageSelectorActivity.this);
				name.setSingleLine(true);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				name.setTextColor(Color.WHITE);
				name.setBackgroundColor(0x88000000);
				name.setPadding(dp(4), dp(2), dp(4), dp(2));
				cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
				CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				check.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
				cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			File file = images.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			((TextView) cell.getChildAt(1)).setText(file.getName());
			((CheckBox) cell.getChildAt(2)).setChecked(selected.contains(file.getAbsolutePath()));
			Picasso.with(MultiImageSelectorActivity.this).load(file).resize(cellSize, cellSize).centerCrop().into(image);
			return cell;
		}
	}
}
