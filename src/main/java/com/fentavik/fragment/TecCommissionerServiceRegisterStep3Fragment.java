/*
 * Third step of a technology-commissioner service registration form: the user supplies a
 * confirmation image, up to five related pictures and up to ten other attachment files, then goes
 * back or submits. createView reads the pre-filled info from the fragment arguments, and fillForm,
 * run at the end of initViews, draws it into the views. collectFormData later copies the views'
 * state back into info and into comma-joined strings, which submitForm posts. Each attachment
 * lives both as a row in otherFileLayout and as an entry in the attachments map, and its delete
 * button removes both. Remote attachments open from a locally cached copy, which is downloaded
 * first when absent, with results reported to the main thread through handler.
 */
package com.fentavik.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.keyi.middleplugin.imageupload.ImageUploadManager;
import com.keyi.middleplugin.imageupload.ImageUploadPicker;
import com.keyi.middleplugin.imageupload.UploadCallback;
import com.keyi.middleplugin.utils.FileUtils;
import com.keyi.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.image.ImageLoader;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.callback.TecCommissionerServiceRegisterCallback;
import com.fentavik.dialog.DownloadDialog;
import com.fentavik.protocol.data.TecCommissionerServiceRegisterStepResponse;
import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.TecCommissionerServiceRegisterInfo;
import com.fentavik.utils.DensityUtil;
import com.fentavik.utils.DownloadPathUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class TecCommissionerServiceRegisterStep3Fragment extends LazyBaseFragment implements View.OnClickListener {

	/**
	 * Set in onAttach from the host activity; it receives info when the user goes back and after a
	 * successful submit.
	 */
	private TecCommissionerServiceRegisterCallback callback;
	private TecCommissionerServiceRegisterInfo info;
	/**
	 * Record ID from the arguments; submitForm sends it only while info.ID is 0.
	 */
	private int recordId = 0;
	private ImageView confirmationImage, picImage;
	private LinearLayout uploadPictureLayout, otherFileLayout;
	private ImageUploadPicker pictureUploader;
	/**
	 * 0 before any picture upload, 1 after uploadOtherFiles succeeds, 2 after it fails;
	 * checkBeforeSubmit refuses to submit while it is 2.
	 */
	private int uploadState = 0;
	/**
	 * Remote URL of the confirmation image, taken from info in fillForm or from uploadPictures;
	 * while it is empty, submission is refused.
	 */
	private String confirmationUrl = "";
	/**
	 * Comma-joined picture URLs, captured by collectFormData and posted as images.
	 */
	private String imagesUrls = "";
	/**
	 * Read from the arguments in createView and posted as type.
	 */
	private int type = 1;
	/**
	 * Attachment rows keyed by the number passed to addFileItem; the values are FileItem
	 * instances.
	 */
	private HashMap<Integer, Object> attachments = new HashMap<>();
	/**
	 * Last key handed out. onActivityResult increments it before use and fillForm sets it to list
	 * position plus one, so keys start at 1.
	 */
	private int nextKey = 0;
	/**
	 * Created lazily by showDownloadDialog and reused for every later download.
	 */
	private DownloadDialog progressDialog = null;
	/**
	 * Comma-joined attachment names and URLs, rebuilt by collectFormData for the submit request.
	 */
	private String otherNames = "";
	private String otherUrls = "";

	/**
	 * Resolves a picked URI to a local path. On KitKat and later it returns FileUtils.getPath's
	 * result only if that file exists, else an empty string. Earlier versions read the MediaStore
	 * DATA column, fall back to the URI's own path when the query returns no cursor, and return
	 * null if anything throws. The caller treats empty and null alike through TextUtils.isEmpty.
	 */
	private String getPathFromIntent(Intent data) {
		Uri originalUri = data.getData();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (originalUri != null) {
				String realPath = FileUtils.getPath(getActivity(), originalUri);
				if (realPath != null) {
					File file = new File(realPath);
					if (file.exists()) {
						return file.toString();
					}
				}
			}
			return "";
		} else {
			try {
				ContentResolver resolver = getActivity().getContentResolver();
				Cursor cursor = resolver.query(originalUri, null, null, null, null);
				if (cursor == null) {
					return originalUri.getPath();
				}
				// Only the first row of the result is read.
				cursor.moveToFirst();

				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				return cursor.getString(index);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * One attachment row: the name shown, the uploaded URL, and the local path. The local path is
	 * empty for attachments restored from info.
	 */
	public class FileItem {
		public String displayName;
		public String url;
		public String localPath;
	}

	/**
	 * Inflates a row into otherFileLayout. Tapping its name opens the file; its delete label
	 * removes the row and the map entry under key. A null fileItem adds no row.
	 */
	private void addFileItem(final int key, final FileItem fileItem) {
		LayoutInflater inflate = LayoutInflater.from(getActivity());
		View outer = inflate.inflate(R.layout.tec_commissioner_add_file_item_layout, null, false);
		TextView tv_name = (TextView) outer.findViewById(R.id.tv_name);
		TextView tv_delete = (TextView) outer.findViewById(R.id.tv_delete);
		if (fileItem != null) {
			// Fallback label when the item has no display name.
			String name = "文件";
			if (!TextUtils.isEmpty(fileItem.displayName)) {
				name = fileItem.displayName;
			}
			tv_name.setText(name);
			tv_name.setOnClickListener(v -> {
				// Items without a local path came from the server, so they open from the download
				// cache, or are fetched into it first.
				if (TextUtils.isEmpty(fileItem.localPath)) {
					// the downloaded copy is stored under the hash of the remote URL
					String url = fileItem.url;
					// For ".../docs/plan.pdf" the name is "/plan.pdf", the extension ".pdf", and
					// the saved file is "<hash of the URL>.pdf"; a name without a dot gives no
					// extension. Keeping the extension lets openFile find the MIME type.
					String fileName = url.substring(url.lastIndexOf("/"));
					String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
					fileName = url.hashCode() + extension;
					File file = new File(DownloadPathUtils.getDownloadPath() + "/" + fileName);
					if (file.exists()) {
						openFile(file);
					} else {
						// When the download finishes, the handler only shows a toast; the user
						// must tap again to open the cached file.
						downloadFile(fileItem.url, fileName);
					}
				} else {
					openFile(new File(fileItem.localPath));
				}
			});
			tv_delete.setOnClickListener(v -> {
				otherFileLayout.removeView(outer);
				attachments.remove(key);
			});
			otherFileLayout.addView(outer);
		}
	}

	private void openFile(File outputFile) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getActivity(), "com.fentavik.longyan.provider", outputFile);
		} else {
			uri = Uri.fromFile(outputFile);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, FileUtils.getMimeType(outputFile.getName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Shows the download dialog and fetches url into the download directory under fileName. Each
	 * callback posts a message to handler, so the dialog and toasts are changed on the handler's
	 * thread.
	 */
	private void downloadFile(String url, String fileName) {
		showDownloadDialog(url);
		GetBuilder request = OkHttpUtils.get();
		request.url(url);
		request.build().execute(new FileCallBack(DownloadPathUtils.getDownloadPath(), fileName) {

			@Override
			public void inProgress(float progress, long total) {
				// Turns the fraction into a whole percentage, so 0.42 becomes 42.
				int percent = (int) (progress * 100);
				if (percent < 100) {
					percent = percent % 100;
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = percent;
				msg.sendToTarget();
			}

			@Override
			public void onResponse(File file) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = fileName;
				msg.sendToTarget();
			}

			@Override
			public void onError(Call call, Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}

		});
	}

	// what: 1 = download progress, 2 = download failed, 3 = download finished
	Handler handler = new Handler(new Handler.Callback() {

		// Failure and completion each dismiss the dialog and show a toast. Returning false leaves
		// the message unconsumed.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					int progress = (int) msg.obj;
				}
				break;
				case 2: {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtil.showToast(getActivity(), "文档链接有问题");
				}
				break;
				case 3: {
					ToastUtil.showToast(getActivity(), getResources().getString(R.string.download_successfully) + "，请重新点击打开文件");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Accepts only the listed extensions, compared exactly as FileUtils.getExtension returns them,
	 * so a name without an extension is rejected. Every rejection shows the supported-formats
	 * toast.
	 */
	private boolean isAllowedFileType(String name) {
		String[] arr = new String[]{"pdf", "doc", "docx", "xls", "xlsx", "png", "jpg", "rar"};
		String suffix = FileUtils.getExtension(name);
		if (!TextUtils.isEmpty(suffix)) {
			for (String str : arr) {
				if (str.equals(suffix)) {
					return true;
				}
			}
		}
		ToastUtil.showToast(getActivity(), "文件仅支持doc、docx、xls、xlsx、pdf、jpg、png、rar格式");
		return false;
	}

	/**
	 * Accepts files strictly below 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size
	 * is refused with a toast.
	 */
	private boolean isFileSizeOk(String name) {
		File file = new File(name);
		long size = FileUtils.getFileSize(file);
		if (size < 5 * 1024 * 1024) {
			return true;
		} else {
			ToastUtil.showToast(getActivity(), "文件大小不超过5M");
		}
		return false;
	}

	/**
	 * The dialog can't be cancelled and its cancel listener does nothing, so only the handler's
	 * failure or completion message dismisses it.
	 */
	private void showDownloadDialog(String url) {
		if (progressDialog == null) {
			progressDialog = new DownloadDialog(getActivity(), "", getString(R.string.download_precess),
					getString(R.string.download_backgound));
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(() -> {
			});
		}
		progressDialog.setDownloadUrl(url);
		progressDialog.show();
	}

	/**
	 * Opens the system picker for any openable content; the choice returns to onActivityResult
	 * under request code 101.
	 */
	public void openFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, 101);
	}

	/**
	 * For a picked attachment it resolves a local path, checks type and size, then uploads it.
	 * Only when the upload reports a URL does the item go into attachments and the list, after
	 * which the view scrolls to the new row. For other request codes only the superclass runs.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
			FileItem fileItem = new FileItem();
			fileItem.localPath = getPathFromIntent(data);
			if (TextUtils.isEmpty(fileItem.localPath)) {
				return;
			}
			if (isAllowedFileType(fileItem.localPath)) {
				if (isFileSizeOk(fileItem.localPath)) {
					showLoading();
					ImageUploadManager.getInstance().upload(new File(fileItem.localPath), null, true, new UploadCallback() {
						@Override
						public void onFileUploaded(String url) {
							fileItem.url = url;
							fileItem.displayName = FileUtils.getFileName(fileItem.localPath);
							// Incrementing before use keeps keys unique after deletions, because a
							// removed key is never handed out again.
							nextKey++;
							attachments.put(nextKey, fileItem);
							addFileItem(nextKey, fileItem);
							dismissLoading();
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}

						@Override
						public void onSuccess(ArrayList<String> imgUrls) {
							dismissLoading();
						}

						@Override
						public void onFailure() {
							dismissLoading();
							ToastUtil.showToast(getActivity(), getString(R.string.qiniu_file_fail));
						}
					});
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (TecCommissionerServiceRegisterCallback) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Storage permission is needed first. From Android M on, camera permission is then
		// requested; below M, camera availability is checked instead, and a permission dialog
		// shows when it is missing.
		case R.id.iv_confirmation:
			if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
						com.imnjh.imagepicker.f request = com.imnjh.imagepicker.f.a(getActivity());
						request.d(R.string.common_confirm);
						request.c(1);
						request.a(true);
						request.b(1);
						request.a(2);
					}
				} else {
					if (isCameraAvailable()) {
						com.imnjh.imagepicker.f request = com.imnjh.imagepicker.f.a(getActivity());
						request.d(R.string.common_confirm);
						request.c(1);
						request.a(true);
						request.b(1);
						request.a(2);
					} else {
						showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
						return;
					}
				}

			}
			break;
		case R.id.iv_img: {
			// Stops once five pictures are present.
			if (pictureUploader.getImageCount() == 5) {
				ToastUtil.showToast(getActivity(), "最多只能上传5张相关图片");
				return;
			}
			if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (checkPermission(getActivity(), Manifest.permission.CAMERA, 100)) {
						com.imnjh.imagepicker.f request = com.imnjh.imagepicker.f.a(getActivity());
						request.a(true);
						request.c(1);
						request.d(R.string.common_confirm);
						request.b(5 - pictureUploader.getImageCount());
						request.a(3);
					}
				} else {
					if (isCameraAvailable()) {
						com.imnjh.imagepicker.f request = com.imnjh.imagepicker.f.a(getActivity());
						request.a(true);
						request.c(1);
						request.d(R.string.common_confirm);
						request.b(5 - pictureUploader.getImageCount());
						request.a(3);
					} else {
						showPermissionDialog(R.string.camera_permission_plugin, Manifest.permission.CAMERA);
						return;
					}
				}
			}
		}
			break;
		case R.id.tv_model: {
			// The template document is cached under a fixed name in the download directory; a tap
			// opens the cached copy, or downloads it when absent.
			File file = new File(DownloadPathUtils.getDownloadPath() + "/市级科技特派员服务确认书.docx");
			if (file.exists()) {
				openFile(file);
			} else {
				downloadFile("https://files.example/Areas/KeTePai/市级科技特派员服务确认书.docx", "市级科技特派员服务确认书.docx");
			}

		}
			break;
		case R.id.tv_other_file:
			// At most ten attachments, counted as the rows in otherFileLayout.
			if (otherFileLayout.getChildCount() >= 10) {
				ToastUtil.showToast(getActivity(), "最多只能上传10个其他佐证材料");
				break;
			}
			if (checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 103)) {
				openFileChooser();
			}
			break;
		// Going back first saves the current entries into info, so the activity gets them.
		case R.id.tv_up:
			if (callback != null) {
				collectFormData();
				callback.onTecCommissionerServiceRegisterBack(info);
			}
			break;
		case R.id.tv_next:
			// Validates, copies the views into info and the joined strings, then posts them.
			// submitForm depends on collectFormData having run just before.
			if (checkBeforeSubmit()) {
				collectFormData();
				submitForm();
			}
		default:
			break;
		}
	}

	/**
	 * Checks in this order: the confirmation is present, there is at least one picture URL, there
	 * are at most five pictures, no picture upload has failed, and there are at most ten
	 * attachments. The first failing check shows its toast and returns false.
	 */
	private boolean checkBeforeSubmit() {
		if (TextUtils.isEmpty(confirmationUrl)) {
			ToastUtil.showToast(getActivity(), "请上传服务确认书");
			return false;
		}
		if (TextUtils.isEmpty(pictureUploader.getImageUrls())) {
			ToastUtil.showToast(getActivity(), "请上传相关图片");
			return false;
		}
		if (pictureUploader.getImageCount() > 5) {
			ToastUtil.showToast(getActivity(), "最多只能上传5张相关图片");
			return false;
		}
		if (uploadState == 2) {
			ToastUtil.showToast(getActivity(), "上传相关图片失败，请重新选择图片");
			return false;
		}
		if (otherFileLayout.getChildCount() > 10) {
			ToastUtil.showToast(getActivity(), "最多只能上传10个其他佐证材料");
			return false;
		}
		return true;
	}

	/**
	 * Scrolled to the bottom after an attachment row is added.
	 */
	private ScrollView scrollView;

	/**
	 * Copies info into the views: the confirmation image or a placeholder, the picture URLs, and
	 * one row per saved attachment. It needs the views found by initViews, which calls it last.
	 */
	private void fillForm() {
		if (info == null) {
			return;
		}
		if (!TextUtils.isEmpty(info.confirmation)) {
			ImageLoader.getInstance().displayImage(info.confirmation, confirmationImage);
			confirmationUrl = info.confirmation;
		} else {
			confirmationImage.setImageResource(R.drawable.upload_pic);
		}

		ArrayList<String> files = new ArrayList<String>();
		files.clear();
		if ((info.images != null) && (info.images.size() > 0)) {
			for (int i = 0; i < info.images.size(); i++) {
				files.add(info.images.get(i).url);
			}
		}

		if (files.size() > 0) {
			pictureUploader.setImageList(files);
		}

		if (info.otherinfos != null && info.otherinfos.size() > 0) {
			for (int i = 0; i < info.otherinfos.size(); i++) {
				FileItem fileItem = new FileItem();
				fileItem.displayName = info.otherinfos.get(i).name;
				fileItem.url = info.otherinfos.get(i).url;
				fileItem.localPath = "";
				// Keys follow list position, so three saved attachments get keys 1, 2 and 3, and
				// the next picked file gets 4.
				nextKey = i + 1;
				attachments.put(nextKey, fileItem);
				addFileItem(nextKey, fileItem);

			}

		}
	}

	/**
	 * info.images holds the pictures and info.otherinfos the attachments, as fillForm reads them. The comma
	 * lists otherUrls and otherNames hold the attachments too.
	 */
	private void collectFormData() {
		if (info == null) {
			info = new TecCommissionerServiceRegisterInfo();
		}
		info.confirmation = confirmationUrl;

		// Pictures are rebuilt from the uploader's comma-joined URLs, skipping empty pieces. Names
		// come from the original position, so "a,,b" gives 1.jpg and 3.jpg.
		if (!TextUtils.isEmpty(pictureUploader.getImageUrls())) {
			String[] result = pictureUploader.getImageUrls().split(",");
			if (info.images != null) {
				info.images.clear();
			} else {
				info.images = new ArrayList<>();
			}
			for (int i = 0; i < result.length; i++) {
				if (!TextUtils.isEmpty(result[i])) {
					QualificationProveInfo proveInfo = new QualificationProveInfo();
					proveInfo.url = result[i];
					proveInfo.name = i + 1 + ".jpg";
					info.images.add(proveInfo);
				}
			}
			imagesUrls = pictureUploader.getImageUrls();
		} else {
			info.images = new ArrayList<>();
		}

		// The attachment strings are rebuilt on every call in the map's iteration order. The
		// trailing comma is cut afterwards, so two files give "u1,u2".
		otherUrls = "";
		otherNames = "";
		info.otherinfos = new ArrayList<>();
		for (int key : attachments.keySet()) {
			FileItem fileItem = (FileItem) attachments.get(key);
			if (fileItem != null) {
				QualificationProveInfo proveInfo = new QualificationProveInfo();
				proveInfo.url = fileItem.url;
				proveInfo.name = fileItem.displayName;
				info.otherinfos.add(proveInfo);
				otherUrls = otherUrls + fileItem.url + ",";
				otherNames = otherNames + fileItem.displayName + ",";
			}
		}
		if (otherUrls.length() > 0) {
			otherUrls = otherUrls.substring(0, otherUrls.length() - 1);
		}
		if (otherNames.length() > 0) {
			otherNames = otherNames.substring(0, otherNames.length() - 1);
		}
	}

	/**
	 * Posts this step's fields on a task thread. ID is info.ID when it is non-zero, otherwise
	 * recordId. On success, the returned id is stored in info.ID and the activity is told that
	 * step 3 finished; other states go to handleTaskError.
	 */
	private void submitForm() {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "" + type);
		map.put("useras", "" + UserSession.getUserAs());
		map.put("ID", info.ID != 0 ? "" + info.ID : "" + recordId);
		map.put("confirmation", info.confirmation);
		map.put("images", imagesUrls);
		map.put("otherinfosurl", otherUrls);
		map.put("otherinfosname", otherNames);
		final RequestTask task = new RequestTask();
		task.setParams(map);
		task.setResponseClass(TecCommissionerServiceRegisterStepResponse.class);
		task.setUrl(ApiConfig.getInstance().tecCommissionerServiceRegisterStep3Url);
		TaskUtil.TaskThread thread = TaskUtil.createTaskThread(task, new TaskUtil.TaskCallback() {
			@Override
			public void onComplete(int state, KyException e, Bundle resultData) {
				dismissLoading();
				if (state == 1) {
					TecCommissionerServiceRegisterStepResponse entity = (TecCommissionerServiceRegisterStepResponse) task.getResponse();
					if (entity != null && entity.data != null) {
						info.ID = entity.data.id;
						if (callback != null) {
							callback.onTecCommissionerServiceRegisterResult(3, info);
						}
					}
				} else {
					handleTaskError(state, e);
				}
			}
		});
		addTaskThread(thread);
		startThread(thread);

	}

	/**
	 * Takes info from the arguments only when none is set yet, while recordId and type are read
	 * every time. Arguments must be present, or getArguments returns null and the first bundle
	 * call throws.
	 */
	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tec_commissioner_service_register_step3_layout, null, false);
		Bundle bundle = getArguments();
		if (info == null) {
			info = (TecCommissionerServiceRegisterInfo) bundle.getSerializable("com.fentavik.object");
		}
		recordId = bundle.getInt("id");
		type = bundle.getInt("type");

	}

	/**
	 * Uploads the given paths that exist, skipping the rest. On success, the first returned URL
	 * becomes the confirmation image and is displayed.
	 */
	public void uploadPictures(ArrayList<String> files, boolean showLoading) {
		if ((files != null) && (files.size() > 0)) {
			ArrayList<File> data = new ArrayList<>();
			for (String path : files) {
				File file = new File(path);
				if (file.exists()) {
					data.add(file);
				}
			}
			showLoading();
			ImageUploadManager.getInstance().uploadFiles(data, null, true, new UploadCallback() {
				@Override
				public void onFailure() {
					dismissLoading();
				}

				@Override
				public void onFileUploaded(String url) {
					dismissLoading();
				}

				@Override
				public void onSuccess(ArrayList<String> imgUrls) {
					dismissLoading();
					confirmationUrl = imgUrls.get(0);
					ImageLoader.getInstance().displayImage(confirmationUrl, confirmationImage);
				}
			});

		}
	}

	/**
	 * Uploads the given paths that exist. On success, the paths are added to pictureUploader with
	 * their returned URLs and uploadState becomes 1. On failure it becomes 2, which blocks
	 * submitting until a later upload succeeds.
	 */
	public void uploadOtherFiles(final ArrayList<String> files, boolean showLoading) {
		if ((files != null) && (files.size() > 0)) {
			ArrayList<File> data = new ArrayList<>();
			for (String path : files) {
				File file = new File(path);
				if (file.exists()) {
					data.add(file);
				}
			}
			showLoading();
			ImageUploadManager.getInstance().uploadFiles(data, null, true, new UploadCallback() {
				@Override
				public void onFailure() {
					uploadState = 2;
					dismissLoading();
					ToastUtil.showToast(getActivity(), getString(R.string.qiniu_file_fail));
				}

				@Override
				public void onFileUploaded(String url) {
				}

				@Override
				public void onSuccess(ArrayList<String> imgUrls) {
					pictureUploader.addImages(files);
					dismissLoading();
					pictureUploader.setUploadedUrls(files, imgUrls);
					uploadState = 1;
				}
			});

		}
	}

	/**
	 * Finds the views, sizes the confirmation image to 150 by 100 dp and sets up a non-editable
	 * picture uploader before fillForm writes into them.
	 */
	@Override
	protected void initViews() {
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

		rootView.findViewById(R.id.tv_model).setOnClickListener(this);
		confirmationImage = (ImageView) rootView.findViewById(R.id.iv_confirmation);
		confirmationImage.setOnClickListener(this);

		LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) confirmationImage.getLayoutParams();
		imgParams.width = DensityUtil.dip2px(150.0F);
		imgParams.height = DensityUtil.dip2px(100.0F);
		confirmationImage.setLayoutParams(imgParams);

		picImage = (ImageView) rootView.findViewById(R.id.iv_img);
		picImage.setOnClickListener(this);
		uploadPictureLayout = (LinearLayout) rootView.findViewById(R.id.ll_upload_picture);
		pictureUploader = new ImageUploadPicker(getActivity(), uploadPictureLayout, false, 4, 5);
		pictureUploader.setEditable(false);
		pictureUploader.setImageList(new ArrayList<>());

		otherFileLayout = (LinearLayout) rootView.findViewById(R.id.ll_other_file);

		rootView.findViewById(R.id.tv_other_file).setOnClickListener(this);
		rootView.findViewById(R.id.tv_up).setOnClickListener(this);
		rootView.findViewById(R.id.tv_next).setOnClickListener(this);

		fillForm();
	}

	/**
	 * Nothing to fetch here; the form is filled from the arguments in initViews.
	 */
	@Override
	protected void loadData() {

	}
}
