/*
 * Offers two choices in a dialog, camera or photo. Each choice dismisses the dialog and then calls
 * the listener given for it beforehand, while cancel only dismisses. Both setters must run before
 * the user taps a choice, because onClick calls the listener fields directly.
 */
package com.velvafen.rental.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvafen.rental.R;

/**
 * 选择头像来源：拍照或从相册选取，分别交给CameraListener和PhotoListener
 */
public class CameraDialog extends AlertDialog {

	private CameraListener mCameraListener;
	private PhotoListener mPhotoListener;

	public interface CameraListener {
		void onCamera();
	}

	public interface PhotoListener {
		void onPhoto();
	}

	public CameraDialog(Context context) {
		super(context);
	}

	public void setCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	public void setPhotoListener(PhotoListener listener) {
		mPhotoListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vw_camera);
		findViewById(R.id.tv_vw_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so whatever the listener opens
				// appears with this dialog already gone.
				dismiss();
				mCameraListener.onCamera();
			}
		});
		findViewById(R.id.tv_vw_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mPhotoListener.onPhoto();
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
