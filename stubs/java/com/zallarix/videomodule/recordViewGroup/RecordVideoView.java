package com.zallarix.videomodule.recordViewGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallarix.videomodule.common.CameraListener;
import com.zallarix.videomodule.common.VideoMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the maker's short video record view (no artifact of it exists). It hands on to the
 * platform's camera: a preview with three buttons. Photo saves a JPEG at the thumbnail path and
 * reports it; Record starts recording to the video path and, pressed again, stops, saves the first
 * frame at the photo path and reports the video; Close quits. Where no camera can be opened, Photo
 * and Record report that recording closed.
 */
public class RecordVideoView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView preview;
    private final Button recordButton;
    private String videoPath;
    private String photoPath;
    private String thumbnailPath;
    private CameraListener listener;
    private Camera camera;
    private MediaRecorder recorder;
    private boolean surfaceReady;

    public RecordVideoView(Context context) {
        this(context, null);
    }

    public RecordVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(context);
        Button photoButton = new Button(context);
        photoButton.setText("Photo");
        recordButton = new Button(context);
        recordButton.setText("Record");
        Button closeButton = new Button(context);
        closeButton.setText("Close");
        buttons.addView(photoButton);
        buttons.addView(recordButton);
        buttons.addView(closeButton);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuit();
                }
            }
        });
    }

    /** Where the video, its first frame and a photo go; the log folder is not written here. */
    public void init(String videoPath, String photoPath, String thumbnailPath, String logDir) {
        this.videoPath = videoPath;
        this.photoPath = photoPath;
        this.thumbnailPath = thumbnailPath;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void resumeCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            startPreview();
        }
    }

    public void pauseCamera() {
        if (recorder != null) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        pauseCamera();
        listener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // The preview can't show; photos and videos are still taken.
        }
    }

    private void takePhoto() {
        if (camera == null || recorder != null) {
            closed(1);
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                startPreview();
                if (data == null || !write(thumbnailPath, data)) {
                    closed(1);
                } else if (listener != null) {
                    listener.onCaptureFinished(thumbnailPath, false, false);
                }
            }
        });
    }

    private void startRecording() {
        if (camera == null) {
            closed(1);
            return;
        }
        MediaRecorder started = new MediaRecorder();
        try {
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            camera.unlock();
            started.setCamera(camera);
            started.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            started.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            started.setProfile(profile);
            started.setOutputFile(videoPath);
            started.setPreviewDisplay(preview.getHolder().getSurface());
            started.prepare();
            started.start();
            recorder = started;
            recordButton.setText("Stop");
        } catch (IOException | RuntimeException e) {
            started.release();
            try {
                camera.lock();
            } catch (RuntimeException ignored) {
                // The camera was never unlocked.
            }
            closed(1);
        }
    }

    private void stopRecording() {
        MediaRecorder stopped = recorder;
        recorder = null;
        recordButton.setText("Record");
        boolean saved;
        try {
            stopped.stop();
            saved = true;
        } catch (RuntimeException e) {
            saved = false;
        }
        stopped.release();
        camera.lock();
        if (!saved) {
            closed(1);
            return;
        }
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                width = frame.getWidth();
                height = frame.getHeight();
                FileOutputStream out = new FileOutputStream(photoPath);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            }
        } catch (IOException | RuntimeException e) {
            // No first frame: the video is still reported.
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing left to free.
            }
        }
        if (listener != null) {
            VideoMode mode = width > height ? VideoMode.LANDSCAPE : VideoMode.PORTRAIT;
            listener.onRecordFinished(videoPath, width, height, mode.ordinal());
        }
    }

    private void closed(int state) {
        if (listener != null) {
            listener.onRecordClosed(state);
        }
    }

    private static boolean write(String path, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
