/*
 * Shows a just-captured image and lets the user retake it, add another shot, or finish. The path
 * must be handed over through setPreview before the view is created, because onViewCreated reads
 * it once to load the compressed image. Each button reports back to the hosting CameraActivity
 * through onPreviewDone, with an action constant and, except for retake, the stored path. The
 * fragment casts getActivity() to CameraActivity, so it only works inside that activity.
 */
package com.pridedex.activity.camera2;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridedex.activity.R;

import java.io.File;

@SuppressLint("NewApi")
public class Camera2PreviewFragment  extends Fragment implements View.OnClickListener{

    private LinearLayout hintLayout;
    /**
     * Copied from the hosting activity each time the view is created.
     */
    private Size mPreviewSize;
    private ImageView previewImage;
    /**
     * Stays null until setPreview is called; while null, onViewCreated leaves the ImageView empty.
     */
    private String imagePath = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_preview, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Get preview size from activity
        mPreviewSize = ((CameraActivity)getActivity()).mPreviewSize;

        // The three buttons and the hint layout all share this fragment as their listener, and
        // onClick tells them apart by view id.
        view.findViewById(R.id.button_retake).setOnClickListener(this);
        view.findViewById(R.id.button_add).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);


        hintLayout = (LinearLayout)view.findViewById(R.id.hintLayout);
        hintLayout.setOnClickListener(this);

        previewImage = (ImageView)view.findViewById(R.id.previewImage);
        // The image loads only when the layout has the ImageView and a path was set, and it shows
        // the file whose path BitmapHelper.compressImage returns.
        if(previewImage != null)
            if(imagePath != null)
                previewImage.setImageURI(Uri.fromFile(new File(BitmapHelper.compressImage(getActivity(), imagePath))));
    }

    /**
     * Precondition: the view must already exist, since hintLayout is assigned in onViewCreated.
     */
    public boolean isHintVisible(){
        return (hintLayout.getVisibility() == View.VISIBLE);
    }

    public void hideHint(){
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Only stores the path; the activity calls this before its replace transaction, so the later
     * onViewCreated picks it up.
     */
    public void setPreview(String path){
        imagePath = path;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hintLayout:{
                hideHint();
                break;
            }
            case R.id.button_retake:{
                ((CameraActivity)getActivity()).onPreviewDone(CameraActivity.ACTION_RETRY, null);
                break;
            }
            case R.id.button_add:{
                ((CameraActivity)getActivity()).onPreviewDone(CameraActivity.ACTION_ADD, imagePath);
                break;
            }
            case R.id.button_done:{
                ((CameraActivity)getActivity()).onPreviewDone(CameraActivity.ACTION_DONE, imagePath);
                break;
            }
            default:
                break;
        }
    }

    public static Camera2PreviewFragment newInstance() {
        Camera2PreviewFragment fm = new Camera2PreviewFragment();
        // A retained instance is kept when the activity is recreated, so imagePath survives a
        // rotation.
        fm.setRetainInstance(true);
        return fm;
    }
}
