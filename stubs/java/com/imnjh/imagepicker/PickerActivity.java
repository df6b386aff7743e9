// Small working replacement for the outside image-picker library: its picking screen.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the image files (jpg, jpeg, png) in the pictures folder; up to the max count can be checked.
 * Confirm returns their absolute paths as EXTRA_RESULT_SELECTION (and EXTRA_RESULT_ORIGINAL false).
 * In crop mode the picked image is copied to the crop path, and that copy's path is returned.
 */
public class PickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_PICK_MODE = "pick_mode";
    static final String EXTRA_PICK_TEXT = "pick_text";
    static final String EXTRA_CROP_PATH = "crop_path";

    private final ArrayList<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        // Only image files lying directly in the public Pictures folder are listed here, by file
        // name, whereas the library's picker reads the device's media store and shows images from
        // every album.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(
                file -> file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)"));
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                images.add(file);
                names.add(file.getName());
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        int pickText = getIntent().getIntExtra(EXTRA_PICK_TEXT, 0);
        confirm.setText(pickText != 0 ? getString(pickText) : "OK");
        confirm.setOnClickListener(v -> confirm(list.getCheckedItemPositions()));
        root.addView(confirm);
        setContentView(root);
    }

    private void confirm(SparseBooleanArray checked) {
        ArrayList<String> selection = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                selection.add(images.get(i).getAbsolutePath());
            }
        }
        String cropPath = getIntent().getStringExtra(EXTRA_CROP_PATH);
        // In crop mode the first checked file is copied byte for byte, with no crop screen, unlike
        // the library, whose crop mode lets the user crop the image and returns the cropped
        // result.
        if (getIntent().getIntExtra(EXTRA_PICK_MODE, 1) == 2 && cropPath != null && !selection.isEmpty()) {
            File source = new File(selection.get(0));
            File target = new File(cropPath);
            if (target.isDirectory()) {
                String name = source.getName();
                target = new File(target, "crop_" + System.currentTimeMillis() + name.substring(name.lastIndexOf('.')));
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            selection.clear();
            selection.add(target.getAbsolutePath());
        }
        if (selection.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putStringArrayListExtra("EXTRA_RESULT_SELECTION", selection)
                    .putExtra("EXTRA_RESULT_ORIGINAL", false));
        }
        finish();
    }
}
